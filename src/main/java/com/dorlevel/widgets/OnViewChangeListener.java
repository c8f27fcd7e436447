/*
 * Callback contract reporting an int view value together with a boolean flag.
 */
package com.dorlevel.widgets;

public interface OnViewChangeListener {
    public void OnViewChange(int view,boolean set);
}
