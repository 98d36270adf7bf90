package im.yixin.family.session;

import android.content.Context;

/**
 * session监听器
 */
public interface SessionListener {

    /**
     * session重置回调
     *
     * @param context
     */
    void onSessionStart(Context context);


    /**
     * token 更新回调
     *
     * @param context
     * @param newAccount
     * @param newToken
     */
    void onUpdate(Context context, String newAccount, String newToken);


    /**
     * 账号切换回调
     *
     * @param account
     */
    void onAccountChanged(String account);
}
