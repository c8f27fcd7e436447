/*
 * ComponentDisabler subclass that supplies Xiaomi push class names (job and push services, message
 * handlers, network and ping receivers), together with a Mimeno Xiaomi push receiver, for
 * ComponentDisablerAll to act on.
 */
package com.mimeno.api.promotesdk.components;

final class XiaomiComponents extends ComponentDisabler {

    @Override
    protected final String[] getComponentNames() {
        return new String[]{
                "com.xiaomi.push.service.XMJobService",
                "com.xiaomi.push.service.XMPushService",
                "com.xiaomi.mipush.sdk.PushMessageHandler",
                "com.xiaomi.mipush.sdk.MessageHandleService",
                "com.mimeno.loadsdk.xiaompush.reveiver.MimenoXiaomiPushReceiver",
                "com.xiaomi.push.service.receivers.NetworkStatusReceiver",
                "com.xiaomi.push.service.receivers.PingReceiver",
        };
    }
}
