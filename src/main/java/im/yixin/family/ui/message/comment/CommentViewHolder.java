/*
 * Renders one comment message row: a thumbnail of the commented feed, a sentence describing the
 * like, reply or comment, the family's name and the comment time in short form. bindData fills the
 * row only when the item data is a CommentBundle, and it fills the text only when the bundle
 * yields a FeedComment. The family name is looked up through the current session's family service,
 * and the thumbnail comes from the feed's first resource.
 */
package im.yixin.family.ui.message.comment;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.util.DateFormatter;
import im.yixin.family.R;
import im.yixin.family.proto.service.FamilyService;
import im.yixin.family.proto.service.bundle.CommentBundle;
import im.yixin.family.proto.service.comment.CommentEntry;
import im.yixin.family.proto.service.comment.FeedComment;
import im.yixin.family.proto.service.comment.ReplyEntry;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommentMessageItem;
import im.yixin.media.GlideImageLoader;

public class CommentViewHolder extends ItemViewHolder<CommentMessageItem> {

    private TextView contentView;

    private ImageView iconView;

    private TextView familyView;

    private TextView timeView;

    public CommentViewHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }

    @Override
    public void initView() {
        iconView = itemView.findViewById(R.id.message_icon);
        timeView = itemView.findViewById(R.id.message_time);
        contentView = itemView.findViewById(R.id.message_content);
        familyView = itemView.findViewById(R.id.message_family);
    }

    @Override
    protected void bindData(CommentMessageItem item) {
        // Items whose data is not a CommentBundle leave every view as it was last bound.
        if (item.data instanceof CommentBundle) {
            CommentBundle bundle = (CommentBundle) item.data;
            getIconUrl(bundle);

            loadIcon(bundle);
            // createEntry may return null; then text, time and background stay unchanged, although
            // the icon has already been loaded.
            FeedComment entry = bundle.createEntry();
            if (entry != null) {
                contentView.setText(buildContent(entry));
                familyView.setText(getFamilyName(bundle));
                timeView.setText(formatTime(entry.getComment()));

                // Flagged items get a tinted background and the rest white; it is set on every
                // bind because holders are reused.
                itemView.setBackgroundColor(context.getResources().getColor(item.flagged ? R.color.color_fff6f2 : R.color.white));
            }
        }
    }

    /**
     * Feed type 1 is loaded as a video thumbnail, parsing the first resource's content as a URI;
     * other types load that content as an image, and with no feed an empty string is passed.
     */
    private void loadIcon(CommentBundle bundle) {
        Common.FeedObject feedObject = bundle.getFeed();

        if (feedObject == null) {
            GlideImageLoader.loadImage(iconView, "");
        } else if (feedObject.getType() == 1) {
            GlideImageLoader.loadVideoThumbnail(iconView, Uri.parse(getIconUrl(bundle)));
        } else {
            GlideImageLoader.loadImage(iconView, getIconUrl(bundle));
        }
    }

    /**
     * Returns null when the comment object is missing, which leaves the time view empty.
     */
    private String formatTime(Common.CommentObject message) {
        if (message == null) {
            return null;
        }
        return DateFormatter.format(message.getCommTime(), DateFormatter.FormatType.SHORT);
    }

    /**
     * Returns an empty name when the bundle has no family id, no session or service is available,
     * or the family is not found.
     */
    private String getFamilyName(CommentBundle bundle) {
        String familyId = bundle.getFamilyId();
        String familyName = "";
        if (!TextUtils.isEmpty(familyId)) {
            Common.FamilyInfo familyInfo = null;
            FamilyService familyService = getFamilyService();
            if (familyService != null) {
                familyInfo = familyService.getFamily(familyId);
            }
            if (familyInfo != null) {
                familyName = familyInfo.getName();
            }
        }
        return familyName;
    }

    @Nullable
    private FamilyService getFamilyService() {
        FamilySession session = SessionManager.getInstance().getCurrentSession();
        return session != null ? session.getFamilyService() : null;
    }

    /**
     * Chooses a format string by comment type, casting reply and comment entries to their
     * subclasses for the extra fields; any other type gives an empty string. For example, a reply
     * fills comment_replay with the replier, the replied-to user and the reply text.
     */
    private String buildContent(FeedComment entry) {
        String result = "";
        if (entry.getType() == FeedComment.CommentType.Like) {
            result = context.getString(R.string.comment_like, entry.getUserName());
        } else if (entry.getType() == FeedComment.CommentType.Reply) {
            ReplyEntry reply = (ReplyEntry) entry;
            result = context.getString(R.string.comment_replay, reply.getUserName(), reply.getReplyUserName(), reply.getContent());
        } else if (entry.getType() == FeedComment.CommentType.Comment) {
            CommentEntry comment = (CommentEntry) entry;
            result = context.getString(R.string.comment_comment, comment.getUserName(), comment.getContent());
        }
        return result;
    }

    /**
     * Only the first resource is used; with no feed or zero resources the result is empty.
     */
    private String getIconUrl(CommentBundle bundle) {
        String iconUrl = "";
        Common.FeedObject feedObject = bundle.getFeed();
        if (feedObject == null) {
            return iconUrl;
        }
        int resouceCount = feedObject.getResourcesCount();
        if (resouceCount > 0) {
            Common.FeedResource resource = feedObject.getResources(0);
            if (resource != null) {
                iconUrl = resource.getContent();
            }
        }
        return iconUrl;
    }


}
