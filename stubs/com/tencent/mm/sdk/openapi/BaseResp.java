/*
 * Stand-in for the old WeChat SDK: a reply, with the result code and the tag of the request it
 * answers. It travels in the extras of the intent that starts the app's callback activity.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class BaseResp {

    private static final String KEY_TYPE = "_wxapi_resp_type";
    private static final String KEY_ERR_CODE = "_wxapi_resp_errcode";
    private static final String KEY_TRANSACTION = "_wxapi_resp_transaction";

    /**
     * Result codes.
     */
    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;

    public String transaction;

    /**
     * Writes this reply into intent extras.
     */
    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        transaction = bundle.getString(KEY_TRANSACTION);
    }

    int getType() {
        return 0;
    }

    /**
     * The reply in the extras, or null when they hold none.
     */
    static BaseResp read(Bundle bundle) {
        if (bundle == null || !bundle.containsKey(KEY_TYPE)) {
            return null;
        }
        BaseResp resp = bundle.getInt(KEY_TYPE) == SendAuth.Resp.TYPE
                ? new SendAuth.Resp() : new BaseResp();
        resp.fromBundle(bundle);
        return resp;
    }
}
