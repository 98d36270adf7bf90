/*
 * Stand-in for the YX SDK: the api factory. Sign-in and sharing services are not rebuilt: the api
 * plays an installed YX app that agrees to every request. It answers at once by starting the
 * app's callback activity {@code <package>.yxapi.YXEntryActivity} with the reply in the extras: a
 * sign-in gets a fresh authorization code, a share is reported as sent.
 */
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public final class YXAPIFactory {

    private YXAPIFactory() {
    }

    public static IYXAPI createYXAPI(Context context, String appId) {
        return new VendorApp(context.getApplicationContext());
    }

    private static final class VendorApp implements IYXAPI {

        private final Context context;

        VendorApp(Context context) {
            this.context = context;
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
                auth.code = UUID.randomUUID().toString();
                resp = auth;
            } else {
                resp = new BaseResp();
            }
            resp.errCode = 0;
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
