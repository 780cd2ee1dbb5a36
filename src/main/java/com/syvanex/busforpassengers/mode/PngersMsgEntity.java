/*
 * Read-only message record of content and time; with no setters or constructor, both getters
 * return null unless the fields are filled reflectively.
 */
package com.syvanex.busforpassengers.mode;

/*
消息类型实体类
 */
public class PngersMsgEntity {

    private String content;  //消息内容
    private String time;  //时间

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
