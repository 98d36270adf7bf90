/*
 * Test screen listing the current session's families in a RecyclerView. get_families asks the
 * family service to refresh and at once shows its current list, and an event with the code handled
 * in onEvent shows the list again. A tap opens the family's feed test screen with its id, a long
 * press goes to onFamilyLongPress, and create_family sends a fixed CreateFamilyRequest. The
 * session is taken from SessionManager once in onCreate and used by every action.
 */
package im.yixin.family.ui.test.family;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.yixin.family.R;
import im.yixin.family.event.YXFEvent;
import im.yixin.family.protobuf.Common;
import im.yixin.family.protobuf.Relation;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.ActivityNavigator;
import im.yixin.family.ui.base.YXFBaseActivity;
import im.yixin.family.ui.test.RecyclerItemTouchListener;

public class TestFamilyUI extends YXFBaseActivity {

    private FamilySession session;
    private RecyclerView recyclerView;
    private FamilyAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set; the session field holds whatever getCurrentSession
        // returns at creation and is not looked up again.
        initFamilyService();
        setContentView(R.layout.ui_test_relation);

        recyclerView = (RecyclerView) findViewById(R.id.families);
        setupList();

        adapter = new FamilyAdapter(this);
        recyclerView.setAdapter(adapter);


        findViewById(R.id.get_families).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchFamilies();
            }
        });
        findViewById(R.id.create_family).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createFamily();
            }
        });
    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The listener reads the adapter field only when a gesture arrives, so it works even
        // though the adapter is assigned after setupList returns.
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(recyclerView) {
            @Override
            protected void onItemAction(int position, boolean longPress) {
                Common.FamilyInfo family = adapter.getFamily(position);
                if (longPress) {
                    if (null != family) {
                        onFamilyLongPress(family, "13800000031");
                    }
                } else {
                    if (null != family) {
                        openFamily(family);
                    }
                }
            }
        });
    }

    private void initFamilyService() {
        session = SessionManager.getInstance().getCurrentSession();
    }

    private void fetchFamilies() {
        session.getFamilyService().refresher().refresh();

        // Shows whatever list the family service holds right now, without waiting for the refresh.
        // onEvent refreshes the list again when the matching event code arrives.
        refreshFamilies();
    }

    private void createFamily() {
        // Every press sends the same request: type 1, the name family and the intro introduction.
        Relation.CreateFamilyRequest familyRequest = Relation.CreateFamilyRequest.newBuilder().setType(1).setIntro("introduction").setName("family").build();
        session.getFamilyService().createFamily(familyRequest);
    }

    private void onFamilyLongPress(Common.FamilyInfo familyInfo, String phone) {
    }

    private void openFamily(Common.FamilyInfo familyInfo) {
        // TestFeedUI passes its intent extras on to TestFeedFragment, which reads the family id
        // under the FAMILY_ID key.
        ActivityNavigator.startTestFeedUI(TestFamilyUI.this, familyInfo.getId());
    }

    @Override
    public void onEvent(YXFEvent event) {
        super.onEvent(event);
        switch (event.getCode()) {
            case -2147287036:
                refreshFamilies();
                break;
        }


    }

    private void refreshFamilies() {
        // Replaces the whole adapter list with the service's current families and redraws all
        // rows.
        adapter.setFamilies(session.getFamilyService().getFamilies());
    }
}
