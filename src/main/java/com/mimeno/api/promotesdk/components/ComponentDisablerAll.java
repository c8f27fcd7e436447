/*
 * Runs every push-related ComponentDisabler against the given context, one after another.
 */
package com.mimeno.api.promotesdk.components;

import android.content.Context;

/**
 * Collection of all ComponentDisablers.
 *
 */
public final class ComponentDisablerAll {

    public static void disableAll(Context context) {
        // TpushComponents and SdkPushComponents share their first four names, so those names are
        // processed twice.
        new TpushComponents().disableComponents(context);
        new SdkPushComponents().disableComponents(context);
        new HuaweiComponents().disableComponents(context);
        new XiaomiComponents().disableComponents(context);
        new MeizuComponents().disableComponents(context);
    }
}
