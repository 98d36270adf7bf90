/*
 * Wraps a failed content-provider call with the message operation@uri, such as query@ followed by
 * the URI; the cause may be null.
 */
package im.yixin.contact;

import android.net.Uri;

/**
 * 通讯录操作异常
 */
public class ContactException extends Exception {

    private static final long serialVersionUID = -288031210700112642L;

    public static enum Operation {
        query,
        update,
        insert,
        delete;
    }

    public ContactException(Operation op, Uri uri, Throwable ex) {
        super(op + "@" + uri, ex);
    }
}
