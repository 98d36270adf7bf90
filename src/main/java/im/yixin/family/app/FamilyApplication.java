package im.yixin.family.app;

import android.content.Context;

import im.yixin.app.AppPaths;
import im.yixin.app.BaseApplication;

/**
 * The app. The start chain runs in the main process only, after the app paths are known.
 */
public class FamilyApplication extends BaseApplication {

    @Override
    protected void initLibraries(Context context, String processSuffix) {
        if ("".equals(processSuffix)) {
            AppPaths.init(context, processSuffix);
            super.initLibraries(context, processSuffix);
        }
    }
}
