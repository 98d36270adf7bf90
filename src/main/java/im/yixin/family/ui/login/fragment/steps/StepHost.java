/*
 * Contract a step uses to drive its host: move forward or back relative to its own Step, read
 * shared flow arguments and the login mode, and end the flow.
 */
package im.yixin.family.ui.login.fragment.steps;

import android.os.Bundle;
import android.support.annotation.Nullable;

import im.yixin.family.ui.login.LoginMode;
import im.yixin.family.ui.login.fragment.steps.BaseFragment.Step;

public interface StepHost {
    void setLoginType(LoginMode mode);

    // 结束当前步骤，进入下一个步骤
    void goNext(Step step, @Nullable Bundle args);
    // 返回到当前步骤的上一个步骤
    void goBack(Step step, @Nullable Bundle args);
    // 获取流程参数
    Bundle getStepArgs();
    // 获取登录流程类型
    LoginMode getLoginType();
    // 登录流程结束
    void finishFlow();
}
