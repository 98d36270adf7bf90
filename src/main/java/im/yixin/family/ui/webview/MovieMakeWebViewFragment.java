/*
 * Shows a movie-making page that is downloaded as an HTML file into the movie directory and then
 * loaded from disk into the WebView. onModelInfoReceived sets the page URL, and retryLoad chooses
 * between the local copy and a fresh download. Cinema data from loadCinemaInfo goes through
 * sendCinemaInfo, which holds it in pendingCinemaInfo until the bridge exists and the page has
 * reported full progress; handleProgress then flushes it. cachedUrls, kept only in memory, records
 * the URLs downloaded during this fragment's life.
 */
package im.yixin.family.ui.webview;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import im.yixin.util.NetworkUtils;
import im.yixin.util.ToastUtils;
import im.yixin.util.log.Logger;
import im.yixin.util.file.FileNameUtils;
import im.yixin.app.AppDelegate;
import im.yixin.family.R;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.download.DownloadListener;
import im.yixin.family.download.FileDownloader;
import im.yixin.family.protobuf.Richmedia;
import im.yixin.family.storage.StorageHelper;
import im.yixin.family.ui.common.widget.ptr.YXFPtrLayout;
import im.yixin.family.ui.movie.model.MovieData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class MovieMakeWebViewFragment extends BaseJsApiWebViewFragment{
	private String url;
	/**
	 * Only the latest undelivered payload is kept; a second send before the page loads replaces
	 * the first.
	 */
	private JSONObject pendingCinemaInfo;  //待传递的数据
	private boolean pageLoaded;  //静态页面是否已经加载完毕：

	/**
	 * Starts empty for each fragment instance, so the first load of a URL while online
	 * re-downloads it even when a file already exists.
	 */
	private List<String> cachedUrls = new ArrayList<>();  //已经下载完毕并且缓存了网页内容的URL列表，只在内存中备份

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

	@NonNull
	@Override
	protected String getAppTag() {
		return "xiaoty-preview";
	}

	@Override
	protected void handleProgress(WebView view, int progress) {
		if (jsBridge != null) {
			jsBridge.onProgressChanged(activity, progress);
		}
		// pageLoaded is never reset to false in this class, so once progress reaches 100, later
		// sends go straight to the bridge.
		if (progress == 100) {
			pageLoaded = true;
			if (pendingCinemaInfo != null) {
				sendCinemaInfo(pendingCinemaInfo);
			}
		}
	}

	@Override
	protected void readArguments() {
		super.readArguments();

		url = getArguments() != null ? getArguments().getString("url") : "";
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

	public void sendCinemaInfo(JSONObject cinemaInfo) {
		if (jsBridge != null && pageLoaded) {
			jsBridge.triggerEvent("cinemaInfo", cinemaInfo);
			// Cleared so the next progress-100 callback does not send the same data again.
			pendingCinemaInfo = null;  //数据已经传了
		} else {
			pendingCinemaInfo = cinemaInfo;  //数据暂存
		}
	}

	/** 加载影片信息
	 */
	public void loadCinemaInfo(final MovieData.Builder builder, boolean asyncLoad) {
		// The async path shows a modal dialog and builds the JSON on the thread pool; the sync
		// path builds it on the calling thread.
		if (asyncLoad) {
			DialogMaker.showEmpty(getActivity());
			new AsyncTask<Void, Void, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Void... params) {
					return builder.toPictureJson();
				}

				@Override
				protected void onPostExecute(JSONObject jsonObject) {
					handleResult(jsonObject);
				}

				protected void handleResult(JSONObject jsonObject) {
					super.onPostExecute(jsonObject);
					DialogMaker.dismiss();
					// A null JSON counts as failure; the toast is shown only while attached, since
					// getString needs a live fragment.
					if (jsonObject == null) {
						if (isAttached()) {
							ToastUtils.show(getActivity(), getString(R.string.network_failed_unavailable));
						}
					} else {
						sendCinemaInfo(jsonObject);
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			sendCinemaInfo(builder.toPictureJson());
		}
	}

	public void onModelInfoReceived(Richmedia.ModelInfo modelInfo) {
		if (modelInfo == null) {
			return;
		}

		url = modelInfo.getContent();
		retryLoad();
	}

	@Override
	protected void retryLoad() {
		if (TextUtils.isEmpty(url)) {
			Logger.info("BaseJsApiWebViewFragment", "movie url is empty");
			showErrorView();
			return;
		}

		// A URL with no file-name part falls back to "temp", so all such URLs share one local
		// file.
		String name = FileNameUtils.getFileName(url);
		if (TextUtils.isEmpty(name)) {
			name = "temp";
		}
		String dir = StorageHelper.MovieDir.getMovieDir();
		if (TextUtils.isEmpty(dir)) {
			ToastUtils.show(getActivity(), getString(R.string.storage_not_enough));
			return;
		}
		File file = new File(dir, name);

		// Cases: no file means download, and that requires a network connection. A file plus being
		// offline, or a URL already in cachedUrls, means show the local copy. A file while online
		// with the URL not yet fetched means delete and re-download. For example, reopening the
		// same URL in this fragment while online finds it in cachedUrls and uses the file.
		if (file == null || !file.exists()) {  //不存在本地文件
			if (!NetworkUtils.isNetworkAvailable(AppDelegate.getAppContext())) {
				Logger.info("BaseJsApiWebViewFragment", "showErrorView cause network is not available");
				showErrorView();
				return;
			}

			removeErrorView();
			downloadMovie(file);
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(AppDelegate.getAppContext()) || cachedUrls.contains(url)) {  //有文件，且没网络，或者虽然有网络，本地有缓存连接
			showLocalMovie(file);
			return;
		}

		file.delete();
		downloadMovie(file);
	}

	private void downloadMovie(final File file) {
		FileDownloader dl = new FileDownloader(url, file, new DownloadListener() {
			@Override
			public void onProgress(long current, long total) {

			}

			@Override
			public void onStart() {
				FragmentActivity activity = getActivity();
				if (activity != null) {
					DialogMaker.showEmpty(activity);
				}
			}

			@Override
			public void onFinish() {
				if (isAttached()) {
					DialogMaker.dismiss();
					// Recording the URL makes the next retryLoad show this file instead of
					// downloading again while online.
					cachedUrls.add(url);
					showLocalMovie(file);
				}
			}

			@Override
			public void onFailed() {
				if (isAttached()) {
					DialogMaker.dismiss();
					showErrorView();
				}
			}
		});
		dl.start();
	}

	private void showLocalMovie(File localFile) {
		String data = readFile(localFile);
		if (TextUtils.isEmpty(data)) {
			showErrorView();
			return;
		}
		// The base URL gives relative links in the stored HTML something to resolve against; the
		// history URL is empty.
		webView.loadDataWithBaseURL("http://www.preview.example/", data, "text/html", "utf-8", "");
	}

	/**
	 * Each line gets a trailing "\n". On a read error, whatever was read so far is returned, or ""
	 * if nothing, and showLocalMovie treats "" as an error.
	 */
	public String readFile(File file) {
		String content = "";

		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line = "";
			while ((line = reader.readLine()) != null) {
				content += line + "\n";
			}
			reader.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return content;
	}

}
