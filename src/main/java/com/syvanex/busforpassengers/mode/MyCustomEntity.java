/*
 * Holds one custom-trip request as four plain String fields with matching getters and setters.
 * Each field stays null until it is set and is stored without checks.
 */
package com.syvanex.busforpassengers.mode;

/*
我的定制需求实体类
 */
public class MyCustomEntity {

    private String startpoint_name;  //起点名称
    private String endpoint_name;  //终点名称
    private String starttime;  //出发时间
    /**
     * The status has no meaning inside this class; callers decide what each value stands for.
     */
    private String flag;  //状态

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

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
