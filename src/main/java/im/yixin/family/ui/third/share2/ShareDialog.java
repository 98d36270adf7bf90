/*
 * Bottom-sheet dialog that lists share targets in a grid and, on a click, stamps the owner
 * activity and the item's scene onto the share data and starts the share. Subclasses swap the
 * layout, items and layout manager through the three protected hooks that onCreate calls. A flag
 * set on click lets the dismiss listener tell a completed pick from a cancel.
 */
package im.yixin.family.ui.third.share2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import im.yixin.family.R;
import im.yixin.family.ui.base.adapter.ItemClickListener;
import im.yixin.family.ui.third.share.item.ShareItemAdapter;

import java.util.List;

public class ShareDialog extends BottomSheetDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

	private RecyclerView recyclerView;
	private boolean cancelable = true;
	private Button cancelButton;
	private ShareItemAdapter adapter;
	private ShareData shareData;
	/**
	 * Set before dismiss() in the click handler, so onDismiss does not report a cancel for a
	 * dialog closed by a share.
	 */
	private boolean shared;

	public ShareDialog(@NonNull Activity activity, ShareData data, boolean cancelable) {
		super(activity);
		setOwnerActivity(activity);
		shareData = data;
		this.cancelable = cancelable;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views and adapter are built here from the subclass hooks, before the superclass
		// onCreate. The layout must contain recycler_view; the cancel button is optional and left
		// unwired when absent.
		setContentView(getLayoutId());

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		adapter = createAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(createLayoutManager());

		cancelButton = (Button) findViewById(R.id.cancel);
		if (cancelButton != null) {
			cancelButton.setOnClickListener(this);
		}

		// The constructor's cancelable flag is applied only here, to touches outside the sheet.
		setCanceledOnTouchOutside(cancelable);
		setOnDismissListener(this);

		super.onCreate(savedInstanceState);
	}

	protected int getLayoutId() {
		return R.layout.share_bottom_dialog_layout;
	}

	/**
	 * Default items come from every registered platform's handler for this payload's content type;
	 * ShareManager returns null when no platform is registered.
	 */
	protected List<ShareItem> createShareItems() {

		ShareLauncher.ContentType type = shareData.getShareType();
		return ShareManager.getInstance().getShareItems(type);
	}

	protected RecyclerView.LayoutManager createLayoutManager() {
		return new GridLayoutManager(getContext(), 4);
	}

	private ShareItemAdapter createAdapter() {
		List<ShareItem> list = createShareItems();
		ShareItemAdapter adapter = new ShareItemAdapter(list);
		adapter.setListener(new ItemClickListener() {
			@Override
			public void onItemClick(View view, int position, Object item) {
				ShareItem shareItem = (ShareItem) item;

				// The caller's callback hears which channel was picked before the share task is
				// queued.
				if (shareData.getOnShareListener() != null) {
					shareData.getOnShareListener().onShareItem(shareData, shareItem.getChannel());
				}

				// The activity is set here so ShareTask can show its progress message and error
				// notice; the scene comes from the clicked item.
				shareData.setActivity(getOwnerActivity()).setScene(shareItem.getScene()).shareTo(shareItem.getChannel());
				shared = true;
				dismiss();
			}

			@Override
			public boolean onItemLongClick(View view, int position, Object item) {
				return false;
			}
		});

		return adapter;
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Any dismissal without a completed click, whether by the cancel button or an outside
		// touch, is reported as a cancel.
		if (!shared && shareData.getOnShareListener() != null) {
			shareData.getOnShareListener().onCancel();
		}
	}

}
