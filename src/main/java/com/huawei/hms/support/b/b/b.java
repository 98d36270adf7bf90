/*
 * Callback that a_2.e() invokes, passing the finishing thread as its argument.
 */
package com.huawei.hms.support.b.b;

public interface b {
    void a(a_2 thread);
}
