/*
 * Holds one balance record as plain String fields. The amount and the kind code are text, so
 * callers must parse them or compare them as strings.
 */
package com.syvanex.busforpassengers.mode;

/*
消费记录实体类
 */
public class PayRecordEntity {

    private String time;  //时间
    private String money;  //金额
    private String type;  //类型 1消费 2退款 3充值

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
