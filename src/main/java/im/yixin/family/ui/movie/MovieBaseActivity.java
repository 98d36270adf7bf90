/*
 * Base for the movie screens. It inflates the subclass layout, hides the status bar and makes it
 * translucent where the API level allows, builds the title bar from title_layout, and then calls
 * initViews. The title bar's left button finishes the screen by default. The right button calls
 * onRightClicked.
 */
package im.yixin.family.ui.movie;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import im.yixin.family.R;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.movie.actionbar.ActionBarView;

public abstract class MovieBaseActivity extends YXFBaseActivity{

    private View contentView;

    protected ActionBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated root is kept so setupSystemUi can set flags on it.
        contentView = LayoutInflater.from(this).inflate(getLayoutRes(), null);

        setContentView(contentView);

        setupSystemUi();

        // The title bar looks up title_layout in the subclass layout, so the content view must be
        // set first. initViews runs last, so subclasses can already use titleBar.
        initTitleBar();

        initViews();
    }

    private void setupSystemUi(){
        // SYSTEM_UI_FLAG_FULLSCREEN needs API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 全屏，隐藏状态栏
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        // FLAG_TRANSLUCENT_STATUS needs API 19. The TargetApi on setTranslucentStatus relies on this
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
    }

    // 开启或关闭半透明状态栏
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean enterImmerse){
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();

        if (enterImmerse){
            // Sets or clears only this one bit and keeps the other window flags.
            winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }

        // The changed flags take effect only when the attributes are set back on the window.
        window.setAttributes(winParams);
    }

    protected void initTitleBar(){
        titleBar = new ActionBarView(this, findViewById(R.id.title_layout));

        titleBar.setTitle(getTitleText());

        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClicked();
            }
        });
    }

    protected void onBackClicked(){
        finish();
    }

    public abstract String getTitleText();


    protected abstract void onRightClicked();

    protected abstract int getLayoutRes();

    protected abstract void initViews();
}
