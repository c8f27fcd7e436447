/*
 * ComponentDisabler subclass that supplies Tencent XG push class names (activity, receiver,
 * services and providers), a Mimeno message receiver, and four Mimeno SDK activity and provider
 * names.
 */
package com.mimeno.api.promotesdk.components;

final class TpushComponents extends ComponentDisabler {

    @Override
    protected final String[] getComponentNames() {
        // The first four entries duplicate those in SdkPushComponents, so they are handled by both
        // disablers.
        return new String[]{
                "com.mimeno.sdk.apkl.activity.DyScWrapperActivity",
                "com.apkl.sdk.provider.MimenoProvider",
                "com.mimeno.sdk.operationtool.DyPushActivity",
                "com.mimeno.sdk.operationtool.DyWebActivity",
                //Tpush-sdk
                "com.tencent.android.tpush.XGPushActivity",
                "com.tencent.android.tpush.XGPushReceiver",
                "com.tencent.android.tpush.service.XGPushServiceV3",
                "com.tencent.android.tpush.service.XGDaemonService",
                "com.mimeno.sdk.operationtool.push.MessageReceiver",
                "com.tencent.android.tpush.XGPushProvider",
                "com.tencent.android.tpush.SettingsContentProvider",
                "com.tencent.mid.api.MidProvider",
        };
    }
}
