/*
 * Hosts a general web page in a JS-bridge fragment. The start URL comes from the "url" argument.
 * Calls routed to replyNotImplemented are answered with the current user's and family's details,
 * and replyUnsupported opens the family page instead.
 */
package im.yixin.family.ui.webview;

import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import im.yixin.family.R;
import im.yixin.family.app.AppNavigator;
import im.yixin.family.app.route.FamilyPageRoute;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.common.widget.ptr.YXFPtrLayout;

public class GlobalJsApiWebViewFragment extends BaseJsApiWebViewFragment {
	private String url;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_web_view;
	}

	@Override
	protected void initViews() {
		refreshLayout = (YXFPtrLayout) getView().findViewById(
				R.id.refresh_layout);

		webView = (WebView) getView().findViewById(R.id.web_view);
	}

	@Override
	protected String getStartUrl() {
		return url;
	}

	@Override
	protected void readArguments() {
		super.readArguments();

		// Without an arguments bundle the start URL is the empty string, not null.
		url = getArguments() != null ? getArguments().getString("url") : "";
	}

	@Override
	protected void replyNotImplemented(int type) {
		// Nothing is sent while the bridge is absent. Missing user info yields an empty uid and
		// nick, and the JSON is returned tagged with the same type the call came with.
		if (jsBridge != null) {
			Common.UserInfo info = SessionManager.getInstance()
					.getCurrentSession().getUserService().getMyUserInfo();
			JSONObject userObj = new JSONObject();
			userObj.put("uid", info != null ? info.getUid() : "");
			userObj.put("nick", info != null ? info.getNickname() : "");
			userObj.put("familyId", familyId);
			userObj.put("familyName", getArguments().getString("FAMILY_NAME"));
			jsBridge.sendResult(userObj, type);
		}
	}

	@Override
	protected void replyUnsupported(int type) {
		AppNavigator.getInstance().navigate(getActivity(), FamilyPageRoute.create());
	}
}
