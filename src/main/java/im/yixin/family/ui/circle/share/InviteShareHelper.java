/*
 * Builds an invitation web-page share for a family and opens the share channel picker. The two
 * public entry points differ only in the page label recorded with the tracking event. Both go
 * through shareInvite, which assembles the link, title, description, thumbnail and credentials.
 * The link and the family icon lookup both read the current session from SessionManager. With no
 * session, the link carries an empty uid and the thumbnail falls back to the bundled default
 * image.
 */
package im.yixin.family.ui.circle.share;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import im.yixin.family.R;
import im.yixin.family.links.UrlConfig;
import im.yixin.family.proto.service.FamilyService;
import im.yixin.family.protobuf.Common;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.third.share.ShareChannel;
import im.yixin.family.ui.third.share2.ShareData;
import im.yixin.family.ui.third.share2.ShareLauncher;
import im.yixin.stat.StatTracker;

import java.util.HashMap;
import java.util.Map;

public class InviteShareHelper {

    public static void resendInvite(Activity activity, String familyId, String phone) {
        shareInvite(activity, familyId, phone, "重新发送邀请");
    }

    public static void shareInviteSuccess(Activity activity, String familyId, String phone) {
        shareInvite(activity, familyId, phone, "邀请家人添加成功页面");
    }

    private static void shareInvite(final Activity activity, String familyId, String phone, final String inviteSendPage) {
        final String title = activity.getString(R.string.invite_success_share_title);
        final String desc = activity.getString(R.string.invite_success_share_desc);
        String linkUrl = buildShareUrl(familyId);
        ShareData data = ShareLauncher.createWebPageData()
                .setUrl(linkUrl)
                .setTitle(title)
                .setDescription(desc);

        // getFamilyIcon returns null for an empty id, a missing session or service, or an unknown
        // family. That null, or an empty icon, selects the bundled default bitmap instead of a
        // thumbnail URL.
        String imgUrl = getFamilyIcon(familyId);
        if (!TextUtils.isEmpty(imgUrl)) {
            data.setThumbUrl(imgUrl);
        } else {
            data.setThumbnail(BitmapFactory.decodeResource(activity.getResources(), R.drawable.default_family_share_icon));
        }
        data.setAppCredentials(createCredentials(activity, phone));
        data.setOnShareListener(new ShareLauncher.ShareCallback() {
            @Override
            public void onShareItem(ShareData data, ShareChannel channel) {
                // Each time a channel is picked, this records the chosen channel as its localized
                // label, plus the page that started the invitation. Cancels and share results are
                // not tracked.
                Map<String, String> ext = new HashMap<>(2);
                ext.put("InviteSendRefer", activity.getResources().getString(channel.getLabelRes()));
                ext.put("InviteSendPage", inviteSendPage);
                StatTracker.trackEvent("InviteSendInvitation", "Home", null, ext);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onShareResult(boolean success, ShareData data, ShareChannel channel) {
            }
        });
        ShareLauncher.showChannelDialog(activity, data);
    }

    /**
     * Credentials handed to the share launcher; the app id is the phone passed in.
     */
    @NonNull
    private static ShareLauncher.AppCredentials createCredentials(final Activity activity, final String id) {
        return new ShareLauncher.AppCredentials() {
            @Override
            public String getAppId() {
                return id;
            }

            @Override
            public String getAppSecret() {
                return activity.getString(R.string.invite_success_share_title) + UrlConfig.getMobileUrl();
            }
        };
    }

    /**
     * Returns the icon of the family known to the current session's family service. It returns
     * null whenever any step in that chain is missing.
     */
    public static String getFamilyIcon(String familyId) {
        String imgUrl = null;
        if (!TextUtils.isEmpty(familyId)) {
            FamilyService service = getFamilyService();
            if (service != null) {
                Common.FamilyInfo familyInfo = service.getFamily(familyId);
                if (familyInfo != null) {
                    imgUrl = familyInfo.getIcon();
                }
            }
        }
        return imgUrl;
    }

    private static FamilyService getFamilyService() {
        final FamilySession session = SessionManager.getInstance().getCurrentSession();
        return session != null ? session.getFamilyService() : null;
    }

    /**
     * Produces the invitation URL with the shareUid and shareFamilyId query parameters, appended
     * as plain text. For example, account id a1 and family id f9 give
     * base?shareUid=a1&shareFamilyId=f9, and a null familyId is appended as the text null.
     */
    public static String buildShareUrl(String familyId) {
        StringBuilder sb = new StringBuilder();
        sb.append(UrlConfig.getInvitationUrl());
        sb.append("?").append("shareUid").append("=").append(getShareUid());
        sb.append("&").append("shareFamilyId").append("=").append(familyId);
        return sb.toString();
    }

    public static String getShareUid() {
        final FamilySession session = SessionManager.getInstance().getCurrentSession();
        return session != null ? session.getAccountId() : "";
    }

}
