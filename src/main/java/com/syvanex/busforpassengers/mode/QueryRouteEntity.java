/*
 * Describes one bookable route returned by a route query: boarding and alighting points with names
 * and coordinates, start and end times, a start period, seat limits, mileage, price, a status
 * flag, the route name and a count field. All seventeen fields are Strings with plain getters and
 * setters. Each value keeps the text form shown in the field comments and is never parsed or
 * checked here.
 */
package com.syvanex.busforpassengers.mode;

/*
查询路线实体类
 */
public class QueryRouteEntity {


    private  String  endpoint_name;   //   下车点名称(092009)
    private  String  endpoint_lat;   //    下车点lat(23.169650)
    private  String  endpoint_lng;   //    下车点lng(113.456730)
    private  String  endtime;   //    结束时间(18:30:00)
    /**
     * flag is a free string; the sample value is "V", but this class gives it no meaning and does
     * not restrict other values.
     */
    private  String  flag;   //    状态(V)
    private  String  id;   //    id(592)
    /**
     * maxseat and minseat are independent strings, and nothing here keeps minseat at or below
     * maxseat. The samples "2" and "15" must be parsed before they are compared, since as strings
     * "2" sorts after "15".
     */
    private  String  maxseat;   //  maxseat    最多人数(15)
    private  String  miles;   //    里程(130)
    private  String  minseat;   //    最少人数(2)
    /**
     * The sample "33.00" keeps two decimals as text; convert it before any arithmetic.
     */
    private  String  price;   //    价格(33.00)
    private  String  routename;   //    线路名称(明翠金沙罗冲围 至 开发区近岗形象工程 往返)
    /**
     * startperiod holds both ends in one string, e.g. "13:35:00---14:05:00"; a caller needing
     * either time must split it on "---" itself.
     */
    private  String  startperiod;  //     时间段(13:35:00---14:05:00)
    private  String  startpoint_lat;  //     上车点lat(23.169650)
    private  String  startpoint_lng;  //     上车点lng(113.456730)
    private  String  startpoint_name;    //     上车点名称((092009)
    private  String  starttime;    //     开始时间(08:40:00)
    /**
     * zhaomucount has no comment or sample; it is stored and returned unchanged like the other
     * fields.
     */
    private  String  zhaomucount;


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
