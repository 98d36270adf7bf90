/*
 * Verification-code step that binds a third-party login to a phone number, reusing the parent's
 * code entry and countdown. A completed code is checked first, and on success the bind request
 * goes out. Once bound, the phone is cached and then either the flow ends, or, when USER_EXIST was
 * false, the third-party nickname, photo and sex are uploaded before ending. Each reply arrives
 * through onEvent, and every failure clears and shakes the input so the user can type again.
 * Success shows a dialog whose button finishes the flow.
 */
package im.yixin.family.ui.login.fragment.steps;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import com.google.protobuf.StringValue;

import im.yixin.util.ToastUtils;
import im.yixin.family.R;
import im.yixin.family.dialog.DialogMaker;
import im.yixin.family.event.EventHelper;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.proto.service.event.bind.ThirdPartyBindEvent;
import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.User;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.login.helper.InputMethodUtils;
import im.yixin.family.ui.login.helper.ViewUtils;
import im.yixin.family.ui.third.auth.AuthHandler;
import im.yixin.family.ui.third.auth.AuthManager;
import im.yixin.family.ui.third.auth.AuthResult;

public class BindVerifyFragment extends VerifyCodeFragment {
    private AuthHandler authHandler;
    private boolean userExists;

    public BindVerifyFragment(YXFBaseActivity activity, StepHost host, ViewGroup group) {
        super(activity, host, group);
        // The auth handler is read once here, so requestBind and uploadThirdPartyProfile use
        // whichever handler was current when this step was built.
        authHandler = AuthManager.getInstance().getCurrentHandler();
    }

    @Override
    public void restoreState(Bundle arguments) {
        super.restoreState(arguments);
        // A missing USER_EXIST key reads as false, which sends a successful bind on to the profile
        // upload.
        userExists = arguments.getBoolean("USER_EXIST");
    }

    private void requestBind() {
        showLoadingMessage(getActivity().getString(R.string.binding));
        getEntranceFragment().getSession().getAccountService().bindThirdParty(authHandler.getId(), authHandler.getThirdParty());
    }

    @Override
    public void onEvent(YXFEvent yxfEvent) {
        switch (yxfEvent.getCode()) {
            // reply to the verify code check
            case -2147483647:
                onBindRequestResult((ErrorEvent) yxfEvent);
                break;
            // reply to the verify code send request
            case -2147483644:
                // Only the send-code reply goes to the parent. The code-check reply is handled
                // here so that success leads to binding instead of finishing the flow.
                super.onEvent(yxfEvent);
                break;
            // reply to the third-party bind request
            case -2147483642:
                onThirdPartyBindResult((ThirdPartyBindEvent) yxfEvent);
                break;
            // reply to the user info update
            case -2147352574:
                onSetUserInfoResult((ErrorEvent) yxfEvent);
                break;
            default:
                break;
        }
    }

    private void onSetUserInfoResult(ErrorEvent event) {
        if (event.hasCause()) {
            showVerifyFailed();
            resetVerifyInput();
        } else {
            onBindFinished();
        }
    }

    private void onThirdPartyBindResult(ThirdPartyBindEvent event) {
        // On a successful bind the account is cached before the profile is copied or the flow
        // ends.
        if (event.isBound()) {
            cacheAccount();
            if (userExists) {
                onBindFinished();
            } else {
                uploadThirdPartyProfile();
            }
        } else {
            showVerifyFailed();
            resetVerifyInput();
        }
    }

    private void onBindRequestResult(ErrorEvent event) {
        if (event.hasCause()) {
            if (EventHelper.isUnavailable(event)) {
                ToastUtils.showMessageRes(getActivity(), R.string.network_time_out);
            } else {
                // Calls the parent version so a wrong code shows the red verify-failed text
                // instead of this class's bind-failed text.
                super.showVerifyFailed();
            }
            resetVerifyInput();
        } else {
            requestBind();
        }
    }

    @Override
    protected void showVerifyFailed() {
        // Used when binding or the profile upload fails; only the text changes, so the tip keeps
        // whatever color it had.
        tipView.setText(R.string.bind_failed);
    }

    /**
     * Hides the loading dialog, empties the code boxes, shakes them three times and refocuses the
     * first box with the keyboard shown.
     */
    private void resetVerifyInput() {
        hideLoading();
        clearVerifyInput();
        ViewUtils.startShake(verifyLayout, 3, null);
        InputMethodUtils.focusAndShowKeyboard(getActivity(), verifyLayout.getChildAt(0));
    }

    private void onBindFinished() {
        hideLoading();
        showBindSuccessDialog();
    }

    // Copies the third-party profile (nickname, photo, sex) to the new user
    private void uploadThirdPartyProfile() {
        AuthResult authResult = authHandler.getResult();
        User.SetUserInfoRequest userInfoRequest = User.SetUserInfoRequest.newBuilder()
                .setNickname(StringValue.newBuilder().setValue(authResult.getNickname()).build())
                .setPhoto(StringValue.newBuilder().setValue(authResult.getPhotoUrl()).build())
                .setSex(authResult.getSex() == 1 ? Common.Sex.MAN : Common.Sex.FEMALE).build();
        getEntranceFragment().getSession().getUserService().setUserInfo(userInfoRequest);
    }

    private void showBindSuccessDialog() {
        AlertDialog.Builder builder = DialogMaker.createBuilder(getActivity());
        builder.setMessage(R.string.bind_success);
        builder.setPositiveButton(R.string.iknow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getHost().finishFlow();
            }
        });
        builder.create().show();
    }
}
