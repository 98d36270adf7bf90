/*
 * Creates the view holders for a feed's rows, choosing a holder class from the integer row type
 * that FeedController and TimelineAdapter assign when they add data. Subclasses intercept type 2
 * and pass every other type here. The factory's action listener goes to most holders, and every
 * VideoHolder it builds gets the same player map.
 */
package im.yixin.family.ui.timeline.dataset;

import android.support.v4.util.ArrayMap;
import android.view.ViewGroup;

import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.ui.timeline.c.DelegateAdapter;
import im.yixin.family.ui.timeline.c.ViewHolderFactory;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.family.ui.timeline.detail.holder.AvatarHolder;
import im.yixin.family.ui.timeline.detail.holder.CommentHolder;
import im.yixin.family.ui.timeline.detail.holder.FourImageHolder;
import im.yixin.family.ui.timeline.detail.holder.LineHolder;
import im.yixin.family.ui.timeline.detail.holder.MovieHolder;
import im.yixin.family.ui.timeline.detail.holder.OneImageHolder;
import im.yixin.family.ui.timeline.detail.holder.ThreeImageHolder;
import im.yixin.family.ui.timeline.detail.holder.TwoImageHolder;
import im.yixin.family.ui.timeline.detail.holder.UnknownHolder;
import im.yixin.family.ui.timeline.detail.holder.VideoHolder;
import im.yixin.media.video.VideoPlayer;

import java.util.Map;

public abstract class BaseFeedViewFactory implements ViewHolderFactory {
    /**
     * Given to every holder that reacts to user actions; UnknownHolder and LineHolder are built
     * without it.
     */
    private TimelineActionListener actionListener;

    public BaseFeedViewFactory(TimelineActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 根据不同的类型创建ViewHolder
     */
    @Override
    public BaseViewHolder createViewHolder(DelegateAdapter adapter, ViewGroup parent, int type) {
        BaseViewHolder holder = null;
        // Types 1, 3, 4, 11 to 13, 16 and 17 are the ones FeedController.bind adds (avatar,
        // interaction, unsupported media, image groups, video, web), and 15 is the separator row
        // that TimelineAdapter adds after each feed.
        switch (type) {
            case 1:
                holder = new AvatarHolder(parent, actionListener);
                break;
            case 3:
                holder = new CommentHolder(parent, actionListener);
                break;
            case 4:
                holder = new UnknownHolder(parent);
                break;
            case 11:
                holder = new OneImageHolder(parent, actionListener);
                break;
            case 12:
                holder = new TwoImageHolder(parent, actionListener);
                break;
            case 13:
                holder = new ThreeImageHolder(parent, actionListener);
                break;
            case 14:
                holder = new FourImageHolder(parent, actionListener);
                break;
            case 15:
                holder = new LineHolder(parent);
                break;
            case 16:
                holder = new VideoHolder(parent, actionListener,videoPlayers);
                break;
            case 17:
                holder = new MovieHolder(parent, actionListener);
                break;
        }
        // Any type not listed, including 2 when a subclass does not handle it, returns null.
        return holder;
    }

    /**
     * This is declared below the method but initialized during construction, so it is never null
     * when createViewHolder runs. Sharing one map across the factory's VideoHolders lets them see
     * the same players.
     */
    private Map<Long,VideoPlayer> videoPlayers = new ArrayMap<>();
}
