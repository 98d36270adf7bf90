/*
 * Creates view holders for timeline rows from an integer view type. Media types carry all of bits
 * 16 to 23 (0xff0000) and are told apart by their low bits. The other types are structural rows
 * such as header, uploading, empty, banner, tip, load-more and pin. The static helpers toMediaType
 * and isMediaType build and test the media tag, and FeedController uses toMediaType to choose
 * which content rows to add. All video holders from one factory share a single player map.
 */
package im.yixin.family.ui.timeline.dataset;

import android.graphics.Rect;
import android.view.ViewGroup;

import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.ui.timeline.c.DelegateAdapter;
import im.yixin.family.ui.timeline.c.ViewHolderFactory;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.family.ui.timeline.viewholder.BannerViewHolder;
import im.yixin.family.ui.timeline.viewholder.EmptyViewHolder;
import im.yixin.family.ui.timeline.viewholder.HeaderViewHolder;
import im.yixin.family.ui.timeline.viewholder.LoadMoreViewHolder;
import im.yixin.family.ui.timeline.viewholder.MovieViewHolder;
import im.yixin.family.ui.timeline.viewholder.PhotoViewHolder;
import im.yixin.family.ui.timeline.viewholder.PinViewHolder;
import im.yixin.family.ui.timeline.viewholder.TipViewHolder;
import im.yixin.family.ui.timeline.viewholder.UnknownViewHolder;
import im.yixin.family.ui.timeline.viewholder.UploadingViewHolder;
import im.yixin.family.ui.timeline.viewholder.VideoViewHolder;
import im.yixin.media.video.VideoPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据Item的类型，创建对应的ViewHolder
 */
public class ItemViewFactory implements ViewHolderFactory {
    private TimelineActionListener actionListener;
    /**
     * One map per factory, handed to every VideoViewHolder it creates so they share players.
     */
    private Map<Long, VideoPlayer> videoPlayers = new HashMap<>();

    public ItemViewFactory(TimelineActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public BaseViewHolder createViewHolder(DelegateAdapter adapter, ViewGroup parent, int type) {
        BaseViewHolder holder = null;
        if (isMediaType(type)) {
            switch (type) {
                // 16711680 is 0xff0000 itself, the media tag with low bits 0.
                case 16711680:
                    holder = new PhotoViewHolder(parent, actionListener);
                    break;
                case 16711681:
                    holder = new VideoViewHolder(parent, actionListener, videoPlayers);
                    break;
                case 16711682:
                    holder = new MovieViewHolder(parent, actionListener);
                    break;
                default:
                    // Any other tagged value lands here, for example 16711683 from feed type 3,
                    // and so does -1, because its set bits include the whole tag.
                    holder = new UnknownViewHolder(parent, actionListener);
                    break;
            }
        } else {
            // Untagged types not listed here, such as 2 or 3, leave holder null.
            switch (type) {
                case 1:
                    holder = new HeaderViewHolder(parent);
                    break;
                case 4:
                    holder = new UploadingViewHolder(parent);
                    break;
                case 5:
                    holder = new EmptyViewHolder(parent);
                    break;
                case 6:
                    holder = new BannerViewHolder(parent);
                    break;
                case 7:
                    holder = new TipViewHolder(parent);
                    break;
                case 20:
                    holder = new LoadMoreViewHolder(parent);
                    break;
                case 21:
                    holder = new PinViewHolder(parent);
                    break;
            }
        }

        return holder;
    }

    @Override
    public void getItemOffsets(DelegateAdapter adapter, int position, Rect outRect) {
        adapter.getItemViewType(position);
    }

    public static final boolean isMediaType(int type) {
        // Only bits 16 to 23 are tested, so 0xff0001 counts as media while 0x7f0001 does not, and
        // bits above 23 are ignored.
        return (type & 0xff0000) == 16711680;
    }

    public static final int toMediaType(int type) {
        // OR-ing keeps the bits already set: feed type 1 gives 16711681, and a value whose bits 16
        // to 23 are already partly set comes back with all of them set.
        return 0xff0000 | type;
    }
}
