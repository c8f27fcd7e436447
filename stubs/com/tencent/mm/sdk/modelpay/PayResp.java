// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): WeChat's answer to a PayReq, handed to
// IWXAPIEventHandler.onResp by IWXAPI.handleIntent.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
