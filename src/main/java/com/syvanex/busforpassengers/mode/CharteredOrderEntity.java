/*
 * Holds one chartered-trip request as plain text fields: start and end points with names and
 * coordinates, outbound and return dates, seat limit, mileage, price, order type and flag, and the
 * ids tied to it. Each field is a String with a getter and setter that store and return the value
 * as given, with no parsing, checks or defaults. A field read before it is set returns null, and
 * numbers and dates reach callers as text that they must convert themselves.
 */
package com.syvanex.busforpassengers.mode;

/*
包车需求实体类
 */
public class CharteredOrderEntity {


    /**
     * Dates are kept exactly as supplied; nothing here checks their format or that the return date
     * falls on or after taskdate.
     */
    private String backdate;  //返程日期
    private String endpoint_lat; //终点lat
    private String endpoint_lng; //终点lng
    private String endpoint_name; //终点名称

    /**
     * The id is a String as well, so two orders match by equals, not by ==.
     */
    private String id;

    private String maxseat; //最多人数
    private String miles; //里程
    private String nickname;

    private String orderflag; //订单标记
    /**
     * Price is text, so "33" and "33.00" are unequal strings though they parse to the same number;
     * compare or add prices only after parsing.
     */
    private String price; //价格

    private String startpoint_lat;  //起点lat
    private String startpoint_lng; //起点lng
    private String startpoint_name; //起点名称

    private String taskdate; //出发日期
    private String type; //订单类型

    private String userid;

    public String getBackdate() {
        return backdate;
    }

    public void setBackdate(String backdate) {
        this.backdate = backdate;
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

    public String getEndpoint_name() {
        return endpoint_name;
    }

    public void setEndpoint_name(String endpoint_name) {
        this.endpoint_name = endpoint_name;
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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOrderflag() {
        return orderflag;
    }

    public void setOrderflag(String orderflag) {
        this.orderflag = orderflag;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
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

    public String getTaskdate() {
        return taskdate;
    }

    public void setTaskdate(String taskdate) {
        this.taskdate = taskdate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
