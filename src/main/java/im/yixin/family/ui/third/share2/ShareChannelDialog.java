/*
 * Bottom-sheet share dialog variant with its own layout and a fixed three-entry list, instead of
 * the items gathered from registered platforms. Clicks still go through ShareDialog's item
 * handler, so each entry stamps the activity and the session scene onto the data and shares
 * through its channel.
 */
package im.yixin.family.ui.third.share2;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import im.yixin.family.R;
import im.yixin.family.ui.third.share.ShareChannel;

import java.util.ArrayList;
import java.util.List;

public class ShareChannelDialog extends ShareDialog {

	public ShareChannelDialog(@NonNull Activity activity, ShareData shareData, boolean cancelable) {
		super(activity, shareData, cancelable);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.invite_bottom_dialog_layout;
	}

	/**
	 * Fixed order is WeChat, Yixin, SMS, all in the session scene. No platform is consulted, so an
	 * entry shows even when its channel has no registered platform; ShareManager then submits no
	 * task.
	 */
	@Override
	protected List<ShareItem> createShareItems() {
		List<ShareItem> list = new ArrayList<>();
		list.add(new ShareItem(R.string.share_to_wechat_session, R.drawable.share_wechat_icon_selector, ShareScene.SESSION, ShareChannel.WECHAT));
		list.add(new ShareItem(R.string.share_to_yixin_session, R.drawable.share_yixin_icon_selector, ShareScene.SESSION, ShareChannel.YIXIN));
		list.add(new ShareItem(R.string.share_to_msg, R.drawable.share_msg_icon_selector, ShareScene.SESSION, ShareChannel.SMS));
		return list;
	}

	/**
	 * Three columns, so the three entries fill exactly one row.
	 */
	@Override
	protected RecyclerView.LayoutManager createLayoutManager() {
		return new GridLayoutManager(getContext(), 3);
	}


}
