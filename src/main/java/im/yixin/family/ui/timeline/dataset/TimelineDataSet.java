/*
 * Builds and maintains the ordered row list behind a timeline RecyclerView. The list holds a
 * header, optional upload, unread-tip and banner rows, one row per feed from a FeedStore, and then
 * a footer or an empty placeholder. A change in the store, the upload state, the unread count or
 * the banners rebuilds the list through swapItems. swapItems diffs the old rows against the new
 * ones and dispatches the result to the adapter given by setAdapter. Single rows are then
 * re-notified through findItemPosition and dispatchChange, and the listener is told which kind of
 * data changed.
 */
package im.yixin.family.ui.timeline.dataset;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import im.yixin.app.AppDelegate;
import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.feed3.FeedStore;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.protobuf.Common;
import im.yixin.family.sample.SampleStoreProvider;
import im.yixin.family.ui.base.adapter.DiffCallbacks;
import im.yixin.family.ui.timeline.helper.TimelineHelper;
import im.yixin.family.ui.timeline.c.AdapterItem;
import im.yixin.family.ui.timeline.viewholder.BannerViewHolder;
import im.yixin.family.ui.timeline.viewholder.HeaderViewHolder;
import im.yixin.family.ui.timeline.viewholder.LoadMoreViewHolder;
import im.yixin.family.ui.timeline.viewholder.TipViewHolder;
import im.yixin.family.ui.timeline.viewholder.UploadingViewHolder;
import im.yixin.family.feed.event.FeedDeferredEvent;
import im.yixin.family.feed.event.FeedPublishEvent;
import im.yixin.family.feed.event.UploadRetryInfo;
import im.yixin.family.feed.event.UploadTaskInfo;
import im.yixin.util.DateFormatter;
import im.yixin.util.ToastUtils;
import im.yixin.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class TimelineDataSet {

    // banner条目
    private BannerViewHolder.BannerBundle banners = new BannerViewHolder.BannerBundle();
    // 底部条目状态
    private LoadMoreViewHolder.LoadMoreState footerState = new LoadMoreViewHolder.LoadMoreState();
    private HeaderViewHolder.HeaderData headerState;
    // 上传处理
    private UploadingViewHolder.UploadState uploadState;
    // unread tip (new posts count)
    private TipViewHolder.TipData unreadTip = new TipViewHolder.TipData();

    /**
     * Pool of reusable row objects; swapItems returns old rows to it only after the diff has read
     * them.
     */
    private AdapterItem.ItemPool itemPool;
    /**
     * items is what getItem and getItemCount serve to the adapter. pendingItems is the spare list
     * the next rebuild fills, and each rebuild swaps the two lists.
     */
    private List<AdapterItem> items;
    private List<AdapterItem> pendingItems;
    private OnDataChangeListener listener;

    /**
     * Null until setAdapter. While it is null, rebuilds and single-row updates still change items
     * but dispatch nothing.
     */
    private RecyclerView.Adapter adapter;
    // 数据源
    private FeedStore feedBundles;
    private String familyId;
    // 当群组的人数
    private int memberCount;

    /**
     * The store listener is registered before the first build, and each of its callbacks rebuilds
     * the rows and reports type 1. fillItemsInitial then fills items directly with no diff, since
     * no adapter is attached yet.
     */
    public TimelineDataSet(String familyId, FeedStore store) {
        this.familyId = familyId;
        this.feedBundles = store;

        headerState = new HeaderViewHolder.HeaderData();
        itemPool = new AdapterItem.ItemPool();
        items = new ArrayList<>();
        pendingItems = new ArrayList<>();
        uploadState = new UploadingViewHolder.UploadState();
        // When the upload finishes, the rows are rebuilt so the upload row again follows
        // uploadState.isPending.
        uploadState.setCallback(new UploadingViewHolder.UploadCallback() {
            @Override
            public void onFinished() {
                swapItems();
            }
        });

        store.addListener(new FeedStore.FeedStoreListener() {

            @Override
            public void onDataChanged() {
                swapItems();
                notifyListener(1);
            }

            @Override
            public void onFeedUpdated(FeedBundle bundle) {
                // The position is looked up before the rebuild, in the list the adapter still
                // shows. It is -1 when the feed has no row, and dispatchChange then does nothing.
                int pos = findFeedPosition(bundle.getFeedId());
                swapItems();
                dispatchChange(pos, pos);
                notifyListener(1);
            }

            @Override
            public void onFeedRemoved(FeedBundle bundle) {
                swapItems();
                notifyListener(1);
            }


            @Override
            public void onFeedAdded(FeedBundle bundle) {
                swapItems();
                notifyListener(1);
            }
        });
        // 初始化条目
        fillItemsInitial();
    }

    /**
     * Sample-data constructor with a null familyId; the extra swapItems has no adapter to dispatch
     * to at this point.
     */
    public TimelineDataSet() {
        this(null, SampleStoreProvider.createSampleStore());
        swapItems();
    }

    // 刷新整个页面的header信息
    public void updateFamilyInfo(Common.FamilyInfo familyInfo) {
        headerState.setFamilyInfo(familyInfo);
        // 刷新第一个条目
        int pos = findItemPosition(1);
        dispatchChange(pos, pos);
        notifyListener(2);
    }

    // 更新成员数量
    public void updateMembers(List<Common.FamilyMember> members) {
        // A null member list counts as zero members.
        memberCount = members != null ? members.size() : 0;
        headerState.setMemberCount(memberCount);
        // 刷新成员数量条目
        int pos = findItemPosition(1);
        dispatchChange(pos, pos);
        notifyListener(2);
    }

    public AdapterItem getItem(int position) {
        return items.get(position);
    }

    public int getItemCount() {
        return items.size();
    }

    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    /**
     * The argument says what changed: 1 feed data, 2 header, 3 banner, 4 upload state, 5 tip.
     */
    private void notifyListener(int type) {
        if (listener != null) {
            listener.onDataChanged(type);
        }
    }

    public void setListener(OnDataChangeListener listener) {
        this.listener = listener;
    }

    public boolean hasFeeds() {
        return feedBundles.size() != 0;
    }

    // 更新banner
    public void updateBanners(List<Common.BannerObject> banner) {
        banners.setFamilyId(familyId);
        banners.setBanners(banner);
        banners.setClickListener(bannerListener);

        refreshBannerItem();
    }

    /**
     * Rebuilds when there are no banners, which drops the banner row, or when banners have no row
     * yet, which adds it. Otherwise only an existing type 6 row is rebound.
     */
    private void refreshBannerItem() {
        // 强制刷线列表
        if (!banners.hasBanners() || findItemPosition(6) == -1) {
            swapItems();
        }
        // 更新banner对应的条目
        int pos = findItemPosition(6);
        dispatchChange(pos, pos);
        notifyListener(3);
    }

    /**
     * Picks the notification from two positions. Equal positions mean changed, an old -1 means
     * inserted, a new -1 means removed, and anything else means moved. Both -1, or no adapter,
     * does nothing. Every caller here passes one position twice, so only the changed case or
     * nothing happens; for example, (2, 2) gives notifyItemChanged(2).
     */
    private void dispatchChange(int oldPosition, int newPosition) {
        if (oldPosition != -1 || newPosition != -1) {
            if (adapter != null) {
                if (oldPosition == newPosition) {
                    Logger.debug("TimelineDataSet", "triggerChanged notifyItemChanged:" + newPosition);
                    adapter.notifyItemChanged(newPosition);
                } else if (oldPosition == -1) {
                    Logger.debug("TimelineDataSet", "triggerChanged notifyItemInserted:" + newPosition);
                    adapter.notifyItemInserted(newPosition);
                } else if (newPosition == -1) {
                    Logger.debug("TimelineDataSet", "triggerChanged notifyItemRemoved:" + oldPosition);
                    adapter.notifyItemRemoved(oldPosition);
                } else {
                    Logger.debug("TimelineDataSet", "triggerChanged notifyItemMoved:" + oldPosition + "," + newPosition);
                    adapter.notifyItemMoved(oldPosition, newPosition);
                }
            }
        }
    }

    public void refresh() {
        refreshBannerItem();
    }

    /**
     * Upload events for other families return before touching anything. Codes not in the switch
     * fall through to the upload-row refresh below; isEventCode lists only the four codes handled
     * here.
     */
    public void onEvent(YXFEvent event) {
        switch (event.getCode()) {
            case -1878982653:
                FeedDeferredEvent fe = (FeedDeferredEvent) event;
                if (TextUtils.equals(familyId, fe.getFamilyId())) {
                    // 上传的
                    uploadState.updateFromPending(fe);
                } else {
                    return;
                }
                break;
            case -1878982652:
                UploadTaskInfo pe = (UploadTaskInfo) event;
                if (TextUtils.equals(familyId, pe.getFamilyId())) {
                    // 上传的任务
                    uploadState.updateFromTask(pe);
                } else {
                    return;
                }
                break;
            case -1878982654:
                // When an app context exists, the toast is shown and the method returns, so this
                // case does not refresh the upload row.
                Context context = AppDelegate.getAppContext();
                if (AppDelegate.getAppContext() != null) {
                    FeedPublishEvent fpe = (FeedPublishEvent) event;
                    ToastUtils.show(context, TimelineHelper.getUploadRemovedTip(context,
                            TimelineHelper.formatFeedDate(fpe.getFeedObject().getShootTime()), fpe.getFeedObject()));
                    return;
                }
                break;
            case -1878982650:
                // 更新发布条目
                UploadRetryInfo re = (UploadRetryInfo) event;
                if (TextUtils.equals(familyId, re.getFamilyId())) {
                    // 更新
                    uploadState.updateFromRetry(re);
                } else {
                    return;
                }
                break;
            default:
                break;
        }

        // 如果第一次使上传状态改变，需要刷新列表
        if (!uploadState.isPending() && !uploadState.isFinished()) {
            // The first upload event, while the state is neither pending nor finished, marks it
            // pending and rebuilds, so a type 4 row is inserted at index 1 right after the header.
            // Later events only rebind that row.
            uploadState.setPending(true);
            swapItems();
        }
        // 更新上传的条目
        int pos = findItemPosition(4);
        // When there is no upload row, findItemPosition gives -1 and nothing is notified.
        dispatchChange(pos, pos);
        notifyListener(4);
    }

    /**
     * Scans at most the first six rows, indices 0 to 5, and returns the index of the first row of
     * this type, or -1. Example: with rows of types 1, 4, 6 and then feeds, type 6 gives 2, while
     * a type first seen at index 6 or later gives -1.
     */
    private int findItemPosition(int type) {
        if (items != null) {
            int position = 0;
            for (AdapterItem item : items) {
                if (item.getType() == type) {
                    return position;
                }
                // 只在列表最前面的几个条目中查找
                position++;
                if (position > 5) {
                    break;
                }
            }
        }
        return -1;
    }

    public boolean isEventCode(int code) {
        return code == -1878982652
                || code == -1878982653
                || code == -1878982654
                || code == -1878982650;
    }

    private void fillItemsInitial() {
        // Fills items in place without diffing; only the constructor calls it.
        itemPool.releaseAllUnchecked(items);
        buildItems(items);
        itemPool.trim();
    }

    private void swapItems() {
        // Order matters. New rows are built into the spare list, the lists are swapped, and the
        // diff compares old (now pendingItems) with new (items) before old rows go back to the
        // pool. DiffUtil then reports insertions, removals and moves to the adapter.
        itemPool.releaseAllUnchecked(pendingItems);
        buildItems(pendingItems);

        List<AdapterItem> tmpItems = items;
        items = pendingItems;
        pendingItems = tmpItems;

        DiffCallback callback = new DiffCallback(pendingItems, items);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
        if (adapter != null) {
            result.dispatchUpdatesTo(adapter);
        }

        itemPool.releaseAllUnchecked(pendingItems);
        itemPool.trim();
    }

    /**
     * Row order is fixed. The header comes first, then the upload row while pending, the unread
     * tip when its count is positive, and the banner when there are banners. Then comes one row
     * per feed plus the footer. With no feeds, a single placeholder carrying familyId replaces
     * both. The optional rows therefore sit at indices 0 to 3, which findItemPosition relies on.
     */
    private void buildItems(List<AdapterItem> dest) {
        // header
        dest.add(itemPool.obtain().setType(1).setData(headerState));
        // upload
        if (uploadState.isPending()) {
            dest.add(itemPool.obtain().setType(4).setData(uploadState));
        }
        // unread tip
        if (unreadTip.getCount() > 0) {
            dest.add(itemPool.obtain().setType(7).setData(unreadTip));
        }
        // banner
        if (banners.hasBanners()) {
            dest.add(itemPool.obtain().setType(6).setData(banners));
        }
        // 添加数据
        if (feedBundles != null && feedBundles.size() > 0) {
            int count = feedBundles.size();
            // Example: shoot times on day A, day A, day B, day B give positions 0, 1, 0, 1.
            // lastTime changes only when the day differs, so each feed is compared with the first
            // feed of the current day.
            long lastTime = -1L;
            int sameDay = 0;
            for (int index = 0; index < count; index++) {
                FeedBundle bundle = feedBundles.getFeed(index);
                Common.FeedObject feedObject = bundle.getFeed();
                // 换了一天时，同一天内的下标重新计数
                if (lastTime == -1L) {
                    lastTime = feedObject.getShootTime();
                    sameDay = 0;
                } else if (!DateFormatter.isSameDay(lastTime, feedObject.getShootTime())) {
                    lastTime = feedObject.getShootTime();
                    sameDay = 0;
                }

                // The row type comes from the feed's media type through ItemViewFactory, and
                // setPosition records the feed's index within its day.
                dest.add(itemPool.obtain()
                        .setType(ItemViewFactory.toMediaType(bundle.getFeed().getType()))
                        .setPosition(sameDay++)
                        .setData(bundle));
            }
            // 底布局
            dest.add(itemPool.obtain().setType(20).setData(footerState));
        } else {
            // 添加一个空数据
            dest.add(itemPool.obtain()
                    .setType(5)
                    .setData(familyId));
        }
    }

    //--------------------------------------------------------------------------------
    // Listeners
    //--------------------------------------------------------------------------------

    private BannerViewHolder.BannerClickListener bannerListener = new BannerViewHolder.BannerClickListener() {
        @Override
        public void onBannerIgnored(long bannerId) {
            // 标记已读
            PreferenceDatabase database = PreferenceDatabase.getCurrent();
            if (database != null) {
                // The ignored banner id is stored when a preference database exists. The banner
                // row is refreshed either way.
                database.getTlStore().setBnIgnored(bannerId);
            }
            // 刷新
            refreshBannerItem();
        }
    };

    //--------------------------------------------------------------------------------
    // Getter & Setter
    //--------------------------------------------------------------------------------

    public void setAdapter(FeedRecyclerAdapter adapter) {
        // Updates reach the screen only once this is set; rebuilds done earlier are not replayed
        // to the adapter.
        this.adapter = adapter;
    }

    public LoadMoreViewHolder.LoadMoreState getFooterState() {
        return footerState;
    }

    public int getMemberCount() {
        return memberCount;
    }

    //--------------------------------------------------------------------------------
    // Helpers
    //--------------------------------------------------------------------------------

    private static class DiffCallback extends DiffCallbacks.SimpleDiffCallback<AdapterItem> {

        public DiffCallback(List<AdapterItem> oldItems, List<AdapterItem> newItems) {
            super(oldItems, newItems);
        }

        /**
         * Rows match when their types match and, for feed rows, their feed id matches too. Non-feed
         * rows of one type always match, since buildItems adds each of them at most once.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            AdapterItem oi = getOldItem(oldItemPosition);
            AdapterItem ni = getNewItem(newItemPosition);
            if (oi.getType() != ni.getType()) {
                return false;
            }
            if (oi.getData() instanceof FeedBundle && ni.getData() instanceof FeedBundle) {
                FeedBundle ob = (FeedBundle) oi.getData();
                FeedBundle nb = (FeedBundle) ni.getData();
                if (ob.getFeedId() != nb.getFeedId()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Always false, so DiffUtil marks every matched row as changed and the adapter rebinds
            // it on each rebuild.
            return false;
        }
    }

    /**
     * Returns NO_POSITION (-1) when no feed row has this feedId, which dispatchChange treats as
     * nothing to do.
     */
    private int findFeedPosition(long feedId) {
        if (items == null) {
            return RecyclerView.NO_POSITION;
        }
        int p = 0;
        for (AdapterItem item : items) {
            if (ItemViewFactory.isMediaType(item.getType())) {
                Object obj = item.getData();
                if (obj instanceof FeedBundle) {
                    if (((FeedBundle) obj).getFeedId() == feedId) {
                        return p;
                    }
                }
            }
            // The counter advances for every row, not only feed rows, so the result is an adapter
            // position that counts the header and optional rows.
            p++;
        }
        return RecyclerView.NO_POSITION;
    }

    // unread tip
    public void setUnreadCount(int count) {
        // An unchanged count does nothing. A new count first rebuilds, so a tip row is added when
        // the count becomes positive or dropped when it is not. The tip row is then rebound if it
        // exists.
        if (count != unreadTip.getCount()) {
            unreadTip.setCount(count);
            swapItems();
            // 刷新
            int pos = findItemPosition(7);
            dispatchChange(pos, pos);
            notifyListener(5);
        }
    }

    public void setOnUnreadTipClickListener(View.OnClickListener listener) {
        unreadTip.setClickListener(listener);
    }

    public HeaderViewHolder.HeaderData getHeaderState() {
        return headerState;
    }

    //--------------------------------------------------------------------------------
    // Inner types
    //--------------------------------------------------------------------------------

    public interface OnDataChangeListener {
        void onDataChanged(int type);
    }

}
