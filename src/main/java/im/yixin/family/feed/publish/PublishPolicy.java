/*
 * A FeedRequirementItem whose check can be switched off. If bypassCheck is set, or a current
 * preference store exists and its isOnlyWifiUpload is false, the requirement is always satisfied;
 * otherwise the base class decides.
 */
package im.yixin.family.feed.publish;

import android.content.Context;

import im.yixin.family.cache.db.PreferenceDatabase;
import im.yixin.family.network.FeedRequirementItem;

public class PublishPolicy extends FeedRequirementItem {
    /**
     * Being transient, this flag falls back to false after the policy is deserialized.
     */
    private transient boolean bypassCheck = false;

    public PublishPolicy(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean isSatisfied() {
        if (!bypassCheck) {
            PreferenceDatabase database = PreferenceDatabase.getCurrent();
            // the base check only applies when no store exists or the store enables it
            if (database == null || database.getCommStore().isOnlyWifiUpload()) {
                return super.isSatisfied();
            }
            return true;
        } else {
            return true;
        }
    }

    public void setBypassCheck(boolean bypassCheck) {
        this.bypassCheck = bypassCheck;
    }
}
