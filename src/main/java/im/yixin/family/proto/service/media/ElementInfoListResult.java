/*
 * Result event for a list of Richmedia element infos, using one code for both success and failure.
 */
package im.yixin.family.proto.service.media;

import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.Richmedia;

import java.util.List;

public class ElementInfoListResult extends ErrorEvent {
    private List<Richmedia.ElementInfo> elements;

    public ElementInfoListResult(List<Richmedia.ElementInfo> elements) {
        super(-2146959358);
        this.elements = elements;
    }

    /**
     * elements stays null on this path, so getElements returns null.
     */
    public ElementInfoListResult(Throwable cause) {
        super(-2146959358, cause);
    }

    public List<Richmedia.ElementInfo> getElements() {
        return elements;
    }
}
