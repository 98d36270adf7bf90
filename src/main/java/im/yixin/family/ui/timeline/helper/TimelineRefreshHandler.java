package im.yixin.family.ui.timeline.helper;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.comment.NameResolver;
import im.yixin.family.proto.service.comment.UserInfoResolver;
import im.yixin.family.session.SessionManager;

/**
 * Redraws the whole list when the current user's nickname or photo, as returned by the resolver,
 * changes.
 */
public class TimelineRefreshHandler {

    private final NameResolver bundleStore;
    private final String currentUserId;
    private final RecyclerView.Adapter adapter;
    private String cachedFirstName;
    private String cachedSecondName;

    public TimelineRefreshHandler(@NonNull RecyclerView.Adapter adapter) {
        this.currentUserId= SessionManager.getInstance().getCurrentSession().getAccountId();
        this.adapter = adapter;
        bundleStore = new UserInfoResolver();
        cachedFirstName = bundleStore.getNickname(currentUserId);
        cachedSecondName = bundleStore.getPhoto(currentUserId);
    }

    public void onFeedEvent(YXFEvent event) {
        // Only this event code triggers a check; all other events are ignored.
        if (event.getCode() != -2147352574) {
            return;
        }

        String newFirstName = bundleStore.getNickname(currentUserId);
        String newSecondName = bundleStore.getPhoto(currentUserId);
        // Both values unchanged means no redraw; if either differs, every item is refreshed.
        if (TextUtils.equals(cachedFirstName, newFirstName)
                && TextUtils.equals(cachedSecondName, newSecondName)) {
            return;
        }

        cachedFirstName = newFirstName;
        cachedSecondName = newSecondName;
        adapter.notifyDataSetChanged();
    }

}
