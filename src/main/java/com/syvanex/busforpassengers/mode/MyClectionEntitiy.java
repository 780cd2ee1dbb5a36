package com.syvanex.busforpassengers.mode;

/*
我的收藏实体类
 */
public class MyClectionEntitiy {

}
