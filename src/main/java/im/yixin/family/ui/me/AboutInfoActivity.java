/*
 * Lists build and runtime facts as key=value lines in a single TextView on a diagnostics screen
 * that AboutActivity opens after five logo taps.
 */
package im.yixin.family.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import im.yixin.util.device.EmulatorUtil;
import im.yixin.family.R;
import im.yixin.family.info.AppInfo;
import im.yixin.family.info.Environment2;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.push.PushFacade;

public class AboutInfoActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_info);
        initToolbar();
        showBuildInfo();
    }

    private void initToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        ToolbarHelper.setupDarkToolbar(this, myToolbar, "about");
    }

    private void showBuildInfo() {
        ((TextView)findViewById(R.id.about_info_build)).setText(buildInfoText());
    }

    /**
     * Each entry is a short key, '=', a value and a newline, including the last entry. Values come
     * from AppInfo, EmulatorUtil, Environment2 and PushFacade when the screen is created and are
     * not refreshed.
     */
    private String buildInfoText() {
        return "stamp=" + AppInfo.getVersionName() + "\n" +
                "type=" + AppInfo.getBuildType() + "\n" +
                "chl=" + AppInfo.getChannelId() + "\n" +
                "emu=" + EmulatorUtil.getEmulatorState(this) + "\n" +
                "evn=" + Environment2.getEnvironment() + "\n" +
                "hms=" + PushFacade.isHwEnabled(this) + "\n" +
                "xmf=" + PushFacade.isXmEnabled(this) + "\n";

    }
}
