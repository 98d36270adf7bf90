/*
 * Stand-in for the YX SDK: the sign-in request and its reply.
 */
package im.yixin.sdk.api;

import android.os.Bundle;

public final class SendAuthToYX {

    private SendAuthToYX() {
    }

    public static class Req extends BaseReq {

        public String state;

        public String redirectUrl;

        public String scope;
    }

    /**
     * code is the authorization code the app exchanges for an access token.
     */
    public static class Resp extends BaseResp {

        static final int TYPE = 1;

        private static final String KEY_STATE = "_yxapi_sendauth_resp_state";
        private static final String KEY_CODE = "_yxapi_sendauth_resp_code";

        public String state;

        public String code;

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_STATE, state);
            bundle.putString(KEY_CODE, code);
        }

        @Override
        void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            state = bundle.getString(KEY_STATE);
            code = bundle.getString(KEY_CODE);
        }

        @Override
        int getType() {
            return TYPE;
        }
    }
}
