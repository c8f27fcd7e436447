/*
 * Constructing a subclass starts its payment: the constructor stores context and bundle, then
 * calls startPay before any subclass field initializers run.
 */
package com.dorlevel.recharge.logic;

import android.content.Context;
import android.os.Bundle;

public abstract class BasePayType{
	protected Context context; 
	protected Bundle bun;
	
	public BasePayType(Context context,Bundle bun) {
		this.context = context;
		this.bun = bun;
		startPay(context,bun);
	}
	
	public abstract void startPay(Context conText,Bundle bun);
	
}
