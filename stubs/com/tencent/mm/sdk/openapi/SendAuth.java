/*
 * Stand-in for the old WeChat SDK: the sign-in request and its reply.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        public String scope;

        public String state;
    }

    /**
     * token is the authorization code the app exchanges for an access token.
     */
    public static class Resp extends BaseResp {

        static final int TYPE = 1;

        private static final String KEY_TOKEN = "_wxapi_sendauth_resp_token";

        public String token;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_TOKEN, token);
        }

        @Override
        void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            token = bundle.getString(KEY_TOKEN);
        }

        @Override
        int getType() {
            return TYPE;
        }
    }
}
