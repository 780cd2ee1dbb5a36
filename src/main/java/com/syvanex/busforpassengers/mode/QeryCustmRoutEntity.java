/*
 * Describes one custom route as plain String fields with getters and setters. Values are stored as
 * set, with nothing parsed or checked.
 */
package com.syvanex.busforpassengers.mode;

/*
定制线路实体类
 */
public class QeryCustmRoutEntity {

    private String id;  //线路id
    /**
     * Departure and arrival times are text with no format enforced, so the caller must parse them
     * to order them or compute a duration.
     */
    private String starttime;  //出发时间
    private String arrivetime;  //到达时间
    private String startpoint_name;  //起点名称
    private String endpoint_name;  //终点名称
    /**
     * Price, seat limit and recruited count are all text. A check such as whether zhaomucount has
     * reached maxseat needs both values parsed to numbers first.
     */
    private String price;  //价格
    private String maxseat;  //最多人数
    private String zhaomucount;  //招募人数
    /**
     * The seven weekday fields are independent strings. This class gives their values no meaning,
     * so the caller decides how each one is read.
     */
    private String w1;  //周一
    private String w2;  //周二
    private String w3;  //周三
    private String w4;  //周四
    private String w5;  //周五
    private String w6;  //周六
    private String w7;  //周日

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getArrivetime() {
        return arrivetime;
    }

    public void setArrivetime(String arrivetime) {
        this.arrivetime = arrivetime;
    }

    public String getStartpoint_name() {
        return startpoint_name;
    }

    public void setStartpoint_name(String startpoint_name) {
        this.startpoint_name = startpoint_name;
    }

    public String getEndpoint_name() {
        return endpoint_name;
    }

    public void setEndpoint_name(String endpoint_name) {
        this.endpoint_name = endpoint_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMaxseat() {
        return maxseat;
    }

    public void setMaxseat(String maxseat) {
        this.maxseat = maxseat;
    }

    public String getZhaomucount() {
        return zhaomucount;
    }

    public void setZhaomucount(String zhaomucount) {
        this.zhaomucount = zhaomucount;
    }

    public String getW1() {
        return w1;
    }

    public void setW1(String w1) {
        this.w1 = w1;
    }

    public String getW2() {
        return w2;
    }

    public void setW2(String w2) {
        this.w2 = w2;
    }

    public String getW3() {
        return w3;
    }

    public void setW3(String w3) {
        this.w3 = w3;
    }

    public String getW4() {
        return w4;
    }

    public void setW4(String w4) {
        this.w4 = w4;
    }

    public String getW5() {
        return w5;
    }

    public void setW5(String w5) {
        this.w5 = w5;
    }

    public String getW6() {
        return w6;
    }

    public void setW6(String w6) {
        this.w6 = w6;
    }

    public String getW7() {
        return w7;
    }

    public void setW7(String w7) {
        this.w7 = w7;
    }
}
