/*
 * Holds one user's profile and account data as plain String fields with getters and setters. Every
 * value, including the numeric ones, is text that stays null until it is set.
 */
package com.syvanex.busforpassengers.mode;

/*
用户信息实体类
 */
public class UsersInfo {

    private String id;  //用户id
    private String mobile;  //手机号
    /**
     * The device string is stored as given; this class never compares it with anything.
     */
    private String device;  //设备号
    private String status;  //状态
    private String nickname;  //昵称
    private String sex;  //性别
    private String qq;  //QQ
    private String email;  //邮箱
    private String birthday;  //生日
    private String headimage;  //头像
    private String selfintroduce;  //个人简介
    /**
     * reg_datetime, lastlogintime and lastgpstime are kept as text with no date parsing, so
     * comparing or formatting them is up to the caller.
     */
    private String reg_datetime;  //注册时间
    private String lastlogintime;  //最后登录时间
    private String lastgpstime;  //最后定位时间
    /**
     * Coordinates are text. To place them on a map they must be parsed to double, as
     * PassengersMapActivity does with Double.valueOf for another entity's lastlat and lastlng.
     */
    private String lastlat;  //最后纬度
    private String lastlng;  //最后经度
    /**
     * The push flag is kept as text; nothing in this class turns it into a boolean.
     */
    private String pushflag;  //推送标志
    private String payaccount;  //支付帐号
    /**
     * star and star1 are separate fields, and both are kept as text.
     */
    private String star;  //星级
    private String star1;  //会员类型
    /**
     * coin and coinplus are separate text values. Any total of the two must be computed by the
     * caller after parsing.
     */
    private String coin;  //积分
    private String coinplus;  //赠送积分
    /**
     * The group id and group name are set independently; nothing in this class keeps them matched.
     */
    private String belong2groupid;  //所属组id
    private String belong2groupname;  //所属组名称
    /**
     * A counter kept as text. To increment it, the caller must parse it, add to it and set it
     * back.
     */
    private String apiinvokecount;  //接口调用次数

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public String getSelfintroduce() {
        return selfintroduce;
    }

    public void setSelfintroduce(String selfintroduce) {
        this.selfintroduce = selfintroduce;
    }

    public String getReg_datetime() {
        return reg_datetime;
    }

    public void setReg_datetime(String reg_datetime) {
        this.reg_datetime = reg_datetime;
    }

    public String getLastlogintime() {
        return lastlogintime;
    }

    public void setLastlogintime(String lastlogintime) {
        this.lastlogintime = lastlogintime;
    }

    public String getLastgpstime() {
        return lastgpstime;
    }

    public void setLastgpstime(String lastgpstime) {
        this.lastgpstime = lastgpstime;
    }

    public String getLastlat() {
        return lastlat;
    }

    public void setLastlat(String lastlat) {
        this.lastlat = lastlat;
    }

    public String getLastlng() {
        return lastlng;
    }

    public void setLastlng(String lastlng) {
        this.lastlng = lastlng;
    }

    public String getPushflag() {
        return pushflag;
    }

    public void setPushflag(String pushflag) {
        this.pushflag = pushflag;
    }

    public String getPayaccount() {
        return payaccount;
    }

    public void setPayaccount(String payaccount) {
        this.payaccount = payaccount;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getStar1() {
        return star1;
    }

    public void setStar1(String star1) {
        this.star1 = star1;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getCoinplus() {
        return coinplus;
    }

    public void setCoinplus(String coinplus) {
        this.coinplus = coinplus;
    }

    public String getBelong2groupid() {
        return belong2groupid;
    }

    public void setBelong2groupid(String belong2groupid) {
        this.belong2groupid = belong2groupid;
    }

    public String getBelong2groupname() {
        return belong2groupname;
    }

    public void setBelong2groupname(String belong2groupname) {
        this.belong2groupname = belong2groupname;
    }

    public String getApiinvokecount() {
        return apiinvokecount;
    }

    public void setApiinvokecount(String apiinvokecount) {
        this.apiinvokecount = apiinvokecount;
    }
}
