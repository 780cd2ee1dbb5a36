package com.syvanex.busforpassengers.util;

import java.util.regex.Pattern;

/**
 * 输入与返回值校验
 */
public class Validator {
    // 整数，可带符号（请求失败时返回 "-1" 等）
    private static final String REGEX_INTEGER = "^[-+]?\\d+$";
    // 小数
    private static final String REGEX_FLOAT = "^[-+]?\\d+(\\.\\d+)?$";
    // 密码：6到16位数字或字母
    private static final String REGEX_PASSWORD = "^[a-zA-Z0-9]{6,16}$";
    // 邮箱
    private static final String REGEX_EMAIL = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";

    public static boolean isInteger(String s) {
        return Pattern.matches(REGEX_INTEGER, s);
    }

    public static boolean isFloat(String s) {
        return Pattern.matches(REGEX_FLOAT, s);
    }

    public static boolean isPassword(String s) {
        return Pattern.matches(REGEX_PASSWORD, s);
    }

    public static boolean isEmail(String s) {
        return Pattern.matches(REGEX_EMAIL, s);
    }
}
