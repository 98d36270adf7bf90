/*
 * Shows a feed author's avatar and name on the detail screen, and shows a more button only when
 * the author is the logged-in account. bind stores the FeedBundle that both click handlers read,
 * so a click before the first bind sees a null feed. In that case the avatar handler still
 * forwards the null to the listener, while the more handler does nothing. The more button opens
 * the delete dialog for the bound feed's family id and feed id.
 */
package im.yixin.family.ui.timeline.detail.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.timeline.c.BaseViewHolder;
import im.yixin.family.ui.timeline.detail.TimelineActionListener;
import im.yixin.family.ui.timeline.helper.TimelineActions;
import im.yixin.media.GlideImageLoader;

/**
 * 头像ViewHolder
 */
public class AvatarHolder extends BaseViewHolder<FeedBundle> {
    private ImageView avatarView;
    private TextView nameView;
    private View moreView;

    private FeedBundle feed;
    private TimelineActionListener listener;

    public AvatarHolder(ViewGroup parent, TimelineActionListener listener) {
        super(parent, R.layout.timeline_detail_vh_avatar, FeedBundle.class);
        this.listener = listener;

        avatarView = (ImageView) itemView.findViewById(R.id.timeline_avatar);
        nameView = (TextView) itemView.findViewById(R.id.timeline_name);
        moreView = itemView.findViewById(R.id.timeline_more);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvatarHolder.this.listener != null) {
                    AvatarHolder.this.listener.onAvatarClick(v, feed);
                }
            }
        });

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AvatarHolder.this.feed != null) {
                    TimelineActions.showDeleteDialog(v.getContext(), feed.getFamilyId(), feed.getFeedId(), null);
                }
            }
        });
    }

    @Override
    public void bind(FeedBundle data) {
        this.feed = data;
        updateHeader(data.getAuthorUid(), data.getDisplayName(), data.getDisplayPhoto());
    }

    /**
     * Runs on every bind, so the visibility of the more button follows whichever bundle the
     * recycled holder currently shows.
     */
    private void updateHeader(String uid, String name, String photo) {
        // 更新头像姓名
        nameView.setText(name);
        GlideImageLoader.loadDefaultAvatar(avatarView, photo);

        FamilySession session = SessionManager.getInstance().getCurrentSession();
        String sessionUid = session != null ? session.getAccountId() : null;
        // TextUtils.equals treats two nulls as equal. With no session, sessionUid is null, so the
        // button shows only if the author uid is also null; otherwise it is hidden.
        moreView.setVisibility(TextUtils.equals(sessionUid, uid) ? View.VISIBLE : View.GONE);
    }
}
