/*
 * Test launcher screen. Each button fires a test event, opens another screen through
 * ActivityNavigator or an explicit intent, or fills a test database through CacheBenchmark. The
 * activity opts into registration at creation, and onEvent shows a toast when it receives an event
 * with the TEST code, the same code fire_event sends.
 */
package im.yixin.family.ui.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import im.yixin.family.R;
import im.yixin.family.cache.db.TestDatabase;
import im.yixin.family.cache.bench.CacheBenchmark;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.event.YXFEventCodes;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.test.share.TestShareActivity;

public class TestUI extends YXFBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_test);

        findViewById(R.id.fire_event).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireEvent(new YXFEvent(YXFEventCodes.Test.TEST));
            }
        });
        findViewById(R.id.start_ui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startTestUI(TestUI.this);
            }
        });
        findViewById(R.id.test_dbh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new TestDatabase is built on every press and handed straight to
                // CacheBenchmark.populate.
                TestDatabase testDatabase = new TestDatabase(TestUI.this, true);
                CacheBenchmark.populate(testDatabase);
            }
        });

        findViewById(R.id.timeline_ui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.startTimeline(TestUI.this);
            }
        });
        findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openSelfCenter(TestUI.this);
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other screens, the share screen is started with a direct explicit
                // intent rather than through ActivityNavigator.
                Intent intent = new Intent(TestUI.this, TestShareActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected boolean registersOnCreate() {
        return true;
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);

        // Codes other than TEST fall through the switch with no effect here, after super has
        // handled the event.
        switch (event.getCode()) {
            case YXFEventCodes.Test.TEST:
                Toast.makeText(this, "YXFEventCodes.Test.NETWORK_CHANGE", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
