/*
 * Login sources. toForgetFlag maps REGISTER to false and FORGET_PASSWORD to true; every other
 * mode, and null, gives null.
 */
package im.yixin.family.ui.login;

/**
 * 登录来源
 */

public enum LoginMode {
    REGISTER,
    THIRD_AUTH,
    FORGET_PASSWORD,
    MODIFY_PASSWORD;

    public static Boolean toForgetFlag(LoginMode type) {
        Boolean forgetFlag = null;

        if (type == LoginMode.REGISTER) {
            forgetFlag = false;
        } else if (type == LoginMode.FORGET_PASSWORD) {
            forgetFlag = true;
        }

        return forgetFlag;
    }
}
