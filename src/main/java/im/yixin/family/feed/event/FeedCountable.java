/*
 * Lets dispatch stamp a family's job counts onto an event before firing it.
 */
package im.yixin.family.feed.event;

public interface FeedCountable {
    void updateCounts(int pending, int success, int failed, int deferred);

    String getFamilyId();
}
