/*
 * ComponentDisabler subclass whose getComponentNames supplies Huawei push and HMS class names,
 * together with a Mimeno Huawei push receiver, for ComponentDisablerAll to act on through
 * disableComponents.
 */
package com.mimeno.api.promotesdk.components;

final class HuaweiComponents extends ComponentDisabler {
    @Override
    protected final String[] getComponentNames() {
        return new String[]{
                "com.huawei.hms.support.api.push.PushEventReceiver",
                "com.mimeno.loadsdk.hwpush.HuaweiPushRevicer",
                "com.huawei.android.hms.agent.common.HMSAgentActivity",
                "com.huawei.hms.activity.BridgeActivity",
                "com.huawei.hms.update.provider.UpdateProvider",
        };
    }
}
