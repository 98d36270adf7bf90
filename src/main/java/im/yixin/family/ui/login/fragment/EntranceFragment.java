/*
 * Entry screen with register, password-login and two third-party login buttons. Register and login
 * clicks go straight to the EntranceListener (showVerify or showLogin, both with null arguments).
 * Each third-party click records a stat event tagged with its channel, then posts a delayed
 * message to the fragment's Handler. That handler starts AuthManager authorization for the
 * ShareChannel carried in the message. onDestroy drops any pending message, so authorization never
 * starts after the fragment is gone.
 */
package im.yixin.family.ui.login.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.family.R;
import im.yixin.family.ui.third.auth.AuthManager;
import im.yixin.family.ui.third.share.ShareChannel;
import im.yixin.stat.StatTracker;

import java.util.HashMap;
import java.util.Map;

public class EntranceFragment extends EntranceBaseFragment implements View.OnClickListener {

    private TextView registerButton;
    private TextView loginButton;
    private TextView wechatButton;
    private TextView yixinButton;

    /**
     * Handles only message code 1, whose obj must be a ShareChannel; any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ShareChannel channel = (ShareChannel) msg.obj;
                    AuthManager.getInstance().startAuth(getContext(), channel);
                    break;
                default:
                    break;
            }
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_entrance, null);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        bindViews(v);
        StatTracker.trackEvent("Entry", "Login");
    }

    @Override
    public void onDestroy() {
        // Cancels a pending delayed auth request so it cannot run after destruction, when
        // getContext() may already be null.
        handler.removeMessages(1);
        super.onDestroy();
    }

    private void bindViews(View v) {
        registerButton = (TextView) v.findViewById(R.id.register);
        loginButton = (TextView) v.findViewById(R.id.login);
        wechatButton = (TextView) v.findViewById(R.id.third_login_wx);
        yixinButton = (TextView) v.findViewById(R.id.third_login_yx);

        registerButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        yixinButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == registerButton) {
            StatTracker.trackEvent("ClickRegister", "Login");
            navigateToRegister();
        } else if (v == loginButton) {
            StatTracker.trackEvent("ClickLogin", "Login");
            getEntranceListener().showLogin(null);
        } else if (v == wechatButton) {
            Map<String, String> map = new HashMap<>();
            map.put("LoginType", "微信登录");
            StatTracker.trackEvent("ThirdpartyRegister", "Login", null, map);
            scheduleThirdPartyLogin(ShareChannel.WECHAT);
        } else if (v == yixinButton) {
            Map<String, String> map = new HashMap<>();
            map.put("LoginType", "易信登录");
            StatTracker.trackEvent("ThirdpartyRegister", "Login", null, map);
            scheduleThirdPartyLogin(ShareChannel.YIXIN);
        }
    }

    private void navigateToRegister() {
        getEntranceListener().showVerify(null);
    }

    /**
     * Debounces taps by removing any earlier pending request first; tapping WeChat and then Yixin
     * within 500 ms starts authorization only for Yixin.
     */
    private void scheduleThirdPartyLogin(ShareChannel channell) {
        handler.removeMessages(1);
        Message msg = handler.obtainMessage(1, channell);
        handler.sendMessageDelayed(msg, 500L);
    }

}
