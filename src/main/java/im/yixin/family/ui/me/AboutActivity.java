/*
 * Shows the app name and version, and routes taps to market rating, upgrade checking, the legal
 * page in a web view, and a hidden build-info screen. onCreate runs initViews before bindListeners
 * and underlineLicence because both use licenceView.
 */
package im.yixin.family.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import im.yixin.util.PackageUtil;
import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.links.UrlConfig;
import im.yixin.family.upgrade.UpgradeHelper;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.family.ui.webview.GlobalWebViewActivity;

public class AboutActivity extends YXFBaseActivity implements View.OnClickListener {

    private TextView versionView;
    private TextView licenceView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        bindListeners();
        initToolbar();
        underlineLicence();
        showVersion();
    }

    private void initViews() {
        versionView = (TextView) findViewById(R.id.version_info);
        licenceView = (TextView) findViewById(R.id.licence);
    }

    private void bindListeners() {
        findViewById(R.id.go_to_grade).setOnClickListener(this);
        findViewById(R.id.check_upgrade).setOnClickListener(this);
        findViewById(R.id.about_logo).setOnClickListener(this);
        licenceView.setOnClickListener(this);
    }

    private void underlineLicence() {
        // setFlags replaces the paint's whole flag set, so the underline flag is the only one left
        // set.
        licenceView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void initToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ToolbarHelper.setupDarkToolbar(this, myToolbar, getString(R.string.about_app));
    }

    private void showVersion() {
        // The name and version string are joined with no separator.
        String versionName = getString(R.string.app_name) + PackageUtil.getVersionName(this);
        versionView.setText(versionName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_logo:
                onLogoClick();
                break;

            case R.id.go_to_grade:
                openMarket();
                break;

            case R.id.check_upgrade:
                checkUpgrade();
                break;

            case R.id.licence:
                openLicence();
                break;
        }
    }

    /**
     * Counts logo taps for the life of this activity, with no time window. Taps one to four do
     * nothing, the fifth opens AboutInfoActivity and resets to 0, and the tenth opens it again.
     */
    int clickCount = 0;

    private void onLogoClick() {
        clickCount++;
        if (clickCount == 5) {
            clickCount = 0;
            AboutInfoActivity.start(this);
        }
    }

    private void openMarket() {
        try {
            // A market URI for this app's own package, which a store app can open at the rating
            // page.
            String url = "market://details?id=" + getPackageName();
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse(url));
            startActivity(marketIntent);
        } catch (Exception e) {
            ToastUtils.show(this, getString(R.string.not_market));
        }
    }

    private void checkUpgrade() {
        UpgradeHelper.checkUpgradeFromActivity(this);
    }

    private void openLicence() {
        GlobalWebViewActivity.start(this, UrlConfig.getLegalUrl());
    }
}
