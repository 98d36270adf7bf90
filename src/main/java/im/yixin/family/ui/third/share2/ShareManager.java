/*
 * Process-wide singleton that runs shares on a single-thread job queue. A share by channel resets
 * the handler of the previous platform, looks up the new one in the registry and submits a
 * ShareTask for it. The current platform is kept so the next share can reset it. Also gathers the
 * dialog's share items from all registered platforms.
 */
package im.yixin.family.ui.third.share2;

import android.text.TextUtils;

import im.yixin.app.AppDelegate;
import im.yixin.family.job.FeedJobQueue;
import im.yixin.family.job.callback.FeedJobCallback;
import im.yixin.family.ui.third.share.PlatformRegistry;
import im.yixin.family.ui.third.share.ShareChannel;
import im.yixin.family.ui.third.share.ThirdPlatform;

import java.util.ArrayList;
import java.util.List;

public class ShareManager {

	private static ShareManager instance;

	private FeedJobQueue jobManager;

	/**
	 * Platform of the latest share; reset and replaced by each new share, whether or not the
	 * previous task has run.
	 */
	private ThirdPlatform currentPlatform;

	private ShareManager() {

		jobManager = FeedJobQueue.newBuilder(AppDelegate.getAppContext())
				.name("share-job-manager")
				.callback(new FeedJobCallback())
				.threads(1)
				.build();

	}

	/**
	 * Created on first use; the constructor builds the share queue with the application context.
	 */
	public static ShareManager getInstance() {
		if (instance == null) {
			synchronized (ShareManager.class) {
				if (instance == null) {
					instance = new ShareManager();
				}
			}
		}
		return instance;
	}

	/**
	 * The same name picks both the channel and the scene; an empty or unrecognised name does
	 * nothing.
	 */
	public void shareByName(ShareData shareData, String platform) {
		if (TextUtils.isEmpty(platform)) {
			return;
		}
		ShareChannel channel = ShareChannel.fromName(platform);
		if (channel != null) {
			shareData.setScene(ShareScene.fromName(platform));
			shareByPlatform(shareData, channel);
		}
	}

	public void shareByPlatform(ShareData data, ShareChannel channel) {
		// Resetting first clears the old handler's state listener, so replies for an earlier share
		// no longer reach it.
		releaseCurrent();

		// An unregistered channel leaves no current platform and submits nothing.
		currentPlatform = PlatformRegistry.getPlatform(channel);
		if (currentPlatform != null) {
			ShareTask task = new ShareTask(data, currentPlatform);
			jobManager.submit(task);
		}
	}

	public ShareHandler getCurrentHandler() {
		return currentPlatform == null ? null : currentPlatform.getShareHandler();
	}

	private void releaseCurrent() {
		if (currentPlatform != null) {
			getCurrentHandler().reset();
		}

		currentPlatform = null;
	}

	/**
	 * Returns null when no platform is registered; otherwise the items of all handlers in the
	 * registry array's order, which may be an empty list.
	 */
	List<ShareItem> getShareItems(ShareLauncher.ContentType contentType) {
		ThirdPlatform[] platforms = PlatformRegistry.getAllPlatforms();
		if (platforms == null || platforms.length == 0) {
			return null;
		} else {
			List<ShareItem> list = new ArrayList<>();
			for (ThirdPlatform platform : platforms) {
				List<ShareItem> items = platform.getShareHandler().getShareItems(contentType);
				if (items != null) {
					list.addAll(items);
				}
			}
			return list;
		}

	}

}
