/*
 * Carries one rating record for a driver as plain String fields with getters and setters. Values
 * are stored exactly as given, with no parsing, range checks or trimming.
 */
package com.syvanex.busforpassengers.mode;

/*
评价实体类
 */
public class EvaluationEntity {

    /**
     * Every field is a String and starts as null, so callers must handle missing values before
     * they display or convert any of them.
     */
    private String driverid;  //司机id
    private String content;  //评价内容
    private String orderno;  //订单号
    private String type;  //线路类型
    /**
     * The five scores and the total are kept as text, so any comparison or arithmetic needs
     * parsing first. Nothing in this class links total to a1 through a5.
     */
    private String a1;  //评分1
    private String a2;  //评分2
    private String a3;  //评分3
    private String a4;  //评分4
    private String a5;  //评分5
    private String total;  //总评分
    private String name;  //司机姓名
    /**
     * The head-icon address is kept as text; this class does not load or check it.
     */
    private String photourl_headicon;  //司机头像
    private String vehicle_no_code;  //车牌号
    private String vehicle_no_col;  //车牌颜色
    /**
     * The time is kept in whatever text form it was set with; no date parsing happens here.
     */
    private String jointime;  //评价时间

    public String getDriverid() {
        return driverid;
    }

    public void setDriverid(String driverid) {
        this.driverid = driverid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getA1() {
        return a1;
    }

    public void setA1(String a1) {
        this.a1 = a1;
    }

    public String getA2() {
        return a2;
    }

    public void setA2(String a2) {
        this.a2 = a2;
    }

    public String getA3() {
        return a3;
    }

    public void setA3(String a3) {
        this.a3 = a3;
    }

    public String getA4() {
        return a4;
    }

    public void setA4(String a4) {
        this.a4 = a4;
    }

    public String getA5() {
        return a5;
    }

    public void setA5(String a5) {
        this.a5 = a5;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotourl_headicon() {
        return photourl_headicon;
    }

    public void setPhotourl_headicon(String photourl_headicon) {
        this.photourl_headicon = photourl_headicon;
    }

    public String getVehicle_no_code() {
        return vehicle_no_code;
    }

    public void setVehicle_no_code(String vehicle_no_code) {
        this.vehicle_no_code = vehicle_no_code;
    }

    public String getVehicle_no_col() {
        return vehicle_no_col;
    }

    public void setVehicle_no_col(String vehicle_no_col) {
        this.vehicle_no_col = vehicle_no_col;
    }

    public String getJointime() {
        return jointime;
    }

    public void setJointime(String jointime) {
        this.jointime = jointime;
    }
}
