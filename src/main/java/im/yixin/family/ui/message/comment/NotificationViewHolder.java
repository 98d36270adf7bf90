/*
 * Renders one official notification row from an OfficialNotifyBundle: title, formatted timestamp
 * and description each hide their view when empty, an optional picture comes from the "pic" field
 * of the notify's ext struct, and a detail entry opens the notify's link through AppNavigator.
 * bindData requires the item data to be an OfficialNotifyBundle and casts it without checking.
 */
package im.yixin.family.ui.message.comment;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.protobuf.Value;

import im.yixin.util.DateFormatter;
import im.yixin.family.R;
import im.yixin.family.app.AppNavigator;
import im.yixin.family.protobuf.Sync;
import im.yixin.family.proto.service.bundle.OfficialNotifyBundle;
import im.yixin.family.ui.base.adapter.ItemViewHolder;
import im.yixin.family.ui.common.model.CommentMessageItem;
import im.yixin.media.GlideImageLoader;
import im.yixin.media.glide.GlideLoaders;

/**
 * 通知消息
 */

class NotificationViewHolder extends ItemViewHolder<CommentMessageItem> {

    private TextView titleView;

    private TextView timeView;

    private TextView contentView;

    private ImageView imageView;

    private TextView detailView;

    public NotificationViewHolder(ViewGroup parent, View itemView) {
        super(parent, itemView);
    }


    @Override
    public void initView() {
        titleView = itemView.findViewById(R.id.message_title);
        timeView = itemView.findViewById(R.id.message_time);
        contentView = itemView.findViewById(R.id.message_content);
        imageView = itemView.findViewById(R.id.message_image);
        detailView = itemView.findViewById(R.id.message_detail);
    }

    @Override
    protected void bindData(CommentMessageItem item) {
        OfficialNotifyBundle bundle = (OfficialNotifyBundle) item.data;
        final Sync.FamilyOfficialNotify notify = bundle.getNotify();
        setTextOrHide(titleView, notify.getTitle());
        setTextOrHide(timeView, DateFormatter.formatWith(bundle.getTimestamp(), DateFormatter.TIME_FORMAT));
        setTextOrHide(contentView, notify.getDesc());
        // Visibility is set on both branches so a reused row does not keep the previous
        // notification's picture state.
        if (notify.getExt().containsFields("pic")) {
            Value image = notify.getExt().getFieldsMap().get("pic");
            imageView.setVisibility(View.VISIBLE);
            GlideImageLoader.loadImagePlaceholder(imageView, image.getStringValue(), GlideLoaders.LoaderType.Nop, R.drawable.placeholder_normal_impl);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // The detail entry is visible only when the link is non-empty; the click listener is set
        // either way and reads the link from the captured notify.
        boolean hasLink = !TextUtils.isEmpty(notify.getLink());
        detailView.setVisibility(hasLink ? View.VISIBLE : View.GONE);
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppNavigator.getInstance().openLink(v.getContext(), notify.getLink());
            }
        });

    }

    /**
     * Hides the view for null or empty text, otherwise shows it and sets the text; visibility is
     * reset on every call because rows are reused.
     */
    private void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }
}
