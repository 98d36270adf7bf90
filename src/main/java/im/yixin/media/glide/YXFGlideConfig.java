/*
 * Glide module that makes decoding prefer ARGB_8888 and, when the thumbnail directory path is
 * non-empty, puts Glide's disk LRU cache in that directory.
 */
package im.yixin.media.glide;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class YXFGlideConfig implements GlideModule {
    @Override
    public void registerComponents(Context context, Glide glide) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder glideBuilder) {
        glideBuilder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

        String diskPath = im.yixin.family.storage.StorageHelper.ThumbDir.getThumbDir();
        if (!TextUtils.isEmpty(diskPath)) {
            // The limit is 30 * 1024 * 1024 = 31,457,280 bytes; with an empty path, Glide keeps
            // its default disk cache.
            glideBuilder.setDiskCache(new DiskLruCacheFactory(diskPath, 30 * 1024 * 1024));
        }
    }
}
