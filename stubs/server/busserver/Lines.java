/*
 * Part of the backend stand-in (see BusServer): commute lines (Constline/User/*) and custom lines
 * (Customline/User/*) — queries, stops, joining, applications (needs), seats of a day, ticket orders.
 * Commute lines run Monday to Friday; a custom line on the weekdays of its data-file mask.
 */
package busserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Lines {
    static void register(BusServer s) {
        // 线路查询：flag 2 已开通，1 未开通；type 1 全部，2 附近，3 起点→终点
        s.route("Constline/User/get_line", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Model.Line l : s.lines.values()) if (l.flag.equals(r.req("flag")) && l.matches(r)) out.add(l.json());
            return r.page(out);
        });
        s.route("Constline/User/get_line_detail", true, r -> line(s, false, r.req("rid")).detail());
        // 报名未开通的线路
        s.route("Constline/User/join", true, r -> {
            Model.Line l = line(s, false, r.req("rid"));
            if (!"1".equals(l.flag)) throw new BusServer.Fail(3, "该线路已开通，请直接购票");
            if (!l.joined.add(r.u.mobile)) throw new BusServer.Fail(3, "您已报名该线路");
            s.remind(r.u, "您已报名线路：" + l.routename() + "，开通后即可购票");
            return "报名成功，已报名" + l.joined.size() + "人";
        });
        s.route("Constline/User/put_needs", true, r -> {
            Map<String, String> m = need(s, r);
            m.put("startpoint_name", r.req("sname"));
            m.put("startpoint_lat", r.req("slat"));
            m.put("startpoint_lng", r.req("slng"));
            m.put("endpoint_name", r.req("ename"));
            m.put("endpoint_lat", r.req("elat"));
            m.put("endpoint_lng", r.req("elng"));
            m.put("price", r.get("price"));
            m.put("starttime", r.req("stime"));
            s.needs.add(0, m);
            return "申请已提交，请等待审核";
        });
        s.route("Constline/User/get_needs", true, r -> r.page(mine(s.needs, r.u)));
        s.route("Constline/User/get_task_detail", true, r -> task(s, line(s, false, r.req("rid")), r.date("date")));
        s.route("Constline/User/put_order", true, r -> order(s, r, line(s, false, r.req("rid")), r.req("pos")));
        // 定制班线：flag 2 已开通，6 招募中
        s.route("Customline/User/get_line_custom", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Model.Line l : s.customLines.values()) if (l.flag.equals(r.req("flag")) && l.matches(r)) out.add(l.json());
            return r.page(out);
        });
        s.route("Customline/User/put_custom_add", true, r -> {
            Model.Line l = line(s, true, r.req("lineid"));
            if (!"6".equals(l.flag)) throw new BusServer.Fail(3, "该线路不在招募中");
            if (!l.joined.add(r.u.mobile)) throw new BusServer.Fail(3, "您已加入该线路");
            s.remind(r.u, "您已加入定制班线：" + l.routename());
            return "加入成功，已招募" + l.joined.size() + "人";
        });
        s.route("Customline/User/put_line_custom_needs", true, r -> {
            Map<String, String> m = need(s, r);
            for (String k : new String[]{"startpoint_name", "startpoint_lat", "startpoint_lng", "endpoint_name",
                    "endpoint_lat", "endpoint_lng", "starttime"}) m.put(k, r.req(k));
            for (String k : new String[]{"nickname", "price", "backtime", "w1", "w2", "w3", "w4", "w5", "w6", "w7", "remark"}) {
                m.put(k, r.get(k));
            }
            s.customNeeds.add(0, m);
            return "申请成功";
        });
        s.route("Customline/User/get_line_custom_needs", true, r -> r.page(mine(s.customNeeds, r.u)));
        s.route("Customline/User/get_task_detail", true, r -> task(s, line(s, true, r.req("lineid")), r.date("plandate")));
        s.route("Customline/User/put_custom_order", true, r -> order(s, r, line(s, true, r.req("lineid")), r.req("takepos")));
        // 我的收藏：报名过的上下班线
        s.route("get_line_house", true, r -> {
            List<Object> out = new ArrayList<>();
            for (Model.Line l : s.lines.values()) if (l.joined.contains(r.u.mobile)) out.add(l.json());
            return r.page(out);
        });
    }

    static Model.Line line(BusServer s, boolean custom, String id) throws BusServer.Fail {
        Model.Line l = (custom ? s.customLines : s.lines).get(id);
        if (l == null) throw new BusServer.Fail(3, "线路不存在");
        return l;
    }

    /** A new application (flag 1 审核中) of the signed-in user. */
    private static Map<String, String> need(BusServer s, BusServer.Req r) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", s.next());
        m.put("userid", r.u.id);
        m.put("flag", "1");
        return m;
    }

    static List<Map<String, String>> mine(List<Map<String, String>> all, Model.User u) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> m : all) if (u.id.equals(m.get("userid"))) out.add(m);
        return out;
    }

    /** Seats left on a line for a day: none when it does not run that day. */
    static int restseat(BusServer s, Model.Line l, LocalDate day) {
        if (!l.runsOn(day)) return 0;
        int taken = 0;
        for (Model.Order o : s.orders) {
            if (o.lineid.equals(l.id) && o.type.equals(l.custom ? "2" : "1") && o.date.equals(day.toString())
                    && ("1".equals(o.flag) || "2".equals(o.flag))) taken++;
        }
        return Integer.parseInt(l.maxseat) - taken;
    }

    /** TaskDetailEnitity of the day's run. */
    private static Object task(BusServer s, Model.Line l, LocalDate day) throws BusServer.Fail {
        if (!"2".equals(l.flag)) throw new BusServer.Fail(3, "该线路未开通");
        Map<String, String> d = s.drivers.get(l.driverid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("driver_name", d.get("drivername"));
        m.put("vehicle_no_code", d.get("vehicle_no_code"));
        m.put("minseat", l.minseat);
        m.put("restseat", String.valueOf(restseat(s, l, day)));
        return m;
    }

    /** A ticket for one seat on the day asked, unpaid (flag 1); the order number is the reply. */
    private static Object order(BusServer s, BusServer.Req r, Model.Line l, String pos) throws BusServer.Fail {
        LocalDate day = r.date("date");
        if (!"2".equals(l.flag)) throw new BusServer.Fail(3, "该线路未开通");
        if (day.isBefore(LocalDate.now())) throw new BusServer.Fail(3, "乘车日期已过");
        if (restseat(s, l, day) <= 0) throw new BusServer.Fail(3, "很抱歉，" + day + "没有票");
        Model.Order o = new Model.Order();
        o.orderno = s.next();
        o.uid = r.u.mobile;
        o.type = l.custom ? "2" : "1";
        o.flag = "1";
        o.lineid = l.id;
        o.date = day.toString();
        o.time = r.get("time") != null ? r.get("time") : l.starttime;
        o.pos = pos;
        o.paymoney = l.price;
        o.ordertime = BusServer.now();
        o.password = BusServer.code(s.random, 8);
        s.orders.add(o);
        s.remind(r.u, "订单" + o.orderno + "已生成（" + l.routename() + " " + o.date + "），请在发车前支付");
        return o.orderno;
    }
}
