/*
 * Login entry host that swaps three fragments in one container: the entrance screen, the login
 * form and the verify form. handleIntent picks the first screen from the REGISTER_TYPE extra. No
 * extra shows the entrance, THIRD_AUTH starts an account auth call with the current third-party
 * handler's token, and any other mode shows verify. Fragments move between screens through
 * EntranceListener, and currentTag records which one is shown; it drives back navigation and
 * toolbar and status bar visibility. An extended-login auth event ends the third-party flow by
 * opening the timeline on success or falling back to verify.
 */
package im.yixin.family.ui.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import im.yixin.util.NetworkUtils;
import im.yixin.family.R;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFCommonEventCodes;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.auth.TokenCredentials;
import im.yixin.family.proto.service.event.AuthEvent;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.status.StatusBarHelper;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.family.ui.common.widget.YXFCompactToolbar;
import im.yixin.family.ui.login.LoginMode;
import im.yixin.family.ui.login.fragment.BackHandler;
import im.yixin.family.ui.login.fragment.EntranceBaseFragment;
import im.yixin.family.ui.login.fragment.EntranceFragment;
import im.yixin.family.ui.login.fragment.LoginFragment;
import im.yixin.family.ui.login.fragment.VerifyFragment;
import im.yixin.family.ui.third.auth.AuthHandler;
import im.yixin.family.ui.third.auth.AuthManager;
import im.yixin.family.ui.third.auth.AuthResult;
import im.yixin.family.ui.welcome.WelcomeActivity;

import java.util.List;

/**
 * 登录入口聚合
 */

public class EntranceActivity extends YXFBaseActivity implements EntranceListener {

    private YXFCompactToolbar toolbar;
    private View statusBar;
    private FrameLayout container;
    /**
     * Current session from SessionManager, used to reach the account service for third-party auth.
     */
    private FamilySession session;
    /**
     * Tag, a fragment class name, of the fragment last committed; it stays null until the first
     * switch succeeds.
     */
    private String currentTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ToolbarHelper.enableTranslucentStatus(this);

        super.onCreate(savedInstanceState);

        // 进程被Kill拉起
        if (null != savedInstanceState) {
            WelcomeActivity.start(this);
            finish();
        } else {
            setContentView(R.layout.activity_entrance);

            ToolbarHelper.enableLightStatusBar(this);
            StatusBarHelper.setLightStatusBar(this);
            initViews();
            initService();
            handleIntent();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that handleIntent, and later getIntent reads such as the
        // failed-auth fallback, see the new extras.
        setIntent(intent);
        handleIntent();
    }

    private void initViews() {
        toolbar = (YXFCompactToolbar) findViewById(R.id.compact_toolbar);
        toolbar.setDisplayHomeAsUpEnabled(true);
        toolbar.getLine().setVisibility(View.GONE);
        toolbar.setTitle("");

        statusBar = findViewById(R.id.status_bar);
        container = (FrameLayout) findViewById(R.id.container);

        // currentTag is still null here, so the status bar starts VISIBLE, or INVISIBLE on
        // tablets, until the first fragment is committed.
        updateStatusBar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initService() {
        session = SessionManager.getInstance().getCurrentSession();
    }

    private void handleIntent() {
        Intent i = getIntent();

        // Without a REGISTER_TYPE extra the entrance screen is shown; otherwise the whole extras
        // bundle becomes the fragment arguments.
        if (!i.hasExtra("REGISTER_TYPE")) {
            showEntrance();
        }
        // 第三方登录
        // 手机注册或登录
        else {
            Bundle args = i.getExtras();
            if (!handleThirdAuth(args)) {
                showVerify(args);
            }
        }
    }

    /**
     * 处理第三方登录的逻辑
     *
     * @return 若改为第三方登录模式，则返回true，否则false
     */
    private boolean handleThirdAuth(Bundle args) {
        // A mode that is null or anything other than THIRD_AUTH returns false, so the caller shows
        // verify with the same bundle.
        LoginMode loginMode = (LoginMode) args.getSerializable("REGISTER_TYPE");
        if (loginMode != LoginMode.THIRD_AUTH) {
            return false;
        } else {
            // The progress dialog stays up until handleServiceEvent dismisses it on the
            // extended-login auth event.
            DialogMaker.showMessageRes(this, R.string.logining);
            AuthHandler authHandler = AuthManager.getInstance().getCurrentHandler();
            AuthResult authResult = authHandler.getResult();
            // The token combines the refresh token and user id from the handler's stored result
            // with the handler's login-by value. No return value is read; the outcome is handled
            // in handleServiceEvent.
            TokenCredentials token = new TokenCredentials(authResult.getRefreshToken(), authResult.getUserId(), authHandler.getLoginBy());
            session.getAccountService().auth(token);
        }
        return true;
    }

    private void switchFragment(String tag, Bundle args, boolean forceFlush) {
        // Switching to the tag already shown does nothing unless forceFlush is set. Login and
        // verify always force, so new args always get a fresh fragment.
        if (!TextUtils.equals(tag, currentTag) || forceFlush) {
            FragmentManager fm = getSupportFragmentManager();

            EntranceBaseFragment fragment = (EntranceBaseFragment) fm.findFragmentByTag(tag);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // With forceFlush, an existing fragment is removed and rebuilt in the same
            // transaction, so it starts over with the new args.
            if (fragment != null && forceFlush) {
                transaction.remove(fragment);
                fragment = null;
            }

            if (fragment == null) {
                // The only tags passed here in this class are the three class names that
                // createFragment matches.
                fragment = createFragment(tag);
                transaction.add(R.id.container, fragment, tag);
            }
            // Args are set on both new and reused fragments; the entrance screen receives null.
            fragment.setLoginArgs(args);

            // The newly added fragment is not yet in getFragments because the transaction is
            // uncommitted, so the add itself shows it. The loop hides every other visible fragment
            // and re-shows a reused one that was hidden.
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment item : fragments) {
                    if (item == fragment && !item.isVisible()) {
                        transaction.show(item);
                    } else if (item != null && item != fragment && item.isVisible()) {
                        transaction.hide(item);
                    }
                }
            }

            try {
                // commitNowAllowingStateLoss runs synchronously, also after the state is saved.
                // currentTag and the toolbar change only if it returns normally; after an
                // exception the previous screen stays current.
                transaction.commitNowAllowingStateLoss();
                currentTag = tag;
                refreshToolbar();
            } catch (Exception e) {
                //do nothing
            }
        }
    }

    private EntranceBaseFragment createFragment(String name) {
        EntranceBaseFragment fragment = null;

        // Fragment tags are fully qualified class names, and the tag picks the class. Each new
        // fragment gets this activity as its EntranceListener.
        if (EntranceFragment.class.getName().equals(name)) {
            fragment = new EntranceFragment();
        } else if (LoginFragment.class.getName().equals(name)) {
            fragment = new LoginFragment();
        } else if (VerifyFragment.class.getName().equals(name)) {
            fragment = new VerifyFragment();
        }

        if (fragment != null) {
            fragment.setEntranceListener(this);
        }

        return fragment;
    }

    private void showEntrance() {
        if (container != null) {
            switchFragment(EntranceFragment.class.getName(), null, false);
        }
    }

    @Override
    public void onBackPressed() {
        // On the entrance screen, back leaves the activity as usual. Elsewhere the current
        // fragment may consume back through BackHandler; if it returns false, or the fragment is
        // not a BackHandler, the entrance screen is shown instead of closing.
        if (EntranceFragment.class.getName().equals(currentTag)) {
            super.onBackPressed();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTag);
            if (fragment instanceof BackHandler) {
                if (!((BackHandler) fragment).handleBackPress()) {
                    switchFragment(EntranceFragment.class.getName(), null, false);
                }
            } else {
                switchFragment(EntranceFragment.class.getName(),null, false);
            }
        }
    }

    @Override
    public void showLogin(Bundle args) {
        // Forced, so each call builds a new LoginFragment with these args even if login is already
        // showing.
        switchFragment(LoginFragment.class.getName(), args, true);
    }

    @Override
    public void showVerify(Bundle args) {
        switchFragment(VerifyFragment.class.getName(), args, true);
    }

    public void refreshToolbar() {
        // The entrance screen is shown without a toolbar; every other screen shows one.
        if (isEntranceShown()) {
            toolbar.setToolbarVisibility(View.GONE);
        } else {
            toolbar.setToolbarVisibility(View.VISIBLE);
        }
        updateStatusBar();
    }

    @Override
    public void onEvent(YXFEvent event) {
        switch (event.getCode()) {
            // Events with this code are handled as an AuthEvent, while a network change recomputes
            // status bar visibility.
            case -2147483646:
                handleServiceEvent((AuthEvent) event);
                break;
            case YXFCommonEventCodes.System.NETWORK_CHANGE:
                updateStatusBar();
                break;
            default:
                break;
        }
    }

    private void handleServiceEvent(AuthEvent ev) {
        // 扩展登录
        if (ev.isExtendedLogin()) {
            DialogMaker.dismiss();
            if (ev.isLoginSuccessful()) {
                ActivityNavigator.startTimelineAndFinish(this, true);
            } else {
                // On failure the dialog is already dismissed, and verify is shown with the current
                // intent's extras.
                showVerify(getIntent().getExtras());
            }
        }
    }

    private void updateStatusBar() {
        // GONE on the entrance screen; otherwise INVISIBLE on a tablet, which keeps the space
        // blank, and VISIBLE elsewhere.
        int visiable = isEntranceShown() ? View.GONE : (NetworkUtils.isTablet(this)) ? View.INVISIBLE : View.VISIBLE;
        statusBar.setVisibility(visiable);
    }

    private boolean isEntranceShown() {
        // Reads currentTag, so it reflects the last committed switch, not one still pending.
        return EntranceFragment.class.getName().equals(currentTag);
    }
}
