/*
 * Receives an incoming view Intent and finishes itself at once. A logged-out user is sent to the
 * welcome screen and the URI is not routed. For a logged-in user, the Intent's data string and
 * action go to LocalActionRouter together with the current account id.
 */
package im.yixin.family.ui.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import im.yixin.family.push.LocalActionRouter;
import im.yixin.family.session.FamilySession;
import im.yixin.family.session.SessionManager;
import im.yixin.family.ui.base.YXFBaseActivity;

public class UriLauncher extends YXFBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!SessionManager.getInstance().isLoggedIn()) {
            WelcomeActivity.start(this);
        } else {
            routeIncomingUri();
        }

        // finish runs in both branches, so this activity is never left on screen.
        finish();
    }

    private void routeIncomingUri() {
        Intent intent = getIntent();
        if (intent != null) {
            String viewUri = intent.getDataString();
            // A missing Intent or empty data does nothing.
            if (!TextUtils.isEmpty(viewUri)) {
                FamilySession session = SessionManager.getInstance().getCurrentSession();
                // A null session passes a null account id to the router.
                String accountId = session != null ? session.getAccountId() : null;
                LocalActionRouter.handleViewAction(this, accountId, intent.getAction(), viewUri);
            }
        }
    }
}
