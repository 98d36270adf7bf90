/*
 * Stand-in for the Huawei push SDK: the push API, which the client is built with, and its token
 * requests. A token request acts as the push service would: it issues a new random token and
 * broadcasts it to the app's PushReceiver (action REGISTRATION, the token as bytes under
 * "device_token"); the request's own result comes back empty.
 */
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.api.c;
import com.huawei.hms.support.api.b.d;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The push API.
 */
public final class a {

    /**
     * The push API, to add to a client's builder.
     */
    public static final Api a = new Api();

    /**
     * Token requests.
     */
    public static final TokenApi b = new TokenApi();

    private a() {
    }

    /**
     * Names the push API to a client's builder.
     */
    public static final class Api {
        private Api() {
        }
    }

    /**
     * Requests and deletes push tokens through a client.
     */
    public static final class TokenApi {
        private TokenApi() {
        }

        /**
         * Requests a token through {@code client}: the token is broadcast to the client's app.
         */
        public TokenResult a(c client) {
            Context context = client.getContext();
            String token = UUID.randomUUID().toString().replace("-", "");
            context.sendBroadcast(new Intent(PushReceiver.ACTION_REGISTRATION).setPackage(context.getPackageName())
                    .putExtra("device_token", token.getBytes(StandardCharsets.UTF_8)));
            return new TokenResult();
        }

        /**
         * Deletes {@code token}. Nothing to delete here.
         */
        public void a(c client, String token) {
        }
    }

    /**
     * A token request's pending result.
     */
    public static final class TokenResult {
        private TokenResult() {
        }

        /**
         * Hands the result to {@code callback} at once: an empty one, as the token comes by
         * broadcast.
         */
        public void a(d<e> callback) {
            callback.a(new e());
        }
    }
}
