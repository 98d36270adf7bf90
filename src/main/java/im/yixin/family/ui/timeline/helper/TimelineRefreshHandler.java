/*
 * Keeps the current user's nickname and photo as resolved when the handler is built. For one
 * specific event code it resolves both again. If either one changed, it updates the cache and
 * refreshes the whole adapter. Every other event is ignored, and an unchanged name and photo cost
 * no refresh.
 */
package im.yixin.family.ui.timeline.helper;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.comment.NameResolver;
import im.yixin.family.proto.service.comment.UserInfoResolver;
import im.yixin.family.session.SessionManager;

public class TimelineRefreshHandler {

    private final NameResolver nameResolver;
    private final String currentUserId;
    private final RecyclerView.Adapter adapter;
    private String cachedNickname;
    private String cachedPhoto;

    public TimelineRefreshHandler(@NonNull RecyclerView.Adapter adapter) {
        // A current session must exist when the handler is constructed, because its account id is
        // read here.
        this.currentUserId= SessionManager.getInstance().getCurrentSession().getAccountId();
        this.adapter = adapter;
        nameResolver = new UserInfoResolver();
        cachedNickname = nameResolver.getNickname(currentUserId);
        cachedPhoto = nameResolver.getPhoto(currentUserId);
    }

    public void onFeedEvent(YXFEvent event) {
        if (event.getCode() != -2147352574) {
            return;
        }

        String newNickname = nameResolver.getNickname(currentUserId);
        String newPhoto = nameResolver.getPhoto(currentUserId);
        // The comparison is null-safe, so a value that stays null counts as unchanged.
        if (TextUtils.equals(cachedNickname, newNickname)
                && TextUtils.equals(cachedPhoto, newPhoto)) {
            return;
        }

        cachedNickname = newNickname;
        cachedPhoto = newPhoto;
        // Every bound item is rebound, not only the ones that show this user.
        adapter.notifyDataSetChanged();
    }

}
