package im.yixin.family.proto.service.event.misc;

import im.yixin.family.proto.service.request.ErrorEvent;
import im.yixin.family.protobuf.Common;

import java.util.List;

public class BannerEvent extends ErrorEvent {
    private String tag;
    private List<Common.BannerObject> banners;

    public BannerEvent(String tag, List<Common.BannerObject> banners) {
        super(-2147090431);
        this.tag = tag;
        this.banners = banners;
    }

    /**
     * The tag is kept on failure so it can still be matched, while banners stays null.
     */
    public BannerEvent(String tag, Throwable cause) {
        super(-2147090431, cause);
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public List<Common.BannerObject> getBanners() {
        return banners;
    }
}
