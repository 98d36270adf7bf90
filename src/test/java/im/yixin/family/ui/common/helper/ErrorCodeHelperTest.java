package im.yixin.family.ui.common.helper;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import im.yixin.family.R;

/**
 * A server error code shown as its message: a known code as its own text (with the family name
 * where it takes one), an unknown code as the network failure.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorCodeHelperTest {

    private static String toastFor(Integer code, String text) {
        Context context = RuntimeEnvironment.getApplication();
        if (text == null) {
            ErrorCodeHelper.showCodeMessage(context, code);
        } else {
            ErrorCodeHelper.showCodeMessageWithText(context, code, text);
        }
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void serverCodeBecomesItsMessage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.app_code_2001), toastFor(2001, null));
        assertEquals(context.getString(R.string.app_code_2020, "Home"), toastFor(2020, "Home"));
        assertEquals(context.getString(R.string.network_failed_unavailable), toastFor(99999, null));
    }
}
