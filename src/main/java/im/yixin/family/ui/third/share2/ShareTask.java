/*
 * Queued job that runs one share. It checks that the platform handler is ready, optionally shows a
 * progress message for a short delay, and calls the handler's share. On any error it logs it and
 * shows either a not-installed notice or a failure toast, and it never retries. The progress
 * message is used only when an activity is set, the payload wants a thumbnail and the handler is
 * ready.
 */
package im.yixin.family.ui.third.share2;

import im.yixin.app.AppDelegate;
import im.yixin.family.R;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.job.FeedJobManager;
import im.yixin.family.job.FeedJobTask;
import im.yixin.family.network.Deferral;
import im.yixin.family.ui.third.error.AuthException;
import im.yixin.family.ui.third.share.PlatformHelper;
import im.yixin.family.ui.third.share.ThirdPlatform;
import im.yixin.util.ToastUtils;
import im.yixin.util.log.Logger;

public class ShareTask extends FeedJobTask {

	private ShareData shareData;
	private ThirdPlatform platform;


	ShareTask(ShareData shareData, ThirdPlatform platform) {
		super(FeedJobManager.getInstance().getDispatcher());

		this.shareData = shareData;
		this.platform = platform;
	}

	@Override
	public void onStart() {
		if (shouldShowProgress()) {
			// The message dialog is posted to the activity's UI thread.
			shareData.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DialogMaker.showMessageRes(shareData.getActivity(), R.string.begin_share);
				}
			});
		}
	}

	@Override
	public void execute() throws Exception {

		// A not-ready handler is reported as AuthException, which onError turns into the
		// not-installed notice.
		if (!platform.getShareHandler().isReady()) {
			throw new AuthException();
		}

		// Keeps the progress message up for half a second before the share starts.
		if (shouldShowProgress()) {
			Thread.sleep(500);
		}

		platform.getShareHandler().share(shareData);

		// The progress message is dismissed once share returns without throwing; onError covers
		// the throwing path.
		if (shouldShowProgress()) {
			DialogMaker.dismiss();
		}

	}

	private boolean shouldShowProgress() {
		return shareData.getActivity() != null && shareData.isThumbRequired() && platform.getShareHandler().isReady();
	}

	@Override
	public boolean shouldRetry(Exception e) {
		return false;
	}

	@Override
	public boolean shouldStop(Exception e) {
		return false;
	}

	@Override
	public void onError(Exception e) {
		Logger.error("Share", "share error", e);
		// Closes the progress message when the same conditions that opened it still hold.
		if (shouldShowProgress()) {
			DialogMaker.dismiss();
		}
		// Without an activity, an AuthException falls through to the generic failure toast.
		if (e instanceof AuthException && shareData.getActivity() != null) {
			PlatformHelper.showNotInstalled(shareData.getActivity().getApplicationContext(), platform);
		} else {
			ToastUtils.showRes(AppDelegate.getAppContext(), R.string.share_failed);
		}
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onDeferred(Deferral deferral) {
	}

}
