/*
 * Stand-in for the Qupai recorder SDK: the session that holds the recorder's settings and the
 * extra pages to show after recording.
 */
package com.duanqu.qupai.sdk.app;

import android.content.Context;
import android.content.Intent;

import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.UISettings;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.asset.PackageAssetRepository;

import java.util.HashSet;
import java.util.Set;

public class VideoSessionClientImpl extends VideoSessionClient {
    private VideoSessionCreateInfo createInfo;
    private ProjectOptions projectOptions;
    private UISettings uiSettings;
    private final PageNavigatorImpl pageNavigator = new PageNavigatorImpl();
    private final PackageAssetRepository assetRepo = new PackageAssetRepository();

    public VideoSessionClientImpl(Context context) {
    }

    public void setCreateInfo(VideoSessionCreateInfo createInfo) {
        this.createInfo = createInfo;
    }

    public void setProjectOptions(ProjectOptions projectOptions) {
        this.projectOptions = projectOptions;
    }

    public void setUISettings(UISettings uiSettings) {
        this.uiSettings = uiSettings;
    }

    public PageNavigatorImpl getPageNavigator() {
        return pageNavigator;
    }

    public PackageAssetRepository get_AssetRepo() {
        return assetRepo;
    }

    public static class PageNavigatorImpl {
        private final Set<Integer> pages = new HashSet<>();
        private Intent intentData;

        public void setIntentData(Intent intent) {
            this.intentData = intent;
        }

        public void addPages(int page) {
            pages.add(page);
        }

        public boolean hasPage(int page) {
            return pages.contains(page);
        }

        public void removePages(int page) {
            pages.remove(page);
        }
    }
}
