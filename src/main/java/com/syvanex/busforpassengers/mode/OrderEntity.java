/*
 * Carries one ride order, along with its assigned driver and vehicle, as plain String fields with
 * getters and setters and no logic of its own. Each field stays null until it is set.
 */
package com.syvanex.busforpassengers.mode;

/*
订单实体类
 */
public class OrderEntity {

    private String orderno;  //订单号
    private String type;  //线路类型
    /**
     * The order status has no meaning inside this class; callers decide what each value stands
     * for.
     */
    private String flag;  //订单状态
    /**
     * The amount is text, so sums or comparisons need parsing first. No currency or decimal format
     * is enforced here.
     */
    private String paymoney;  //支付金额
    private String startpoint_name;  //上车点名称
    private String endpoint_name;  //下车点名称
    /**
     * takeday, endtime and ordertime are kept as the text they were set with. No date type or
     * format check is applied.
     */
    private String takeday;  //乘车日期
    private String endtime;  //结束时间
    private String ordertime;  //下单时间
    private String password;  //车票验证码
    /**
     * The driver fields and vehicle fields are separate strings. Nothing in this class keeps them
     * consistent with each other or with vehicleid.
     */
    private String driverid;  //司机id
    private String drivername;  //司机姓名
    private String drivermobile;  //司机电话
    private String vehicleid;  //车辆id
    private String vehicle_no_code;  //车牌号
    private String vehicle_no_col;  //车牌颜色
    private String photourl;  //司机头像
    private String sex;  //司机性别
    private String taskname;  //任务名称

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

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getPaymoney() {
        return paymoney;
    }

    public void setPaymoney(String paymoney) {
        this.paymoney = paymoney;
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

    public String getTakeday() {
        return takeday;
    }

    public void setTakeday(String takeday) {
        this.takeday = takeday;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getOrdertime() {
        return ordertime;
    }

    public void setOrdertime(String ordertime) {
        this.ordertime = ordertime;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDriverid() {
        return driverid;
    }

    public void setDriverid(String driverid) {
        this.driverid = driverid;
    }

    public String getDrivername() {
        return drivername;
    }

    public void setDrivername(String drivername) {
        this.drivername = drivername;
    }

    public String getDrivermobile() {
        return drivermobile;
    }

    public void setDrivermobile(String drivermobile) {
        this.drivermobile = drivermobile;
    }

    public String getVehicleid() {
        return vehicleid;
    }

    public void setVehicleid(String vehicleid) {
        this.vehicleid = vehicleid;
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

    public String getPhotourl() {
        return photourl;
    }

    public void setPhotourl(String photourl) {
        this.photourl = photourl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTaskname() {
        return taskname;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }
}
