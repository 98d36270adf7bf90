/*
 * Opens a general web page screen. start looks up the last-used family id and that family's name
 * at launch and packs them with the URL into the intent. buildFragment later copies those three
 * extras into a GlobalJsApiWebViewFragment's arguments, and the base activity attaches it when no
 * retained fragment is found.
 */
package im.yixin.family.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import im.yixin.family.R;
import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.proto.service.FamilyService;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;

public class GlobalWebViewActivity extends BaseJsApiWebViewActivity {

	@Override
	protected BaseJsApiWebViewFragment createFragment() {
		return buildFragment();
	}

	public static void start(Context context, String url) {
		// Family data is read once, at launch; the page keeps these intent values even if the
		// current family changes afterwards.
		String familyId = getCurrentFamilyId();
		String familyName = getFamilyName(familyId);

		Intent intent = new Intent(context, GlobalWebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("FAMILY_ID", familyId);
		// A family with no known name is passed as "", so the fragment reads "" rather than null
		// for FAMILY_NAME.
		intent.putExtra("FAMILY_NAME", familyName == null ? ""
				: familyName);
		context.startActivity(intent);
	}

	private static String getCurrentFamilyId() {
		// Stays empty when no preference database is current, which makes getFamilyName skip the
		// lookup and return null.
		String familyId = "";
		PreferenceDatabase prefDb = PreferenceDatabase.getCurrent();
		if (prefDb != null) {
			familyId = prefDb.getTlStore().getLastFamilyId();
		}

		return familyId;
	}

	private static String getFamilyName(String familyId) {
		// Returns null if the id is empty, or if the session, the family service or the family
		// record is missing at any step.
		String familyName = null;
		// 家庭名称
		if (!TextUtils.isEmpty(familyId)) {
			FamilySession session = SessionManager.getInstance()
					.getCurrentSession();
			if (session != null) {
				FamilyService familyService = session.getFamilyService();
				if (familyService != null) {
					Common.FamilyInfo groupInfo = familyService
							.getFamily(familyId);
					if (groupInfo != null) {
						familyName = groupInfo.getName();
					}
				}
			}
		}

		return familyName;
	}

	protected GlobalJsApiWebViewFragment buildFragment() {
		GlobalJsApiWebViewFragment fragment = new GlobalJsApiWebViewFragment();
		Bundle bundle = new Bundle();
		// These keys must match the ones GlobalJsApiWebViewFragment reads ("url", "FAMILY_NAME").
		bundle.putString("url", getIntent().getStringExtra("url"));
		bundle.putString("FAMILY_ID",
				getIntent().getStringExtra("FAMILY_ID"));
		bundle.putString("FAMILY_NAME",
				getIntent().getStringExtra("FAMILY_NAME"));
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.base_jsapi_webview_activity;
	}
}
