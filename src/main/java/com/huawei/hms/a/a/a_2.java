/*
 * Each method forwards to d only when a d check passes: the two-argument a needs d.a(), while the
 * throwable form and b need d.b().
 */
package com.huawei.hms.a.a;

import com.huawei.hms.support.b.d;

public abstract class a_2 {
    public static void a(String tag, String message) {
        if (d.a()) {
            d.a(tag, message);
        }

    }

    public static void a(String tag, String message, Throwable t) {
        if (d.b()) {
            d.a(tag, message, t);
        }

    }

    public static void b(String tag, String message) {
        if (d.b()) {
            d.b(tag, message);
        }

    }
}
