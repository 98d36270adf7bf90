package im.yixin.family.yxapi;

import im.yixin.family.ui.third.activity.BaseAuthActivity;

/**
 * The activity the YX app and its sign-in dialog start with their replies; the SDK finds it by
 * this name.
 */
public class YXEntryActivity extends BaseAuthActivity {
}
