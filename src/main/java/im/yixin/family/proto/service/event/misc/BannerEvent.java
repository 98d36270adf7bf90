package im.yixin.family.proto.service.event.misc;

import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.Common;

import java.util.List;

public class BannerEvent extends ErrorEvent {
    private String familyId;
    private List<Common.BannerObject> banners;

    public BannerEvent(String familyId, List<Common.BannerObject> banners) {
        super(-2147090431);
        this.familyId = familyId;
        this.banners = banners;
    }

    /**
     * The family id is kept on failure so it can still be matched, while banners stays null.
     */
    public BannerEvent(String familyId, Throwable cause) {
        super(-2147090431, cause);
        this.familyId = familyId;
    }

    public String getFamilyId() {
        return familyId;
    }

    public List<Common.BannerObject> getBanners() {
        return banners;
    }
}
