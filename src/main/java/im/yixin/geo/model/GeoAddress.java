package im.yixin.geo.model;

import java.io.Serializable;

/**
 * 地址信息 定位或逆地址解析的结果
 */
public class GeoAddress implements Serializable {

    /**
     * 地址文本
     */
    public String text;
    /**
     * 省份
     */
    public String province;
    /**
     * 城市
     */
    public String city;
    /**
     * 城市编码
     */
    public String cityCode;
    /**
     * 区县
     */
    public String district;
    /**
     * 街道
     */
    public String street;
    /**
     * 门牌号
     */
    public String streetNumber;
    /**
     * 国家
     */
    public String country;
    /**
     * 国家编码
     */
    public String countryCode;
    /**
     * 地物名称
     */
    public String featureName;
    /**
     * poi点名称
     */
    public String poiTitle;
    /**
     * poi点信息, 可能为null
     */
    public PoiInfo poi;
}
