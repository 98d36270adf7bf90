/*
 * An activity that receives platform callbacks for both auth and share. On creation and on every
 * new intent it makes itself the listener of the AuthHandler and the ShareHandler that the two
 * managers currently hold, then hands each of them its intent. Each success or failure callback
 * shows a toast or starts the next screen, and then finishes the activity.
 */
package im.yixin.family.ui.third.activity;

import android.content.Intent;
import android.os.Bundle;

import im.yixin.app.AppDelegate;
import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.third.auth.AuthHandler;
import im.yixin.family.ui.third.auth.AuthListener;
import im.yixin.family.ui.third.auth.AuthManager;
import im.yixin.family.ui.third.auth.AuthResult;
import im.yixin.family.ui.third.share2.ShareHandler;
import im.yixin.family.ui.third.share2.ShareManager;
import im.yixin.family.ui.third.share2.ShareStateListener;

public class BaseAuthActivity extends YXFBaseActivity implements AuthListener,ShareStateListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindHandlers();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first because bindHandlers reads getIntent; without it the handlers
        // would get the intent the activity was first started with.
        setIntent(intent);
        bindHandlers();
    }

    /**
     * The listener is set before handleIntent, so a result reported during handleIntent already
     * reaches this activity. Both handlers get the same intent, and a null handler is skipped.
     */
    private void bindHandlers() {
        AuthHandler authHandler = AuthManager.getInstance().getCurrentHandler();
        if (authHandler != null) {
            authHandler.setListener((AuthListener) this);
            authHandler.handleIntent(getIntent());
        }
        ShareHandler shareHandler = ShareManager.getInstance().getCurrentHandler();
        if (shareHandler != null) {
            shareHandler.setListener(this);
            shareHandler.handleIntent(getIntent());
        }
    }

    @Override
    protected boolean registersOnCreate() {
        return false;
    }

    @Override
    public void onAuthSuccess(AuthResult result, boolean bind) {
        // Only a plain auth opens the third-party auth screen with the result; a bind auth just
        // finishes.
        if (!bind)
            ActivityNavigator.startThirdAuth(AppDelegate.getAppContext(),result);
        finish();
    }

    @Override
    public void onAuthFailed() {
        ToastUtils.show(this, R.string.auth_failed);
        finish();
    }

    @Override
    public void onShareSuccess() {
        ToastUtils.show(AppDelegate.getAppContext(),R.string.share_success);
        finish();
    }

    @Override
    public void onShareFailed() {
        ToastUtils.show(AppDelegate.getAppContext(),R.string.share_failed);
        finish();
    }
}
