/*
 * Shows a movie's detail page in a MovieDetailWebViewFragment, under a black toolbar with share
 * and delete actions. The base onCreate calls onPrepare before setupToolbar and before
 * createFragment. As a result, the URL and FeedBundle read from the intent are already set when
 * the toolbar decides which actions to show and when buildFragment needs the URL. Delete asks for
 * confirmation and then asks TimelineActions to remove the feed. Feed detail events for the same
 * feed either close the screen or report an error.
 */
package im.yixin.family.ui.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import im.yixin.family.R;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.proto.service.event.feed.FeedDetailEvent;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.common.status.ToolbarHelper;
import im.yixin.family.ui.common.helper.ErrorCodeHelper;
import im.yixin.family.ui.timeline.helper.TimelineActions;
import im.yixin.family.ui.timeline.helper.TimelineHelper;

public class MovieDetailActivity extends BaseJsApiWebViewActivity {
	private MenuItem moreMenuItem;
	private String url;
	private FeedBundle feedBundle;
	
	@Override
	protected BaseJsApiWebViewFragment createFragment() {
		return buildFragment();
	}
	
	/**
	 * The FeedBundle travels as a parcelable extra; passing null hides both toolbar actions and
	 * makes onFeedEvent ignore every event.
	 */
	public static void start(Context context, String url, FeedBundle feedBundle) {
		Intent intent = new Intent(context, MovieDetailActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("FEED_BUNDLE", feedBundle);
		context.startActivity(intent);
	}
	
	@Override
    public void onPrepare() {   
		// Runs inside the base onCreate ahead of setupToolbar and fragment creation, the two steps
		// that depend on these fields.
		url = getIntent().getStringExtra("url");
		feedBundle = getIntent().getParcelableExtra("FEED_BUNDLE");
	}
	
	@Override
	protected void setupToolbar() {
		this.toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		ToolbarHelper.setupLightToolbar(this, toolbar, "");
		toolbar.setBackgroundColor(getResources().getColor(R.color.black));
		
		//init menu
		toolbar.inflateMenu(R.menu.movie_detail_menu);
		moreMenuItem = toolbar.getMenu().findItem(R.id.action_more);
		// Delete is shown only to the feed's owner, while share is shown to anyone whenever a
		// bundle exists.
		moreMenuItem.setVisible(feedBundle != null ? feedBundle.isOwner() : false);
		MenuItem shareItem = toolbar.getMenu().findItem(R.id.action_share);
		shareItem.setVisible(feedBundle != null ? true : false);
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Unknown item ids are reported as not consumed.
				boolean res = true;
				switch (item.getItemId()) {
				case R.id.action_share:
					shareMovie();//分享
					break;
				case R.id.action_more:
					onMoreClicked();//删除
					break;
				default:
					res = false;
				}
				return res;
			}
		});
    }
	
	private void onMoreClicked() {
		showDeleteDialog();
    }

	/**
     * 确认删除影片
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = DialogMaker.createBuilder(this);
        builder.setTitle(R.string.tip);
		builder.setMessage(R.string.delete_movie_tips);
		builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            	// Only the removal is requested here; the screen stays open until onFeedEvent sees
            	// a matching event without a cause.
            	TimelineActions.removeFeed(feedBundle.getFamilyId(),feedBundle.getFeedId());
            }
        });
		builder.setNegativeButton(getString(R.string.cancel), null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void shareMovie() {
		TimelineHelper.shareFeed(
    			this,
				feedBundle,
    			SessionManager.getInstance().getCurrentSession().getAccountId(),
		        	"详情页");
	}


    /**
     * Only the URL is handed over; the fragment receives no feed data.
     */
    protected MovieDetailWebViewFragment buildFragment() {
    	MovieDetailWebViewFragment fragment = new MovieDetailWebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		fragment.setArguments(bundle);
		return fragment;
    }
    
    @Override
    public void onEvent(final YXFEvent event) {
    	super.onEvent(event);
    	switch (event.getCode()) {
			// Only this one event code is handled here and cast to FeedDetailEvent; every other
			// code is left to the superclass call above.
			case -2147418110:
				onFeedEvent((FeedDetailEvent) event);
				break;
		}
    }
    
    private void onFeedEvent(FeedDetailEvent event) {
		// Events for a different feed id are dropped, as is every event when the screen was opened
		// without a bundle.
		if(feedBundle == null || event.getFeedId() != feedBundle.getFeedId()) {
			return;
		}
		// An event with a cause shows the error through ErrorCodeHelper and keeps the screen open;
		// one without a cause closes the activity.
		if (event.hasCause()) {
            ErrorCodeHelper.handleCode(this, event.getErrorCode());
        } else {
        	finish();
        }
	}

	@Override
	protected int getLayoutId() {
		return R.layout.base_jsapi_webview_activity;
	}
}
