/*
 * Holds one custom route request: named start and end points with coordinates, departure time,
 * price, an id and a flag. Every field is a String behind a getter and setter that pass the value
 * through unchanged. Nothing is validated, and unset fields read as null.
 */
package com.syvanex.busforpassengers.mode;

/*
  我的定制需求实体类
 */
public class MyCustomNeedEntity {

    private String endpoint_lat;  //终点lat
    private String endpoint_lng; //终点lng
    private String endpoint_name; //终点名

    /**
     * flag has no comment or check here; whatever string is set is returned as is.
     */
    private String flag;

    private String id;

    /**
     * Price is stored as text, so arithmetic or ordering needs a parse first; as strings, "25"
     * sorts after "100".
     */
    private String price; //价格

    private String startpoint_lat; //起点lat
    private String startpoint_lng; //起点lng
    private String startpoint_name;  //起点名

    /**
     * starttime is free text, and no time format is enforced.
     */
    private String starttime; //出发时间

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

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }
}
