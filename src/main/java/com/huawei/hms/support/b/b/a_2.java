/*
 * Runs b() over and over on its own thread while b() returns true and the volatile flag a stays
 * true; if a() returns false first, the loop is skipped. Either way, run ends in g(), which calls
 * e() and then c(). e() hands this thread to the listener only when a listener was given and flag
 * b is false.
 */
package com.huawei.hms.support.b.b;

/**
 * Worker thread that keeps calling b() while it returns true. An iteration that throws
 * is retried after a one-second pause. On exit the listener is notified and c() is called.
 */
public abstract class a_2 extends Thread {
    private volatile boolean a = true;
    private volatile boolean b = false;
    private b c;

    public a_2(String name) {
        this(name, null);
    }

    public a_2(String name, b listener) {
        super(name);
        this.c = listener;
    }

    private boolean f() {
        return a();
    }

    private void g() {
        e();
        c();
    }

    private boolean h() {
        return b();
    }

    protected boolean a() {
        return true;
    }

    protected abstract boolean b();

    protected void c() {
    }

    /**
     * Formats the name and id; for example, a thread named worker with id 12 gives worker{12}.
     * toString returns the same text.
     */
    public String d() {
        StringBuilder builder = new StringBuilder(64);
        builder.append(getName());
        builder.append('{');
        builder.append(getId());
        builder.append('}');
        return builder.toString();
    }

    protected void e() {
        if (b || c == null) {
            return;
        }

        c.a(this);
    }

    @Override
    public void run() {
        if (f()) {
            while (a) {
                try {
                    if (!h()) {
                        break;
                    }
                } catch (Exception e) {
                    // Any Exception, including a RuntimeException, leads to another pass after the
                    // pause. An interrupt during the sleep is ignored, so interrupting the thread
                    // does not stop the loop.
                    try {
                        sleep(1000L);
                    } catch (InterruptedException e2) {
                    }
                }
            }
        }
        g();
    }

    @Override
    public String toString() {
        return d();
    }
}
