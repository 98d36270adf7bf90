package im.yixin.family.app;

import android.content.Context;
import android.text.TextUtils;

import im.yixin.app.AppPaths;
import im.yixin.app.BaseApplication;

/**
 * The app. The start chain runs in the main process only (an empty suffix; no other process is
 * declared, so an unknown one is the main one too), after the app paths are known.
 */
public class FamilyApplication extends BaseApplication {

    @Override
    protected void initLibraries(Context context, String processSuffix) {
        if (TextUtils.isEmpty(processSuffix)) {
            AppPaths.init(context, processSuffix);
            super.initLibraries(context, processSuffix);
        }
    }
}
