/*
 * Receives contacts one at a time, then a single onComplete once the query ends.
 */
package im.yixin.contact;

import im.yixin.contact.model.ContactInfo;

/**
 * 操作监听
 * <p/>
 * 接受查询的进度和结果信息，所有回调均在调用线程中执行，不会创建新的线程。
 */
public interface ContactListener {

    /**
     * 通知联系人信息更新，包含电话表、图片表的更新
     */
    void onContact(ContactInfo contact);

    void onComplete();
}
