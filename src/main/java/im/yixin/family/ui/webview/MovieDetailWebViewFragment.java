/*
 * Movie detail web fragment that loads the "url" argument and keeps the page's music in step with
 * visibility. It sends "resumeMusic" through the JS bridge on each resume and "pauseMusic" on each
 * pause.
 */
package im.yixin.family.ui.webview;

import android.webkit.WebView;

import im.yixin.family.R;
import im.yixin.family.ui.common.widget.ptr.YXFPtrLayout;

public class MovieDetailWebViewFragment extends BaseJsApiWebViewFragment {
	private String url;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_web_view;
	}

	@Override
	protected void initViews() {
		refreshLayout = (YXFPtrLayout) getView().findViewById(R.id.refresh_layout);

		webView = (WebView) getView().findViewById(R.id.web_view);
	}

	@Override
	protected String getStartUrl() {
		return url;
	}
	
	@Override
	protected void readArguments() {
		super.readArguments();

		url = getArguments() != null ? getArguments().getString("url") : "";
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Also fires on the first resume; if the bridge does not exist yet, nothing is sent.
		scheduleTimeout();
	}

	@Override
	public void onPause() {
		super.onPause();
		setupRefreshLayout();
	}
	/**
	 * 暂停音乐
	 */
	public void setupRefreshLayout() {
		if (jsBridge != null) {
			jsBridge.triggerSimpleEvent("pauseMusic");
		}
	}
	
	/**
	 * 播放音乐
	 */
	public void scheduleTimeout() {
		if (jsBridge != null) {
			   jsBridge.triggerSimpleEvent("resumeMusic");
		}
	}
}
