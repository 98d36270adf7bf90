/*
 * Builds Intents for the app's screens and starts them, either directly through
 * Context.startActivity or by handing off to a target activity's own static start method. Methods
 * that return an Intent are reused by the start methods, which add string-keyed extras and Intent
 * flags before launching. Each extra key, such as FAMILY_ID, REGISTER_TYPE or SET_NICK_PWD_FROM,
 * must match what the target activity reads. Callers need a Context; the country picker takes a
 * support Fragment so that the result goes back to that fragment.
 */
package im.yixin.family.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import im.yixin.util.phone.PhoneFormatUtils;
import im.yixin.family.links.UrlConfig;
import im.yixin.family.proto.service.bundle.FeedBundle;
import im.yixin.family.ui.circle.AddFamilyMemberActivity;
import im.yixin.family.ui.circle.CreateFamilyActivity;
import im.yixin.family.ui.circle.FamilyInfoActivity;
import im.yixin.family.ui.login.LoginMode;
import im.yixin.family.ui.login.activity.CountryAndRegionActivity;
import im.yixin.family.ui.login.activity.EntranceActivity;
import im.yixin.family.ui.me.NickAndPwdSettingActivity;
import im.yixin.family.ui.me.SelfCenterActivity;
import im.yixin.family.ui.movie.MoviePreloadActivity;
import im.yixin.family.ui.post.ImagePickerForPostActivity;
import im.yixin.family.ui.post.PostVideoActivity;
import im.yixin.family.ui.test.TestUI;
import im.yixin.family.ui.test.family.TestFamilyUI;
import im.yixin.family.ui.test.feed.TestFeedUI;
import im.yixin.family.ui.third.auth.AuthResult;
import im.yixin.family.ui.timeline.activity.TimelineActivity;
import im.yixin.family.ui.timeline.activity.TimelineDetailActivity;
import im.yixin.family.ui.webview.GlobalWebViewActivity;
import im.yixin.media.video.YXFVideoActivity;

/**
 * Holds only static methods and is final; callers never create an instance.
 */
public final class ActivityNavigator {
    public static void startTestUI(Context context) {
        context.startActivity(testUIIntent(context));
    }

    public static Intent testUIIntent(Context context) {
        return new Intent(context, TestUI.class);
    }

    public static Intent testFamilyIntent(Context context) {
        return new Intent(context, TestFamilyUI.class);
    }

    public static void startTestFamilyUI(Context context) {
        context.startActivity(testFamilyIntent(context));
    }

    public static Intent testFeedIntent(Context context) {
        return new Intent(context, TestFeedUI.class);
    }

    /**
     * The family id goes in under the key FAMILY_ID, which TestFeedUI must read with the same
     * name.
     */
    public static void startTestFeedUI(Context context, String familyId) {
        Intent intent = testFeedIntent(context);
        intent.putExtra("FAMILY_ID", familyId);
        context.startActivity(intent);
    }

    /**
     * Starting through the fragment rather than its Context sends the picker's result to that
     * fragment's onActivityResult under the given requestCode.
     */
    public static void startCountryPickerForResult(Fragment fragment, int requestCode) {
        Intent intent = countryPickerIntent(fragment.getContext());
        fragment.startActivityForResult(intent, requestCode);
    }

    public static Intent countryPickerIntent(Context context) {
        return new Intent(context, CountryAndRegionActivity.class);
    }


    /**
     * Only FLAG_ACTIVITY_SINGLE_TOP is added, so an EntranceActivity already at the top of the
     * stack receives the intent instead of a new instance being created.
     */
    public static void startEntranceNewTask(Context context) {
        Intent intent = entranceIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static Intent entranceIntent(Context context) {
        return new Intent(context, EntranceActivity.class);
    }


    /**
     * PhoneFormatUtils splits the combined phone string into a number and a country code, which go
     * in as separate extras. REGISTER_TYPE set to MODIFY_PASSWORD selects the mode that
     * EntranceActivity opens in.
     */
    public static void startModifyPassword(Context context, String phone) {
        Intent intent = entranceIntent(context);
        intent.putExtra("REGISTER_TYPE", LoginMode.MODIFY_PASSWORD);
        String p = PhoneFormatUtils.getPhoneNumber(phone);
        String c = PhoneFormatUtils.getCountryCode(phone);
        intent.putExtra("PHONE_NUMBER", p);
        intent.putExtra("COUNTRY_CODE", c);
        context.startActivity(intent);
    }

    public static void startThirdAuth(Context context, AuthResult authResult) {
        Intent intent = entranceIntent(context);
        intent.putExtra("AUTH_RESULT", authResult);
        intent.putExtra("REGISTER_TYPE", LoginMode.THIRD_AUTH);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK. The two
        // flags clear the existing task, so the entrance screen becomes its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * setFlags replaces every flag on the intent instead of adding to them. The isLogin value is
     * stored under the extra key REMOVED.
     */
    public static void startTimelineWithFlags(Context context, int flags, boolean isLogin) {
        Intent intent = timelineIntent(context);
        intent.setFlags(flags);
        intent.putExtra("REMOVED", isLogin);
        context.startActivity(intent);
    }

    /**
     * The timeline is started before the caller finishes, so the finish only happens after the new
     * screen has been requested.
     */
    public static void startTimelineAndFinish(Activity activity, boolean finish) {
        startTimeline(activity);
        if (finish) {
            activity.finish();
        }
    }

    public static void startTimeline(Context context) {
        context.startActivity(timelineIntent(context));
    }

    public static void openTimelineDetailById(Context context, String familyId, long feedId) {
        TimelineDetailActivity.startWithFamilyAndFeedId(context, familyId, feedId);
    }

    public static void openTimelineDetailFromBundle(Context context, FeedBundle bundle) {
        TimelineDetailActivity.startWithBundle(context, bundle);
    }

    public static void openSelfCenter(Context context) {
        SelfCenterActivity.start(context);
    }


    private static Intent timelineIntent(Context context) {
        return new Intent(context, TimelineActivity.class);
    }

    /**
     * Always opens the legal page URL from UrlConfig; no other address can be passed in.
     */
    public static void openGlobalWebView(Context context) {
        GlobalWebViewActivity.start(context, UrlConfig.getLegalUrl());
    }

    public static void openAddFamilyMember(Context context, String familyId) {
        AddFamilyMemberActivity.openFromHome(context, familyId);
    }

    public static void openCreateFamily(Context context, String familyId) {
        CreateFamilyActivity.start(context, familyId);
    }

    public static void openImagePicker(Context context, String familyId) {
        ImagePickerForPostActivity.start(context, familyId);
    }

    public static void openPostVideo(Context context, String familyId) {
        PostVideoActivity.start(context, familyId);
    }

    public static void openMoviePreload(Context context, String id) {
        MoviePreloadActivity.start(context, id);
    }

    public static void openVideoPlayer(Context context, String url, long pos) {
        YXFVideoActivity.start(context, url, pos);
    }

    public static void openFamilyInfo(Context context, String familyId, boolean isCreator, String familyName) {
        FamilyInfoActivity.start(context, familyId, isCreator, familyName);
    }

    public static void openNickAndPwdSetting(Context context) {
        context.startActivity(new Intent(context, NickAndPwdSettingActivity.class));
    }

    /**
     * SET_NICK_PWD_FROM is 1 when self_info is true and 2 otherwise.
     */
    public static void openNickAndPwdSettingFrom(Context context, boolean self_info) {
        Intent intent = new Intent(context, NickAndPwdSettingActivity.class);
        intent.putExtra("SET_NICK_PWD_FROM", self_info ? 0x1 : 0x2);
        context.startActivity(intent);
    }
}
