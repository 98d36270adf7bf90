/*
 * Runs the app's entry screen: a splash, then an optional intro pager, then login or home. The
 * static firstRun flag makes the splash and launch check happen once per process, and later
 * creations go straight to enterApp. While the splash waits, onResume schedules startRunnable 1000
 * ms later and onPause cancels it. onSplashFinished then asks LaunchChecker whether intro pages
 * are needed. The start button on the last page saves the version and enters the app.
 */
package im.yixin.family.ui.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.cache.SettingsHolder;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.widget.CirclePageIndicator;
import im.yixin.family.ui.login.helper.LoginResultHandler;

/**
 * 欢迎/介绍 界面
 */
public class WelcomeActivity extends YXFBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Static, so its value is shared by every instance in the process; enterApp sets it to false.
     */
    private static boolean firstRun = true;

    /**
     * True from showSplash until onSplashFinished, and tells onResume to delay rather than run at
     * once.
     */
    private boolean waitingForSplash;
    private final Handler handler = new Handler();
    private View splashView;
    private View introView;
    private ViewPager introPager;
    private CirclePageIndicator pageIndicator;
    private PagerAdapter introAdapter;
    private TextView startButton;

    public static void start(Context context) {
        Intent welcome = new Intent(context, WelcomeActivity.class);
        // NEW_TASK together with CLEAR_TASK starts this screen in a fresh task and clears the
        // existing task's activities.
        welcome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        welcome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(welcome);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        bindViews();

        if (savedInstanceState != null) {
            setIntent(new Intent());// clear restored intent
        }

        // Once firstRun is false, onResume does nothing, so this call is the only route onward.
        if (firstRun) {
            showSplash();
        } else {
            enterApp();
        }
    }

    private void bindViews() {
        splashView = findViewById(R.id.splash);
        introView = findViewById(R.id.introduce);
        introPager = (ViewPager) findViewById(R.id.introduce_pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        startButton = (TextView) findViewById(R.id.start);

        startButton.setOnClickListener(this);
    }

    private void showSplash() {
        waitingForSplash = true;
        splashView.setVisibility(View.VISIBLE);
        introView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstRun) {
            if (waitingForSplash) {
                // The splash stays 1000 ms before the launch check. onPause cancels a pending run
                // and onResume posts it again while the splash is waiting.
                handler.postDelayed(startRunnable, 1000);
            } else {
                // Reached when resuming with the intro showing; the launch check runs again, and
                // showIntro returns early because its adapter already exists.
                startRunnable.run();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(startRunnable);
    }

    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            onSplashFinished();
        }
    };

    private void onSplashFinished() {
        waitingForSplash = false;
        LaunchType launchType = LaunchChecker.checkLaunchType();
        // NONE enters directly; FIRST_LAUNCH and UPGRADE both show the pager.
        switch (launchType) {
            case NONE:
                enterApp();
                break;
            default:
                showIntro(launchType);
                break;
        }
    }

    private void showIntro(LaunchType launchType) {
        // The guard keeps repeated calls from onResume from rebuilding the pager or adding a
        // second page listener.
        if (introAdapter == null) {
            splashView.setVisibility(View.GONE);
            introView.setVisibility(View.VISIBLE);
            introAdapter = new WelcomeAdapter(launchType);
            introPager.setAdapter(introAdapter);

            introPager.addOnPageChangeListener(this);
            pageIndicator.setViewPager(introPager);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Removes the transition animation each time this activity finishes.
        overridePendingTransition(0, 0);
    }

    private void enterApp() {
        // Both branches set firstRun to false; only the logged-in branch reads session data,
        // through goHome.
        if (!SessionManager.getInstance().isLoggedIn()) {
            firstRun = false;
            goLogin();
        } else {
            if (firstRun) {
                firstRun = false;
            }
            goHome();
        }
    }

    @Override
    protected boolean registersOnCreate() {
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (introAdapter != null) {
            // With four pages, only position 3 shows the start button; every other position hides
            // it.
            boolean isLast = introAdapter.getCount() - 1 == position;
            startButton.setVisibility(isLast ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            // Records the version through SettingsHolder, which checkLaunchType reads back with
            // getLastVersion on later launches.
            SettingsHolder.getInstance().saveLastVersion();
            enterApp();
        }
    }

    private void goHome() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        // The session is dereferenced with no null check; enterApp calls this only after
        // isLoggedIn returns true.
        LoginResultHandler.handleLoginResult(this, session.getUserManager().getUserInfo(session.getAccountId()));
    }

    private void goLogin() {
        // This path finishes the activity itself after starting the entrance in a new task.
        ActivityNavigator.startEntranceNewTask(this);
        finish();
    }
}
