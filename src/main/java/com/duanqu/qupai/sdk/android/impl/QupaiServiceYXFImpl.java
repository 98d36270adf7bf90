/*
 * Implements the recording service around one VideoSessionClientImpl per service instance, which
 * the nested factory hands to every recording and trimming activity it launches. Configuration
 * calls such as initRecord, addMusic and hasMroeMusic change that shared client, so their effects
 * reach the pages the factory serves. Each launch method starts an activity for a result and then,
 * until a report has once succeeded, sends the host app name over HTTP in a background task.
 * deleteDraft creates the ProjectManagerClient that copyVideoFile requires, and stop releases it
 * and cancels any pending report.
 */
package com.duanqu.qupai.sdk.android.impl;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.duanqu.qupai.VideoActivity;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.SessionClientFactory;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.project.ProjectManagerClient;
import com.duanqu.qupai.sdk.android.QupaiManager;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.duanqu.qupai.sdk.app.VideoSessionClientImpl;
import com.duanqu.qupai.sdk.asset.PackageAssetRepository;
import com.duanqu.qupai.sdk.callback.SaveFileCallback;
import com.duanqu.qupai.sdk.request.ResultCode;
import com.duanqu.qupai.sdk.result.EditorResult;
import com.duanqu.qupai.sdk.utils.AppGlobalSetting;
import com.duanqu.qupai.sdk.utils.http.HttpClient;
import com.duanqu.qupai.trim.VideoTrimActivity;
import com.google.common.io.Files;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

/**
 * 描述: QupaiService 的实现类
 */

public class QupaiServiceYXFImpl implements QupaiService {

	static {
		// Loaded once when the class initializes, in listed order; a library that is missing is
		// skipped, so the class still loads.
		String[] libs = new String[] { "gnustl_shared",
				"qupai-media-thirdparty", "qupai-media-jni" };

		for (String lib : libs) {
			try {
				System.loadLibrary(lib);
			} catch (UnsatisfiedLinkError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Built in the constructor and never replaced; the factory returns this instance, so settings
	 * stored on it are what launched pages read.
	 */
	VideoSessionClientImpl _VideoSessionClient;
	/**
	 * Created lazily by deleteDraft; while null, copyVideoFile reports failure code 1, and stop
	 * releases it and sets it back to null.
	 */
	private ProjectManagerClient projectManagerClient;
	/**
	 * The most recently started report task, kept only so stop can cancel it.
	 */
	private LoadAppInfo loadAppInfo=null;
	private PackageAssetRepository mPackageAssetRepository;
	/**
	 * Replaced on every launch, and the report task's listener saves the success flag through
	 * whichever instance is current when the request ends.
	 */
	private AppGlobalSetting appGlobalSetting;
	
	private  VideoSessionClientImpl.PageNavigatorImpl mPageNavigatorImpl;

	/**
	 * Returns the client of the service cached by QupaiManager rather than building a new one, so
	 * every activity shares one configured session.
	 */
	public static final class SessionClientFactoryImpl extends SessionClientFactory {

		@Override
		public VideoSessionClient createSessionClient(Context context,
				Serializable projectOptions) {
			// The cast holds because QupaiManager only ever creates QupaiServiceYXFImpl.
			final QupaiServiceYXFImpl
			qupaiService =(QupaiServiceYXFImpl) QupaiManager.getQupaiService(context);
			return qupaiService._VideoSessionClient;
		}
	}

	@Override
	public void showRecordPage(Activity activity, int requestCode,
			Bundle bundle, boolean isAddMore) {
		
		SessionClientFactoryImpl factory = new SessionClientFactoryImpl();

		Intent intent = new VideoActivity.Request(factory, null)
				.setProjectUri(null)
				.setNextIntent(null)
				.toIntent(activity);
		
		// The caller's bundle travels with the recording intent under the key "yixin".
		intent.putExtra("yixin", bundle);

		// The result comes back to the activity's onActivityResult with request code 65288.
		activity.startActivityForResult(intent,
				65288);
		
		appGlobalSetting = new AppGlobalSetting(activity);
		// The flag defaults to false, so the name is reported on launch until one request
		// succeeds; each launch before that starts a fresh task.
		if(!appGlobalSetting.getBooleanGlobalItem("SDKgetAppName", false)){
			loadAppInfo = new LoadAppInfo();
			loadAppInfo.execute(getApplicationName(activity));
		}
	}

	@Override
	public void showRecordPage(Fragment fragment, int requestCode,
			boolean isAddMore) {
		// Here the caller's requestCode is stored in ResultCode.SHOW_RECORD while the activity
		// itself is started with 65288.
		ResultCode.SHOW_RECORD=requestCode;
		SessionClientFactoryImpl factory = new SessionClientFactoryImpl();
		new VideoActivity.Request(factory, null).setProjectUri(null)
				.setNextIntent(null)
				.startForResult(fragment, 65288);
		
		appGlobalSetting = new AppGlobalSetting(fragment.getActivity());
		if(!appGlobalSetting.getBooleanGlobalItem("SDKgetAppName", false)){
			loadAppInfo = new LoadAppInfo();
			loadAppInfo.execute(getApplicationName(fragment.getActivity()));
		}
		
	}

	@Override
	@Deprecated
	public void initRecord(
							double videoDuration, int bitrate, Intent intent,
							boolean resetVideoFilePath,
							boolean isThemeRandom, String waterMarkPath, int waterMarkPosition) {
		
		// Only the bitrate goes into the export options; the watermark path and position go into
		// the create info.
		MovieExportOptions movieExportOptions = new MovieExportOptions.Builder()

				// 设置视频导出码率
				.setVideoBitrate(bitrate).build();

		VideoSessionCreateInfo createInfo = new VideoSessionCreateInfo.Builder()
		.setWaterMarkPath(waterMarkPath)
		.setWaterMarkPosition(waterMarkPosition)
			.setMovieExportOptions(movieExportOptions)
			.build();
		
		_VideoSessionClient.setCreateInfo(createInfo);
		
		mPageNavigatorImpl = (VideoSessionClientImpl.PageNavigatorImpl) _VideoSessionClient.getPageNavigator();
		
		// A non-null intent adds page 1 with that data; a null intent removes page 1 only if it
		// exists, so repeated null calls change nothing further.
		if(intent!=null){
			mPageNavigatorImpl.setIntentData(intent);
			mPageNavigatorImpl.addPages(1);
		}else if(mPageNavigatorImpl.hasPage(1)){
			mPageNavigatorImpl.removePages(1);
		}
		

	}
	
	@Override
	public void initRecord(VideoSessionCreateInfo createInfo, ProjectOptions projectOptions,	UISettings	uiSettings){
		// All three settings are replaced on the shared client that the factory hands out.
		_VideoSessionClient.setCreateInfo(createInfo);
		_VideoSessionClient.setProjectOptions(projectOptions);
		_VideoSessionClient.setUISettings(uiSettings);
	}
	

	@Override
	public void addMusic(int position, String name,String musicPath) {
		// Music is added to the asset repository of the shared client, so it appears in pages
		// launched afterwards.
		mPackageAssetRepository = _VideoSessionClient.get_AssetRepo();
		mPackageAssetRepository.addMusic(position, name, musicPath);
		
	}

	public void selectVideo(Activity activity, int requestCode, String videoPath) {
		SessionClientFactoryImpl factory = new SessionClientFactoryImpl();

		VideoActivity.Request request = new VideoActivity.Request(factory,
				null).setProjectUri(null).setNextIntent(null);
		// The trim request wraps the recording request built just above, so both go through the
		// same factory; 2*1000 gives a duration of 2000, and the result returns with code 300.
		VideoTrimActivity.Request request2 = new VideoTrimActivity.Request(
				request);
		request2.setPath(videoPath) // video path
				.setDuration(2*1000).startForResult(activity,
						300);

		appGlobalSetting = new AppGlobalSetting(activity);
		if(!appGlobalSetting.getBooleanGlobalItem("SDKgetAppName", false)){
			loadAppInfo = new LoadAppInfo();
			loadAppInfo.execute(getApplicationName(activity));
		}
	}

	/**
	 * After this, copyVideoFile fails with code 1 until deleteDraft creates a new client;
	 * loadAppInfo is not cleared, so it is cancelled again on a later stop.
	 */
	public void stop(Context context) {
		if(projectManagerClient!=null){
			projectManagerClient.release();
			projectManagerClient=null;
		}
		if(loadAppInfo!=null){
			loadAppInfo.cancel(true);
		}
	}

	public QupaiServiceYXFImpl(Context mContext) {
		super();
		initQupaiRecord(mContext);
	}

	public void initQupaiRecord(Context context) {
		_VideoSessionClient = new VideoSessionClientImpl(context);
		// The image loader is a process-wide singleton, so an existing configuration is kept;
		// otherwise it gets a 10*1024*1024 = 10485760-byte LRU memory cache and an MD5-named disk
		// cache in the external cache directory's "image" folder.
		if(!ImageLoader.getInstance().isInited()){
			ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
	        .threadPriority(Thread.NORM_PRIORITY - 2)
	        .denyCacheImageMultipleSizesInMemory()
	        .threadPoolSize(3)
	        .memoryCacheSize(10*1024*1024)
	        .memoryCache(new LruMemoryCache(10*1024*1024))	
	        .diskCache(new UnlimitedDiskCache(new File(context.getExternalCacheDir(),"image"),new File(context.getExternalCacheDir(),"image"),new Md5FileNameGenerator()))//获取自定义图片保存路径
	        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
	        .tasksProcessingOrder(QueueProcessingType.FIFO)
	        .build();
			ImageLoader.getInstance().init(imageLoaderConfiguration);
		}
		
	}

	

	@Override
	public void deleteDraft(Context context, Intent data) {
		// The client is created on first use and kept; the intent's data URI names the project to
		// remove.
		if(projectManagerClient==null){
			projectManagerClient=new ProjectManagerClient(context, null);
		}
		
		projectManagerClient.removeProject(data.getData());
	}

	@Override
	public void copyVideoFile(Intent data, String videoPath, String thumPath,
			SaveFileCallback back) {
		// Failure code 2 means no result intent; code 1 covers both a missing draft client and a
		// failed move.
		if(data==null){
			back.onFailure(2, "数据返回为空");
			return;
		}
		
		if(projectManagerClient==null){
			back.onFailure(1, "文件拷贝失败,请先调用删除草稿接口");
			return;
		}
		
		boolean isSuccess=false;
		try {
			EditorResult editorResult = new EditorResult(data);
			// The video is moved before the thumbnail, so if only the thumbnail move throws, the
			// video is already at videoPath while failure is still reported.
			Files.move(new File(editorResult.getPath()),new File(videoPath));
			Files.move(new File(editorResult.getThumbnail()[0]),new File(thumPath));
			isSuccess=true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(!isSuccess||projectManagerClient==null){
			back.onFailure(1, "文件拷贝失败,请先调用删除草稿接口");
		}else{
			// The project is removed only after both files have moved.
			projectManagerClient.removeProject(data.getData());
			back.onSuccess();
		}
	}

	/**
	 * Looks up this package's own ApplicationInfo and returns the label the package manager gives
	 * for it.
	 */
	public String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager
				.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	// 上报宿主应用名称，成功后记录标志，之后不再上报
	public class LoadAppInfo extends AsyncTask<String, String, String> {
		/**
		 * Runs on a worker thread; a completed load stores the flag so later launches skip
		 * reporting, while an error stores nothing and the next launch retries.
		 */
		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new HttpClient();
			httpClient.setLoadListenner(new HttpClient.LoadListenner() {
				
				@Override
				public void onLoadEnd(Object data, int isSave) {
					appGlobalSetting.saveGlobalConfigItem("SDKgetAppName", true);
				}
				
				@Override
				public void onLoadError(int errorCode, Object data) {
					
				}
			});
			// The query carries the app name and platform=1; the task's result is always null.
			httpClient.get("app&appName=" + params[0]  + "&platform=1");
			return null;
		}
	}

	@Override
	public void hasMroeMusic(Intent returnIntent) {
		// Applies the same page 1 toggle as the deprecated initRecord, driven by the returned
		// intent.
		mPageNavigatorImpl = (VideoSessionClientImpl.PageNavigatorImpl) _VideoSessionClient.getPageNavigator();

		if(returnIntent!=null){
			mPageNavigatorImpl.setIntentData(returnIntent);
			mPageNavigatorImpl.addPages(1);
		}else if(mPageNavigatorImpl.hasPage(1)){
			mPageNavigatorImpl.removePages(1);
		}
	}

}
