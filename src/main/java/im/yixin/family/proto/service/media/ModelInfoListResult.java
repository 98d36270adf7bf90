/*
 * Result event for a list of Richmedia model infos; success and failure use one code.
 */
package im.yixin.family.proto.service.media;

import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.Richmedia;

import java.util.List;

public class ModelInfoListResult extends ErrorEvent {
    private List<Richmedia.ModelInfo> models;

    public ModelInfoListResult(List<Richmedia.ModelInfo> models) {
        super(-2146959359);
        this.models = models;
    }

    /**
     * models is left null here, and getModels returns it as is.
     */
    public ModelInfoListResult(Throwable cause) {
        super(-2146959359, cause);
    }

    public List<Richmedia.ModelInfo> getModels() {
        return models;
    }
}
