/*
 * Stand-in for the YX SDK: the api factory. Sharing services are not rebuilt: the api plays an
 * installed YX app that agrees to every request. It answers at once by starting the app's callback
 * activity {@code <package>.yxapi.YXEntryActivity} with the reply in the extras: a sign-in gets an
 * authorization code for the account signed in to YX, asked of the open platform (system property
 * open.platform.host), or is denied when it gives none; a share is reported as sent.
 */
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import im.yixin.stub.server.OpenPlatform;


import java.net.URL;

public final class YXAPIFactory {

    private YXAPIFactory() {
    }

    public static IYXAPI createYXAPI(Context context, String appId) {
        return new VendorApp(context.getApplicationContext(), appId);
    }

    private static final class VendorApp implements IYXAPI {

        /** The reply's errCode when the user or the platform refuses the sign-in. */
        private static final int ERR_AUTH_DENIED = -4;

        private final Context context;

        private final String appId;

        VendorApp(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean isYXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendRequest(BaseReq req) {
            BaseResp resp;
            if (req instanceof SendAuthToYX.Req) {
                SendAuthToYX.Resp auth = new SendAuthToYX.Resp();
                auth.state = ((SendAuthToYX.Req) req).state;
                auth.code = OpenPlatform.authorize("/oauth/authorize?response_type=code&client_id=", appId);
                auth.errCode = auth.code == null ? ERR_AUTH_DENIED : 0;
                resp = auth;
            } else {
                resp = new BaseResp();
                resp.errCode = 0;
            }
            resp.transaction = req.transaction;

            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Intent intent = new Intent();
            String pkg = context.getPackageName();
            intent.setClassName(pkg, pkg + ".yxapi.YXEntryActivity");
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IYXAPICallbackEventHandler handler) {
            BaseResp resp = intent == null ? null : BaseResp.read(intent.getExtras());
            if (resp == null) {
                return false;
            }
            handler.onResp(resp);
            return true;
        }
    }
}
