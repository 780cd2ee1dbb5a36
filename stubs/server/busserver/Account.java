/*
 * Part of the backend stand-in (see BusServer): accounts and the user's own pages — Extra/User/*,
 * Extra/Driver/get_ad_info and Personal/User/* for profile, protocol, share, feedback, messages, wallet.
 * There is no SMS gateway: a code is printed as "SMS code for <mobile>: <code>" and kept in smsCodes.
 */
package busserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Registers these routes on the server passed in, and they all read and change its shared maps. An
 * SMS code stays in smsCodes until a matching regist_submit or dochangepsw consumes it, so each
 * code works once, and a wrong code fails with 20. A new user's id is the user count plus one, so
 * the third user gets "3". Each password sign-in replaces the token with a fresh UUID without
 * dashes, and logout sets it to null.
 */
class Account {
    static void register(BusServer s) {
        // 注册验证码
        s.route("Extra/User/regist_sendsms", false, r -> {
            String uid = r.req("uid");
            if (s.users.containsKey(uid)) throw new BusServer.Fail(22, "该账号已存在");
            return sms(s, uid);
        });
        s.route("Extra/User/regist_submit", false, r -> {
            String uid = r.req("uid");
            if (s.users.containsKey(uid)) throw new BusServer.Fail(22, "该账号已存在");
            checkCode(s, uid, r.req("code"));
            Model.User u = new Model.User();
            u.id = String.valueOf(s.users.size() + 1);
            u.mobile = uid;
            u.psw = r.req("pwd");
            u.device = r.get("device");
            u.regtime = BusServer.now();
            s.users.put(uid, u);
            return "注册成功";
        });
        // 密码登录：每次登录发新的 token
        s.route("Extra/User/passwordsignin", false, r -> {
            Model.User u = user(s, r.req("uid"));
            if (!u.psw.equals(r.req("psw"))) throw new BusServer.Fail(1, "密码错误");
            u.token = UUID.randomUUID().toString().replace("-", "");
            u.device = r.get("device");
            u.lastlogintime = BusServer.now();
            return u.token;
        });
        s.route("Extra/User/changepswsms", false, r -> sms(s, user(s, r.req("uid")).mobile));
        s.route("Extra/User/dochangepsw", false, r -> {
            Model.User u = user(s, r.req("uid"));
            checkCode(s, u.mobile, r.req("code"));
            u.psw = r.req("psw");
            return "密码修改成功";
        });
        s.route("Extra/User/logout", false, r -> {
            user(s, r.req("uid")).token = null;
            return "已退出登录";
        });
        s.route("Personal/User/get_user_info", true, r -> r.u.info());
        s.route("Personal/User/put_user_info", true, r -> {
            if (r.get("nickname") != null) r.u.nickname = r.get("nickname");
            if (r.get("email") != null) r.u.email = r.get("email");
            return "修改成功";
        });
        // 头像：multipart 的 "file" 部分，存在内存里，按返回的路径提供下载
        s.route("Personal/User/put_user_head", true, r -> {
            byte[] img = r.files.get("file");
            if (img == null || img.length == 0) throw new BusServer.Fail(40, "上传信息错误");
            String path = "/Public/files/head/" + r.u.mobile + "_" + s.next() + ".png";
            s.uploads.put(path, img);
            r.u.headimage = path;
            return path;
        });
        s.route("Personal/User/get_protocol", false, r -> {
            try {
                return new String(Files.readAllBytes(s.filesDir.resolve(s.protocol.substring(1))), StandardCharsets.UTF_8);
            } catch (java.io.IOException e) {
                throw new BusServer.Fail(99, "暂无数据");
            }
        });
        s.route("Extra/Driver/get_ad_info", false, r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < s.ads.size(); i++) m.put("ad" + (i + 1), s.ads.get(i));
            return m;
        });
        s.route("Personal/User/put_share_info", false, r -> s.share);
        s.route("Personal/User/put_propose", true, r -> {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("userid", r.u.id);
            m.put("content", r.req("content"));
            m.put("time", BusServer.now());
            s.proposals.add(m);
            return "感谢您的反馈";
        });
        // 消息提醒：调用方只发 uid
        s.route("Personal/User/get_user_remind", false, r -> r.page(user(s, r.req("uid")).reminds));
        s.route("Personal/User/get_user_water", true, r -> r.page(r.u.water));
    }

    static Model.User user(BusServer s, String uid) throws BusServer.Fail {
        Model.User u = s.users.get(uid);
        if (u == null) throw new BusServer.Fail(30, "用户不存在");
        return u;
    }

    private static String sms(BusServer s, String mobile) {
        String code = BusServer.code(s.random, 6);
        s.smsCodes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return "验证码已发送";
    }

    private static void checkCode(BusServer s, String mobile, String code) throws BusServer.Fail {
        if (!code.equals(s.smsCodes.get(mobile))) throw new BusServer.Fail(20, "短信验证码错误");
        s.smsCodes.remove(mobile);
    }
}
