/*
 * Phone step for binding a number to a third-party login. It shows the third party's avatar and
 * nickname from the flow arguments. Before any code is sent, it asks the account service whether
 * the number is already bound for the current auth handler's third party. The bind-check event
 * either sends the code at once or, when a rebind or an already registered account is reported,
 * waits for a confirmation that cannot be cancelled. The inherited send-code handling then moves
 * to the next step, carrying whether the user confirmed an existing account.
 */
package im.yixin.family.ui.login.fragment.steps;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.util.display.DensityUtil;
import im.yixin.family.R;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.event.UserNotBoundEvent;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.login.LoginMode;
import im.yixin.family.ui.login.helper.LoginArgs;
import im.yixin.family.ui.third.auth.AuthHandler;
import im.yixin.family.ui.third.auth.AuthManager;
import im.yixin.family.ui.third.auth.AuthResult;
import im.yixin.media.GlideImageLoader;
import im.yixin.stat.StatTracker;

import java.util.HashMap;
import java.util.Map;

public class ThirdAuthPhoneStep extends PhoneStep {

    /**
     * Taken once at construction; when it is null, sendCode does nothing.
     */
    private final AuthHandler thirdAuthSession;
    private AuthResult thirdAuthInfo;

    /**
     * Set true only by the confirm button of showConfirmDialog, and passed to the next step as
     * USER_EXIST.
     */
    private boolean userExists;
    private View thirdAuthLayout;
    private TextView nicknameView;
    private ImageView avatarView;

    public ThirdAuthPhoneStep(YXFBaseActivity activity, StepHost host, ViewGroup container) {
        super(activity, host, container);
        thirdAuthSession = AuthManager.getInstance().getCurrentHandler();
    }

    @Override
    protected void initViews(View parent) {
        super.initViews(parent);
        thirdAuthLayout = parent.findViewById(R.id.third_auth_info_layout);
        avatarView = (ImageView) parent.findViewById(R.id.third_auth_avatar);
        nicknameView = (TextView) parent.findViewById(R.id.third_auth_nickname);
    }

    @Override
    public void restoreState(Bundle args) {
        // super.restoreState calls fillArgs, which must run first so that thirdAuthInfo is set
        // before it is displayed.
        super.restoreState(args);
        StatTracker.trackEvent("EnterThirdPartyMobile", "Login");
        showThirdAuthInfo();
        adjustInputMargin();
    }

    @Override
    protected void fillArgs() {
        Bundle bundle = getHost().getStepArgs();
        // Unlike the parent, no number is copied into the input. The auth result is read only in
        // THIRD_AUTH mode, and showThirdAuthInfo needs it to be non-null.
        if (getHost().getLoginType() == LoginMode.THIRD_AUTH) {
            thirdAuthInfo = LoginArgs.getAuthResult(bundle);
        }
    }

    private void showThirdAuthInfo() {
        thirdAuthLayout.setVisibility(View.VISIBLE);
        GlideImageLoader.loadDefaultAvatar(avatarView, thirdAuthInfo.getPhotoUrl());
        nicknameView.setText(thirdAuthInfo.getNickname());
    }

    private void adjustInputMargin() {
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) inputLayout.getLayoutParams());
        // Requires the input layout to sit in a LinearLayout; the top margin becomes 20dp
        // converted to pixels.
        layoutParams.topMargin = DensityUtil.dpToPx(20.0F);
        inputLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void trackNext() {
        // Replaces the parent's country-tagged event with one that has no parameters.
        StatTracker.trackEvent("ThirdPartyMobileNext", "Login");
    }

    @Override
    protected void sendCode() {
        // With no auth handler, no loading is shown and no request is made, so the action button
        // has no effect.
        if (thirdAuthSession != null) {
            showLoading();
            getEntranceFragment().getSession().getAccountService().checkMobileBind(
                    phoneInput.getCanonicalPhoneNumber(),
                    thirdAuthSession.getThirdParty());
        }
    }

    /**
     * message and confirm are string resource ids. The dialog cannot be dismissed with back or an
     * outside touch, so one button must be chosen. Cancel runs only cancelListener, and the
     * loading state is already hidden.
     */
    private void showConfirmDialog(int message, int confirm,
                                   @Nullable final DialogInterface.OnClickListener listener,
                                   @Nullable final DialogInterface.OnClickListener cancelListener) {
        // 弹出确认对话框
        AlertDialog.Builder builder = DialogMaker.createBuilder(getActivity());
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelListener != null) cancelListener.onClick(dialog, which);
            }
        });
        builder.setPositiveButton(confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The stats listener runs first. The flag is then set before requestCode so that
                // buildArgs sees it once the send succeeds.
                if (listener != null) listener.onClick(dialog, which);
                userExists = true;
                requestCode();
            }
        });
        builder.create().show();
    }

    @Override
    protected Bundle buildArgs() {
        Bundle args = super.buildArgs();
        // The next step reads the confirmation under this key.
        args.putBoolean("USER_EXIST", userExists);
        return args;
    }

    @Override
    public void onEvent(YXFEvent event) {
        // super runs first so the inherited send-code result still advances the flow. This class
        // adds only the bind-check result, whose event is cast to UserNotBoundEvent.
        super.onEvent(event);
        switch (event.getCode()) {
            case -2147483643:
                onBindCheck((UserNotBoundEvent) event);
                break;
        }
    }

    private void onBindCheck(UserNotBoundEvent event) {
        // Rebind is checked before already-registered, so it wins when both are reported; either
        // case hides the loading and waits on the dialog.
        if (event.isNeedRebind()) {
            hideLoading();
            showConfirmDialog(R.string.rebind_message, R.string.rebind,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Map<String, String> params = new HashMap<>();
                            params.put("RebondAction", "重新绑定");
                            StatTracker.trackEvent("AlertMobileRebond", "Login", null, params);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Map<String, String> params = new HashMap<>();
                            params.put("RebondAction", "取消");
                            StatTracker.trackEvent("AlertMobileRebond", "Login", null, params);
                        }
                    });
        } else if (event.isAlreadyRegistered()) {
            hideLoading();
            showConfirmDialog(R.string.has_register_and_bind_message, R.string.continue_bind,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Map<String, String> params = new HashMap<>();
                            params.put("BondAction", "继续绑定");
                            StatTracker.trackEvent("AlertMobileBond", "Login", null, params);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Map<String, String> params = new HashMap<>();
                            params.put("BondAction", "取消");
                            StatTracker.trackEvent("AlertMobileBond", "Login", null, params);
                        }
                    });
        } else {
            // A number that is not yet bound sends the code straight away and resets the flag, so
            // an earlier confirmation does not carry over.
            userExists = false;
            requestCode();
        }
    }
}
