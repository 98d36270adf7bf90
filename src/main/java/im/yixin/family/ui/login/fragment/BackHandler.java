package im.yixin.family.ui.login.fragment;

/**
 * 返回键监听
 *
 */
public interface BackHandler {
    /**
     * 响应返回键
     *
     * @return 是否处理了返回键
     */
    boolean handleBackPress();
}
