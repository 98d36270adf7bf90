/*
 * Stand-in for the old WeChat SDK: the api factory. Sharing services are not rebuilt: the api
 * plays an installed WeChat app that agrees to every request. It answers at once by starting the
 * app's callback activity {@code <package>.wxapi.WXEntryActivity} with the reply in the extras: a
 * sign-in gets an authorization code for the account signed in to WeChat, asked of the open
 * platform (system property open.platform.host), or is denied when it gives none; a share is
 * reported as sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import im.yixin.stub.server.OpenPlatform;


import java.net.URL;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new VendorApp(context.getApplicationContext(), appId);
    }

    private static final class VendorApp implements IWXAPI {

        /** The reply's errCode when the user or the platform refuses the sign-in. */
        private static final int ERR_AUTH_DENIED = -4;

        private final Context context;

        private final String appId;

        VendorApp(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public void unregisterApp() {
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            BaseResp resp;
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.token = OpenPlatform.authorize("/connect/oauth2/authorize?appid=", appId);
                auth.errCode = auth.token == null ? ERR_AUTH_DENIED : BaseResp.ErrCode.ERR_OK;
                resp = auth;
            } else {
                resp = new BaseResp();
                resp.errCode = BaseResp.ErrCode.ERR_OK;
            }
            resp.transaction = req.transaction;

            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Intent intent = new Intent();
            String pkg = context.getPackageName();
            intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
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
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp = intent == null ? null : BaseResp.read(intent.getExtras());
            if (resp == null) {
                return false;
            }
            handler.onResp(resp);
            return true;
        }
    }
}
