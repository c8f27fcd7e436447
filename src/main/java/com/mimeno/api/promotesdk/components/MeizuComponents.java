/*
 * ComponentDisabler subclass that supplies the Meizu push service and receiver class names, plus a
 * Mimeno Meizu push receiver.
 */
package com.mimeno.api.promotesdk.components;

final class MeizuComponents extends ComponentDisabler {

    @Override
    protected final String[] getComponentNames() {
        return new String[]{
                "com.meizu.cloud.pushsdk.NotificationService",
                "com.meizu.cloud.pushsdk.SystemReceiver",
                "com.mimeno.loadsdk.meizupush.MimenoMeizuPushReceiver"
        };
    }
}
