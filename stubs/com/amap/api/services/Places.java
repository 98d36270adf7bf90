/*
 * Stand-in for the Amap search SDK: the small table of places that the stand-in location client,
 * geocoder and POI search look up, with distance and keyword matching.
 */
package com.amap.api.services;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The places known to the stand-ins, in three cities.
 */
public final class Places {

    /**
     * id, name, address, district, city, city code, province, latitude, longitude, type.
     */
    private static final String[] ROWS = {
            "HZ001,西湖风景名胜区,龙井路1号,西湖区,杭州市,0571,浙江省,30.2460,120.1485,风景名胜",
            "HZ002,断桥残雪,北山街,西湖区,杭州市,0571,浙江省,30.2590,120.1520,风景名胜",
            "HZ003,湖滨银泰in77,延安路258号,上城区,杭州市,0571,浙江省,30.2575,120.1630,购物服务",
            "HZ004,湖滨路步行街,湖滨路,上城区,杭州市,0571,浙江省,30.2582,120.1622,购物服务",
            "HZ005,楼外楼,孤山路30号,西湖区,杭州市,0571,浙江省,30.2545,120.1430,餐饮服务",
            "HZ006,浙江大学玉泉校区,浙大路38号,西湖区,杭州市,0571,浙江省,30.2645,120.1240,科教文化服务",
            "HZ007,杭州东站,天城路1号,上城区,杭州市,0571,浙江省,30.2906,120.2127,交通设施服务",
            "HZ008,武林广场,武林广场1号,拱墅区,杭州市,0571,浙江省,30.2760,120.1640,地名地址信息",
            "BJ001,天安门广场,东长安街,东城区,北京市,010,北京市,39.9055,116.3976,风景名胜",
            "BJ002,故宫博物院,景山前街4号,东城区,北京市,010,北京市,39.9163,116.3972,风景名胜",
            "BJ003,王府井百货大楼,王府井大街255号,东城区,北京市,010,北京市,39.9145,116.4107,购物服务",
            "BJ004,北京饭店,东长安街33号,东城区,北京市,010,北京市,39.9087,116.4105,住宿服务",
            "BJ005,全聚德前门店,前门大街30号,东城区,北京市,010,北京市,39.8990,116.3980,餐饮服务",
            "BJ006,北京南站,车站路12号,丰台区,北京市,010,北京市,39.8652,116.3786,交通设施服务",
            "BJ007,清华大学,双清路30号,海淀区,北京市,010,北京市,40.0000,116.3264,科教文化服务",
            "BJ008,颐和园,新建宫门路19号,海淀区,北京市,010,北京市,39.9999,116.2755,风景名胜",
            "SH001,外滩,中山东一路,黄浦区,上海市,021,上海市,31.2400,121.4900,风景名胜",
            "SH002,和平饭店,南京东路20号,黄浦区,上海市,021,上海市,31.2405,121.4870,住宿服务",
            "SH003,南京路步行街,南京东路,黄浦区,上海市,021,上海市,31.2355,121.4786,购物服务",
            "SH004,豫园,福佑路168号,黄浦区,上海市,021,上海市,31.2272,121.4921,风景名胜",
            "SH005,上海博物馆,人民大道201号,黄浦区,上海市,021,上海市,31.2284,121.4755,科教文化服务",
            "SH006,东方明珠广播电视塔,世纪大道1号,浦东新区,上海市,021,上海市,31.2397,121.4998,风景名胜",
            "SH007,复旦大学邯郸校区,邯郸路220号,杨浦区,上海市,021,上海市,31.2977,121.5035,科教文化服务",
            "SH008,上海虹桥站,申贵路1500号,闵行区,上海市,021,上海市,31.1945,121.3200,交通设施服务",
    };

    private Places() {
    }

    /**
     * One place of the table.
     */
    public static final class Place {
        public final PoiItem item;
        public final String cityCode;
        public final String type;

        Place(String[] f) {
            item = new PoiItem(f[0], new LatLonPoint(Double.parseDouble(f[7]), Double.parseDouble(f[8])),
                    f[1], f[2], f[3], f[4], f[6]);
            cityCode = f[5];
            type = f[9];
        }

        /**
         * Distance in metres from the given point.
         */
        public double distanceTo(double lat, double lon) {
            return distance(lat, lon, item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude());
        }

        /**
         * The full address: province (unless it is the city), city, district and street address.
         */
        public String formatAddress() {
            return (item.getProvinceName().equals(item.getCityName()) ? "" : item.getProvinceName())
                    + item.getCityName() + item.getAdName() + item.getSnippet();
        }
    }

    private static final List<Place> ALL = new ArrayList<>();

    static {
        for (String row : ROWS) {
            ALL.add(new Place(row.split(",")));
        }
    }

    /**
     * Every place, in table order.
     */
    public static List<Place> all() {
        return new ArrayList<>(ALL);
    }

    /**
     * The places within radius metres of the point, nearest first.
     */
    public static List<Place> near(final double lat, final double lon, double radius) {
        List<Place> out = new ArrayList<>();
        for (Place p : ALL) {
            if (p.distanceTo(lat, lon) <= radius) {
                out.add(p);
            }
        }
        sortByDistance(out, lat, lon);
        return out;
    }

    /**
     * Sorts places by distance from the point, nearest first.
     */
    public static void sortByDistance(List<Place> places, final double lat, final double lon) {
        Collections.sort(places, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(a.distanceTo(lat, lon), b.distanceTo(lat, lon));
            }
        });
    }

    /**
     * Great-circle (haversine) distance in metres.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
