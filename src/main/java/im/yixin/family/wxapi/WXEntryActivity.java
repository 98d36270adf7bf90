package im.yixin.family.wxapi;

import im.yixin.family.ui.third.activity.BaseAuthActivity;

/**
 * The activity the WeChat app starts with its replies; the SDK finds it by this name.
 */
public class WXEntryActivity extends BaseAuthActivity {
}
