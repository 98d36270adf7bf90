/*
 * Carries one FeedBundle under a key and a fixed code; the Throwable constructor leaves bundle
 * unset, so getBundle returns null.
 */
package im.yixin.family.proto.service.event.feed;

import im.yixin.family.proto.service.bundle.FeedBundle;

public class FeedBundleEvent  extends FeedBaseEvent  {
    private FeedBundle bundle;

    public FeedBundleEvent(String key, FeedBundle bundle) {
        super(-2147418106, key);
        this.bundle = bundle;
    }

    public FeedBundleEvent(String key, Throwable cause) {
        super(-2147418106, key, cause);
    }

    public FeedBundle getBundle(){
        return bundle;
    }

}
