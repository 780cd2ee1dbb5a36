/*
 * Holds the image URL that LoopViewPagerAdapter loads into each banner page with Picasso. Any
 * class that imports it refers to this class instead of java.lang.Character.
 */
package com.syvanex.busforpassengers.mode;

/*
广告轮播图实体类
 */
public class Character {

    private String imgurl;  //图片地址

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
