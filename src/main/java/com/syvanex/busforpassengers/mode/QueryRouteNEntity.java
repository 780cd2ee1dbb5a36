/*
 * Holds one route record with the same seventeen String fields, under the same names, as
 * QueryRouteEntity. They are read and written through plain getters and setters that neither parse
 * nor check values. The field comments show flag "N" here and coordinates written as whole numbers
 * such as 22 and 113, where the other record shows six decimals. Because the text form of a field
 * can vary like this, callers should parse values rather than compare strings.
 */
package com.syvanex.busforpassengers.mode;

/*
   已定制需求实体类
 */
public class QueryRouteNEntity {

    private String endpoint_name;   //下车点名称(线路F位置)

    private String endpoint_lat;   //下车点lat(22)
    private String endpoint_lng;   //下车点lng(113)

    private String endtime;   //结束时间(20:01:00)

    /**
     * Status is plain text; this class neither limits it to "N" nor derives anything from it.
     */
    private String flag;   //状态(N)

    /**
     * id is text, so compare ids with equals.
     */
    private String id;   //线路ID

    /**
     * maxseat, minseat and zhaomucount are separate strings with no link enforced; nothing keeps
     * minseat at or below maxseat, or zhaomucount within that range.
     */
    private String maxseat;   //最多人数(19)
    private String miles;   //里程(28)
    private String minseat;   //最少人数(15)
    private String price;   //价格(25)
    private String routename;   //线路名称( 石牌东 至 陈家大屋陈家桥 往返)
    /**
     * Both ends of the period sit in one string, "17:15:00---17:45:00". starttime and endtime are
     * not derived from it and can differ from its ends, as the samples 09:25:00 and 20:01:00 show.
     */
    private String startperiod;     //时间段(17:15:00---17:45:00)

    private String startpoint_lat;     //上车点lat(23)
    private String startpoint_lng;     //上车点lng(113)
    private String startpoint_name;     //上车点名称(线路F位置)
    private String starttime;     //开始时间(09:25:00)
    private String zhaomucount;     //招募人数

    public String getEndpoint_name() {
        return endpoint_name;
    }

    public void setEndpoint_name(String endpoint_name) {
        this.endpoint_name = endpoint_name;
    }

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

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getStartpoint_lat() {
        return startpoint_lat;
    }

    public void setStartpoint_lat(String startpoint_lat) {
        this.startpoint_lat = startpoint_lat;
    }

    public String getStartpoint_lng() {
        return startpoint_lng;
    }

    public void setStartpoint_lng(String startpoint_lng) {
        this.startpoint_lng = startpoint_lng;
    }

    public String getStartpoint_name() {
        return startpoint_name;
    }

    public void setStartpoint_name(String startpoint_name) {
        this.startpoint_name = startpoint_name;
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
