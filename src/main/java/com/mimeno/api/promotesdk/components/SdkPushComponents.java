/*
 * ComponentDisabler subclass that supplies the Mimeno SDK's own push classes: wrapper, push and
 * web activities, a provider, push and daemon services, and message receivers.
 */
package com.mimeno.api.promotesdk.components;

final class SdkPushComponents extends ComponentDisabler {

    @Override
    protected final String[] getComponentNames() {
        // The first four entries are identical to those in TpushComponents.
        return new String[]{
                "com.mimeno.sdk.apkl.activity.DyScWrapperActivity",
                "com.apkl.sdk.provider.MimenoProvider",
                "com.mimeno.sdk.operationtool.DyPushActivity",
                "com.mimeno.sdk.operationtool.DyWebActivity",
                "com.mimeno.sdk.operationtool.app.service.DyPushService",
                "com.mimeno.component.push.activity.DyPushPullActivity",
                "com.mimeno.sdk.operationtool.push.MimenoPushMessageReceiver",
                "com.mimeno.component.push.receiver.MimenoPushReceiver",
                "com.mimeno.component.push.service.MimenoPushService",
                "com.mimeno.component.push.service.MimenoDaemonService",
        };
    }
}
