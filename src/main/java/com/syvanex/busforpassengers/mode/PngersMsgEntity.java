package com.syvanex.busforpassengers.mode;

/*
消息类型实体类
 */
public class PngersMsgEntity {

}
