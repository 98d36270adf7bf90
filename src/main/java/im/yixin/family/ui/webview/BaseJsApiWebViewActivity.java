package im.yixin.family.ui.webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import im.yixin.family.R;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.common.status.ToolbarHelper;

/**
 * 网页基类
 * 
 * 继承该类，唯一要做的决定就是是WebView要用哪种Fragment来承载
 */
public abstract class BaseJsApiWebViewActivity<T extends BaseJsApiWebViewFragment> extends YXFBaseActivity {
    protected T fragment;
    Toolbar toolbar;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        
        onPrepare();

        setupToolbar();

        // find the retained fragment on activity restarts
        fragment = findFragment();

        if (fragment == null) {
            attachFragment(createFragment());
        }
    }
    
    protected void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		ToolbarHelper.setupDarkToolbar(this, toolbar, "");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
    }
	
	@Override
    public void setTitle(CharSequence title) {
    	ToolbarHelper.updateTitle(this.toolbar, title.toString());
    }
    
    protected void onPrepare() {
    	
	}

	protected abstract int getLayoutId();

    /**
     * build Fragment Object
     */
    protected abstract T createFragment();

    /**
     * find the Fragment
     */
    @SuppressWarnings("unchecked")
    protected T findFragment() {

        T result = null;

        if (fragment != null) {
            // getting reference to the fragment
            result = fragment;
        } else {

            // getting reference of the fragment
            // by finding it from support
            // fragment manager
            Fragment mFragment = getSupportFragmentManager().findFragmentById(R.id.jsapi_webview_fragment);
            if (mFragment != null) {
                result = (T) mFragment;
            }
        }

        return result;
    }

    /**
     * attach fragment to this activity
     */
    protected void attachFragment(T fragment) {
        if (fragment != null) {
            // setting the reference to newly created fragment
            this.fragment = fragment;

            // attaching the fragment to current activity
            // using fragment transaction
            getSupportFragmentManager().beginTransaction().replace(R.id.jsapi_webview_fragment, this.fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // give BaseJsApiWebViewFragment a chance to handle back button press
        if (fragment == null || !fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, result);
        }
    }
}
