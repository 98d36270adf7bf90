/*
 * Activity that only runs the base activity's onCreate and adds no behaviour of its own.
 */
package im.yixin.family;

import android.os.Bundle;

import im.yixin.family.ui.base.YXFBaseActivity;

public class MainActivity extends YXFBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
