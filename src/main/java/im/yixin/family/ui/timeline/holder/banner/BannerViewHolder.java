/*
 * Shows one remote banner card at a fixed size and handles its clicks. BannerFactory pools
 * BannerModel objects: create makes a model, resetItem clears every field, and copy takes a pooled
 * model and fills it from another. bind stores the model and loads its icon, and the click
 * handlers read that stored model. A tap on the image records a 1-based position statistic and
 * opens the banner link; the more button offers an ignore option that passes the banner id to the
 * callback.
 */
package im.yixin.family.ui.timeline.holder.banner;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import im.yixin.family.R;
import im.yixin.family.protobuf.Common;
import im.yixin.family.ui.base.dialog.DialogHelper;
import im.yixin.family.ui.timeline.viewholder.BannerViewHolder.BannerClickListener;
import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.ui.timeline.c.ObjectPool;
import im.yixin.family.ui.webview.GlobalWebViewActivity;
import im.yixin.media.GlideImageLoader;
import im.yixin.stat.StatTracker;

public class BannerViewHolder extends BaseViewHolder<BannerViewHolder.BannerModel> implements View.OnClickListener {

    /**
     * Only code inside BannerViewHolder can construct it; the setters return this so they can be
     * chained.
     */
    public static class BannerModel {
        private int position;
        private Common.BannerObject banner;
        private String familyId;
        private BannerClickListener callback;

        private BannerModel() {
            // 禁止外部new
        }

        public BannerModel setPosition(int position) {
            this.position = position;
            return this;
        }

        public BannerModel setBanner(Common.BannerObject banner) {
            this.banner = banner;
            return this;
        }

        public BannerModel setFamilyId(String familyId) {
            this.familyId = familyId;
            return this;
        }

        public BannerModel setCallback(BannerClickListener callback) {
            this.callback = callback;
            return this;
        }
    }

    public static class BannerFactory extends ObjectPool {

        @Override
        protected Object create() {
            return newModel();
        }

        @Override
        protected void resetItem(Object object) {
            clearModel((BannerModel) object);
        }

        /**
         * Subclasses can override this to supply another model instance to the pool.
         */
        protected BannerModel newModel() {
            return new BannerModel();
        }

        /**
         * Drops the banner, family id and callback references so a pooled model holds nothing
         * from its last use, and puts position back to 0.
         */
        protected void clearModel(BannerModel model) {
            model.banner = null;
            model.familyId = null;
            model.callback = null;
            model.position = 0;
        }

        /**
         * 复制一个 model，该方法使用对象池提供新的 model
         */
        public BannerModel copy(BannerModel model) {
            // Copies field references into a pooled model; the banner object itself is shared, not
            // duplicated.
            return ((BannerModel) obtain()).setBanner(model.banner).setFamilyId(model.familyId).setCallback(model.callback).setPosition(model.position);
        }
    }

    private ImageView image;

    private BannerModel model;

    /**
     * The given width and height replace the inflated layout's size, so every banner card gets the
     * size the caller chooses.
     */
    public BannerViewHolder(ViewGroup parent, int width, int height) {
        super(parent, R.layout.timeline_vh_banner_from_remote, BannerModel.class);

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        itemView.setLayoutParams(layoutParams);

        image = (ImageView) itemView.findViewById(R.id.timeline_image);
        itemView.findViewById(R.id.timeline_more).setOnClickListener(this);
        image.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks before the first bind are ignored.
        if (model == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.timeline_more:
                DialogHelper.create(v.getContext()).setItems(new String[]{"忽略本条推荐", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only index 0, the ignore option, acts; index 1 only closes the dialog.
                        switch (which) {
                            case 0:
                                Common.BannerObject banner = model.banner;
                                if (model.callback != null && banner != null) {
                                    model.callback.onBannerIgnored(banner.getId());
                                }
                                break;
                        }
                    }
                }).show();
                break;
            case R.id.timeline_image:
                // position is 0-based, so position 0 is reported as "第1位".
                String pageText = String.format("第%d位", model.position + 1);
                StatTracker.trackEvent("ClickBanner", "Timeline", null,
                        StatTracker.newParams(1).put("page", pageText).build());

                Common.BannerObject banner = model.banner;
                GlobalWebViewActivity.start(v.getContext(), banner.getLink());
                break;

        }
    }

    @Override
    public void bind(BannerModel model) {
        // The model is kept for the click handlers; its banner must be non-null here because the
        // icon is read from it at once.
        this.model = model;
        GlideImageLoader.loadImage(image, model.banner.getIcon());
    }
}
