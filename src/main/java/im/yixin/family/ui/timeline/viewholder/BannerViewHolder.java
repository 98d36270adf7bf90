/*
 * Shows a horizontally paged strip of banners in the timeline, with a dot indicator that follows
 * the current page. A BannerBundle holds the raw banner list, the family id and the ignore
 * listener. Each call to hasBanners or getVisibleItems rebuilds the active model list, keeping
 * banners inside their time window that are not locally ignored. getVisibleItems then copies those
 * models into a second list. bind recycles the inner adapter's items, adds the copies and
 * notifies, and a data observer passes the new page count to the indicator while the snap helper
 * reports the page picked by each fling.
 */
package im.yixin.family.ui.timeline.viewholder;

import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import im.yixin.util.display.DensityUtil;
import im.yixin.family.R;
import im.yixin.family.protobuf.Common;
import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.ui.timeline.c.DelegateAdapter;
import im.yixin.family.ui.timeline.c.ItemListAdapter;
import im.yixin.family.ui.timeline.c.SimpleDataObserver;
import im.yixin.family.ui.timeline.c.ViewHolderFactory;
import im.yixin.family.ui.timeline.c.a.DividerItemDecoration2;
import im.yixin.family.ui.timeline.holder.banner.BannerViewHolder.BannerFactory;
import im.yixin.family.ui.timeline.holder.banner.BannerViewHolder.BannerModel;
import im.yixin.family.ui.timeline.widget.TLPagerIndicator;

import java.util.LinkedList;
import java.util.List;

/**
 * Banner Item
 */
public class BannerViewHolder extends BaseViewHolder<BannerViewHolder.BannerBundle> {

    /**
     * Passed to every model built in buildActiveItems through setCallback, so each banner reports
     * the ignored banner's id through the same listener.
     */
    public interface BannerClickListener {
        void onBannerIgnored(long bannerId);
    }

    public static class BannerBundle {

        private String familyId;
        private BannerClickListener clickListener;
        /**
         * Raw input from setBanners, filtered again on every rebuild, so a banner whose time
         * window has passed drops out without a new setBanners call.
         */
        private List<Common.BannerObject> banners = new LinkedList<>();
        /**
         * Separate pools back the filtered list and the copies handed to the adapter, so recycling
         * one list does not draw from the pool of the other.
         */
        private BannerFactory activeCache = new BannerFactory();
        private BannerFactory visibleCache = new BannerFactory();
        private List<BannerModel> activeItems = new LinkedList<>();
        private List<BannerModel> visibleItems = new LinkedList<>();

        public void setFamilyId(String familyId) {
            this.familyId = familyId;
        }

        public void setClickListener(BannerClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * Replaces the contents, not the reference, so the bundle keeps the list it was created
         * with; a null argument leaves it empty.
         */
        public void setBanners(List<Common.BannerObject> banners) {
            this.banners.clear();
            if (this.banners != null && banners != null) {
                this.banners.addAll(banners);
            }
        }

        /**
         * Returns the current models to activeCache, then walks banners in order. It keeps each
         * banner whose current time lies within stime to etime inclusive and that the current
         * preference store does not mark as ignored. Kept banners get consecutive positions: with
         * A expired and B, C live, B gets 0 and C gets 1. trim is called only after every obtain
         * for this pass.
         */
        private void buildActiveItems() {
            activeCache.releaseAllUnchecked(activeItems);
            int position = 0;
            for (Common.BannerObject banner : banners) {
                // 检测时间有效性
                long now = System.currentTimeMillis();
                if (now >= banner.getStime() && now <= banner.getEtime()) {
                    // 跳过本地已标记的 banner
                    PreferenceDatabase cur = PreferenceDatabase.getCurrent();
                    if (cur != null && cur.getTlStore().isBnIgnored(banner.getId())) {
                        continue;
                    }

                    BannerModel model = ((BannerModel) activeCache.obtain())
                            .setPosition(position)
                            .setFamilyId(familyId)
                            .setBanner(banner)
                            .setCallback(clickListener);

                    activeItems.add(model);
                    // Counts kept banners only, not the index into banners.
                    position++;
                }
            }
            activeCache.trim();
        }

        /**
         * Rebuilds activeItems as a side effect, so the answer reflects the clock and the ignored
         * state at the time of the call.
         */
        public boolean hasBanners() {
            buildActiveItems();
            return activeItems.size() != 0;
        }

        /**
         * Rebuilds the active list, recycles the previous copies into visibleCache and adds a
         * fresh copy of each active model. The same list instance is returned on every call and is
         * refilled by the next call, so callers should use it before calling again.
         */
        public List<BannerModel> getVisibleItems() {
            buildActiveItems();
            visibleCache.releaseAllUnchecked(visibleItems);
            for (BannerModel model : activeItems) {
                BannerModel copy = visibleCache.copy(model);
                visibleItems.add(copy);
            }
            visibleCache.trim();
            return visibleItems;
        }
    }

    /**
     * Fed by two sources: the snap helper reports the current page and the adapter observer
     * reports the page count.
     */
    private TLPagerIndicator.PagerTrigger pagerTrigger;

    private ItemListAdapter bannerAdapter;

    private RecyclerView recyclerView;

    public BannerViewHolder(ViewGroup parent) {
        super(parent, R.layout.timeline_vh_banner_layout, BannerBundle.class);

        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);

        TLPagerIndicator indicator = (TLPagerIndicator) itemView.findViewById(R.id.pager_indicator);
        // Dot radius and the gap between dots are both 2dp, converted to pixels.
        indicator.setRadiusInPx(DensityUtil.dip2px(2.0F));
        indicator.setSpanInPx(DensityUtil.dip2px(2.0F));
        indicator.setColorNormal(0xFFD8D8D8);
        indicator.setColorCur(0xFF999999);
        pagerTrigger = indicator.getTrigger();

        BannerAdapterFactory factory = new BannerAdapterFactory();
        bannerAdapter = new ItemListAdapter(factory);
        // Horizontal, not reversed, so pages run left to right.
        LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false);

        int color = ContextCompat.getColor(parent.getContext(), R.color.timeline_vh_connect_line_color);
        // The decoration is given the same factory, so banner spacing is defined in
        // BannerAdapterFactory.getItemOffsets.
        recyclerView.addItemDecoration(new DividerItemDecoration2(factory, color));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(bannerAdapter);
        setupPagerSnap();
    }

    /**
     * Snapping makes a fling settle on a single banner. The overridden target lookup tells the
     * indicator which page was picked before returning it. The observer updates the dot count
     * whenever the adapter reports a full change.
     */
    private void setupPagerSnap() {
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper() {
            @Override
            public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
                int target = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
                // The target passes through unchanged, including RecyclerView.NO_POSITION when the
                // helper finds no page.
                pagerTrigger.onPageChanged(target, layoutManager.getItemCount());
                return target;
            }
        };
        bannerAdapter.registerAdapterDataObserver(new SimpleDataObserver() {
            @Override
            public void onChanged() {
                pagerTrigger.onCountChanged(bannerAdapter.getItemCount());
            }
        });
        pagerSnapHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Clears the old models, asks the bundle for fresh copies, adds each one and then sends a
     * single full change notification.
     */
    @Override
    public void bind(BannerBundle bundle) {
        bannerAdapter.recycleItems();

        List<BannerModel> items = bundle.getVisibleItems();
        for (BannerModel model : items) {
            // The 0 equals the only type that BannerAdapterFactory handles in createViewHolder and
            // getItemOffsets.
            bannerAdapter.addData(model, 0);
        }
        // One notification after all additions also triggers the observer that updates the
        // indicator count.
        bannerAdapter.notifyDataSetChanged();
    }

    protected static class BannerAdapterFactory implements ViewHolderFactory {

        /**
         * The 9dp margin in pixels, computed once when the class loads.
         */
        public static final int SPACING = DensityUtil.dip2px(9.0F);

        /**
         * Example: a 1080px screen at 3x density gives SPACING 27 and width 1026. The image height
         * is 1026 / 22 × 9 ≈ 419.7, plus 126 for 42dp, which truncates to 545.
         */
        @Override
        public BaseViewHolder createViewHolder(DelegateAdapter adapter, ViewGroup parent, int type) {
            // 按 22:9 的比例计算 banner 的宽度和高度，高度另加 42dp
            int availableWidth = DensityUtil.getScreenWidth(parent.getContext()) - SPACING * 2;
            int width = availableWidth;
            int height = (int) (availableWidth / 22f * 9f + DensityUtil.dip2px(42.0F));

            BaseViewHolder holder = null;
            switch (type) {
                // Only type 0 is handled; for any other type this returns null.
                case 0:
                    holder = new im.yixin.family.ui.timeline.holder.banner.BannerViewHolder(parent, width, height);
                    break;
            }
            return holder;
        }

        @Override
        public void getItemOffsets(DelegateAdapter adapter, int position, Rect outRect) {
            int type = adapter.getItemViewType(position);
            switch (type) {
                case 0:
                    // Left, top and right insets are SPACING with no bottom gap, matching the two
                    // SPACING widths taken off the banner width in createViewHolder. Other types
                    // get no offsets.
                    outRect.set(SPACING, SPACING, SPACING, 0);
                    break;
            }
        }
    }
}
