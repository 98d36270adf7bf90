/*
 * Stand-in for the Huawei push SDK: the push API, which the client is built with, and its token
 * requests. No push service is here, so a token request yields no token: its result comes back
 * empty and PushReceiver is never handed a token.
 */
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.c;
import com.huawei.hms.support.api.b.d;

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
         * Requests a token through {@code client}.
         */
        public TokenResult a(c client) {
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
         * Hands the result to {@code callback} at once: an empty one, since no service answers.
         */
        public void a(d<e> callback) {
            callback.a(new e());
        }
    }
}
