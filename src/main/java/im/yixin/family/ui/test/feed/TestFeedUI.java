/*
 * Hosts TestFeedFragment in the test_proto_feed_fragment container and hands it the launching
 * intent's extras as arguments, so the fragment can read its FAMILY_ID.
 */
package im.yixin.family.ui.test.feed;

import android.os.Bundle;

import im.yixin.family.R;
import im.yixin.family.ui.base.YXFBaseActivity;

public class TestFeedUI extends YXFBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_test_feed);
        TestFeedFragment fragment = new TestFeedFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.test_proto_feed_fragment, fragment)
                .commit();
    }
}
