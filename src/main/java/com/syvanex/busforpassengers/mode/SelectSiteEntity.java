/*
 * Holds one route offered for site selection, with up to three boarding points, each with its own
 * latitude, longitude, name and time, plus one alighting point with its own time. It also carries
 * route-level times, start period, seat limits, mileage, price, route name, id and count, along
 * with a join time and a remark, but no status flag. Every field is a String set and read through
 * plain accessors, so values keep the text form shown in the sample block. Nothing is parsed,
 * checked or defaulted, and unset fields read as null.
 */
package com.syvanex.busforpassengers.mode;

/*
选择站点实体类
 */
public class SelectSiteEntity {

    /**
     *  "endpoint_lat":"23.31701", 终点lat
     "endpoint_lng":"113.44471", 终点lng
     "endpoint_name":"陈家大屋陈家桥", 终点名称
     "endpoint_time":"09:55", 终点时间
     "endtime":"10:55:00",  结束时间
     "id":"49", id
     "jointime":"2017-07-14 00:00:00", 加入时间
     "maxseat":"17",   最多人数
     "miles":"33",   里程
     "minseat":"15",  最小人数
     "price":"27",   价格
     "remark":"备注", 备注
     "routename":"石牌东 至 陈家大屋陈家桥 单程",
     "startperiod":"10:25:00---10:55:00",
     "startpoint1_lat":"23.199", 上车点1 lat
     "startpoint1_lng":"113.39", 上车点1 lng
     "startpoint1_name":"陈家大屋陈家桥", 上车点1 名称
     "startpoint1_time":"09:25",   上车点1 时间
     "startpoint2_lat":"23.1991", 上车点2 lat
     "startpoint2_lng":"113.3991", 上车点2 lng
     "startpoint2_name":"石", 上车点2 名称
     "startpoint2_time":"09:27",  上车点2 时间
     "startpoint3_lat":"", 上车点3 lat
     "startpoint3_lng":"", 上车点3 lng
     "startpoint3_name":"", 上车点3 名称
     "startpoint3_time":"",  上车点3 时间
     "starttime":"09:25:00",   开始时间
     "zhaomucount":"1"   招募人数
     */

    private String endpoint_lat;

    /**
     * Endpoint coordinates are text such as "113.44471"; parse them before computing distances or
     * placing markers.
     */
    private String endpoint_lng;

    private String endpoint_name;

    /**
     * endpoint_time holds hours and minutes ("09:55") while endtime carries seconds ("10:55:00"),
     * so the two cannot be compared as strings without normalising one of them.
     */
    private String endpoint_time;

    private String endtime;

    private String id;

    /**
     * In the sample, jointime holds a full date and time with seconds in one string; it is not
     * converted to a date type here.
     */
    private String jointime;

    /**
     * Nothing ensures minseat stays at or below maxseat, and comparing them as strings misleads
     * once digit counts differ: "9" sorts after "17".
     */
    private String maxseat;

    private String miles;

    private String minseat;

    private String price;

    private String remark;

    private String routename;

    /**
     * startperiod keeps both ends in one string, e.g. "10:25:00---10:55:00"; its end matches
     * endtime in the sample, but nothing here keeps them in step.
     */
    private String startperiod;

    /**
     * Boarding points are three fixed groups of four fields, not a list. Adding a fourth point
     * means new fields and accessors, and code that walks the points must name each group.
     */
    private String startpoint1_lat;

    private String startpoint1_lng;

    private String startpoint1_name;

    /**
     * Each boarding point has its own time in hours and minutes. In the sample, point 1 is "09:25"
     * and point 2 is "09:27", two minutes later, but no ordering is enforced.
     */
    private String startpoint1_time;

    private String startpoint2_lat;

    private String startpoint2_lng;

    private String startpoint2_name;

    private String startpoint2_time;

    /**
     * An unused slot is not marked null here; in the sample block, slot 3 holds empty strings for
     * all four values, so a presence test must cover empty text as well as null.
     */
    private String startpoint3_lat;

    private String startpoint3_lng;

    private String startpoint3_name;

    private String startpoint3_time;

    /**
     * In the sample, starttime "09:25:00" equals point 1's "09:25" plus seconds, yet the two are
     * separate fields that are never kept in step.
     */
    private String starttime;

    private String zhaomucount;

    public String getEndpoint_lat() {
        return endpoint_lat;
    }

    public void setEndpoint_lat(String endpoint_lat) {
        this.endpoint_lat = endpoint_lat;
    }

    public String getEndpoint_lng() {
        return endpoint_lng;
    }

    public void setEndpoint_lng(String endpoint_lng) {
        this.endpoint_lng = endpoint_lng;
    }

    public String getEndpoint_name() {
        return endpoint_name;
    }

    public void setEndpoint_name(String endpoint_name) {
        this.endpoint_name = endpoint_name;
    }

    public String getEndpoint_time() {
        return endpoint_time;
    }

    public void setEndpoint_time(String endpoint_time) {
        this.endpoint_time = endpoint_time;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJointime() {
        return jointime;
    }

    public void setJointime(String jointime) {
        this.jointime = jointime;
    }

    public String getMaxseat() {
        return maxseat;
    }

    public void setMaxseat(String maxseat) {
        this.maxseat = maxseat;
    }

    public String getMiles() {
        return miles;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }

    public String getMinseat() {
        return minseat;
    }

    public void setMinseat(String minseat) {
        this.minseat = minseat;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRoutename() {
        return routename;
    }

    public void setRoutename(String routename) {
        this.routename = routename;
    }

    public String getStartperiod() {
        return startperiod;
    }

    public void setStartperiod(String startperiod) {
        this.startperiod = startperiod;
    }

    public String getStartpoint1_lat() {
        return startpoint1_lat;
    }

    public void setStartpoint1_lat(String startpoint1_lat) {
        this.startpoint1_lat = startpoint1_lat;
    }

    public String getStartpoint1_lng() {
        return startpoint1_lng;
    }

    public void setStartpoint1_lng(String startpoint1_lng) {
        this.startpoint1_lng = startpoint1_lng;
    }

    public String getStartpoint1_name() {
        return startpoint1_name;
    }

    public void setStartpoint1_name(String startpoint1_name) {
        this.startpoint1_name = startpoint1_name;
    }

    public String getStartpoint1_time() {
        return startpoint1_time;
    }

    public void setStartpoint1_time(String startpoint1_time) {
        this.startpoint1_time = startpoint1_time;
    }

    public String getStartpoint2_lat() {
        return startpoint2_lat;
    }

    public void setStartpoint2_lat(String startpoint2_lat) {
        this.startpoint2_lat = startpoint2_lat;
    }

    public String getStartpoint2_lng() {
        return startpoint2_lng;
    }

    public void setStartpoint2_lng(String startpoint2_lng) {
        this.startpoint2_lng = startpoint2_lng;
    }

    public String getStartpoint2_name() {
        return startpoint2_name;
    }

    public void setStartpoint2_name(String startpoint2_name) {
        this.startpoint2_name = startpoint2_name;
    }

    public String getStartpoint2_time() {
        return startpoint2_time;
    }

    public void setStartpoint2_time(String startpoint2_time) {
        this.startpoint2_time = startpoint2_time;
    }

    public String getStartpoint3_lat() {
        return startpoint3_lat;
    }

    public void setStartpoint3_lat(String startpoint3_lat) {
        this.startpoint3_lat = startpoint3_lat;
    }

    public String getStartpoint3_lng() {
        return startpoint3_lng;
    }

    public void setStartpoint3_lng(String startpoint3_lng) {
        this.startpoint3_lng = startpoint3_lng;
    }

    public String getStartpoint3_name() {
        return startpoint3_name;
    }

    public void setStartpoint3_name(String startpoint3_name) {
        this.startpoint3_name = startpoint3_name;
    }

    public String getStartpoint3_time() {
        return startpoint3_time;
    }

    public void setStartpoint3_time(String startpoint3_time) {
        this.startpoint3_time = startpoint3_time;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getZhaomucount() {
        return zhaomucount;
    }

    public void setZhaomucount(String zhaomucount) {
        this.zhaomucount = zhaomucount;
    }
}
