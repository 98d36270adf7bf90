/*
 * Carries a ReadState value under a key and a fixed code; its single constructor has no Throwable
 * form.
 */
package im.yixin.family.proto.service.event.feed;

import im.yixin.family.proto.service.ReadState;

public class FeedPlaceEvent extends FeedBaseEvent {
    private final ReadState place;

    public FeedPlaceEvent(String key, ReadState place) {
        super(-2147418104, key);
        this.place = place;
    }

	public final ReadState getPlace() {
		return place;
	}

}
