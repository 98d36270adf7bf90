/*
 * Pass-through activity: launch starts it for result only after asking for the camera, audio and
 * phone-state permissions, onCreate hands the stored bundle to QupaiLauncher.dispatch, and
 * onActivityResult hands the recorder's result back to the caller and closes.
 */
package im.yixin.family.qupai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.duanqu.qupai.QupaiUtil;

import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.permission.PermissionManager;

public class QupaiEntryActivity extends YXFBaseActivity {
    public static void launch(Activity activity, Bundle args) {
        Intent intent = new Intent(activity, QupaiEntryActivity.class);
        QupaiUtil.putYXBundle(intent, args);
        PermissionManager.getInstance().requestForResultMulti(activity, 12900, intent, new String[] {"android.permission.CAMERA", "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE"});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance finishes as cancelled rather than dispatching a second time.
        if (savedInstanceState == null) {
            if (!QupaiLauncher.dispatch(this, QupaiUtil.getYXBundle(getIntent()))) {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these three request codes are forwarded; any other result leaves the activity open.
        if (requestCode == 12900 || requestCode == 12901 || requestCode == 65288) {
            setResult(resultCode, data);
            finish();
        }
    }
}
