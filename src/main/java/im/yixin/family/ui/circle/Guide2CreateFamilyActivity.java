/*
 * Shows a guide screen that leads the user to create a family and reports the outcome to the
 * activity that started it for a result. The button opens the family creation screen while this
 * guide stays underneath. When an event with the code checked in onEvent arrives, the guide sets
 * RESULT_OK and finishes. The up arrow sets RESULT_CANCELED before finishing.
 */
package im.yixin.family.ui.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.status.StatusBarHelper;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.family.ui.common.widget.YXFCompactToolbar;

/**
 * 创建家庭的引导界面
 */
public class Guide2CreateFamilyActivity extends YXFBaseActivity {

    /**
     * Callers should match this code in onActivityResult through isRequestCode instead of
     * hard-coding the value.
     */
    private static int REQUEST_CODE = 1979;

    /**
     * Takes an Activity rather than any Context because the result is delivered back to that
     * activity.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, Guide2CreateFamilyActivity.class);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    public static boolean isRequestCode(int code) {
        return code == REQUEST_CODE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Translucent status is enabled before super.onCreate and setContentView, so the window
        // flag is set before the layout is attached.
        ToolbarHelper.enableTranslucentStatus(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_2_create_family);

        ToolbarHelper.enableLightStatusBar(this);
        StatusBarHelper.setLightStatusBar(this);

        setupToolbar();
        setupButton();
    }

    private void setupToolbar() {
        YXFCompactToolbar toolbar = ((YXFCompactToolbar) findViewById(R.id.compact_toolbar));
        toolbar.setHomeAsUpIndicator(true);
        toolbar.getLine().setVisibility(View.GONE);
        toolbar.setOnUpIndicatorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void setupButton() {
        View creatBtn = findViewById(R.id.family_btn);
        creatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The creation screen is opened on top of this guide. This guide closes only when
                // the matching event arrives in onEvent.
                ActivityNavigator.openCreateFamily(Guide2CreateFamilyActivity.this, "氛围图进入");
            }
        });
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);
        if (event.getCode() == -2147287036) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }
}
