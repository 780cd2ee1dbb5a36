/*
 * Holds up to three advertisement image strings as plain fields with getters and setters and no
 * checks. A slot that is never set stays null.
 */
package com.syvanex.busforpassengers.mode;

/*
广告实体类
 */
public class AdvEntity {

    private String ad1;  //广告图片1
    private String ad2;  //广告图片2
    private String ad3;  //广告图片3

    public String getAd1() {
        return ad1;
    }

    public void setAd1(String ad1) {
        this.ad1 = ad1;
    }

    public String getAd2() {
        return ad2;
    }

    public void setAd2(String ad2) {
        this.ad2 = ad2;
    }

    public String getAd3() {
        return ad3;
    }

    public void setAd3(String ad3) {
        this.ad3 = ad3;
    }
}
