/*
 * Part of the backend stand-in (see BusServer): orders and payment (Userpay/*), charters (Rent/User/*),
 * the bus's position, ratings and complaints (Personal/User/*).
 * Userpay/Coin/pay is the one real payment: it pays from the user's balance. The rest is billing, which
 * is not rebuilt: Simu/pay refuses, Zhifb/pay and the two charges only hand out an order string for
 * Alipay (whose stand-in answers unpaid), so they neither pay an order nor add to a balance.
 */
package busserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Orders {
    static void register(BusServer s) {
        // 取消（已支付的退回余额）与删除；上下班线用 oid，定制班线用 orderid
        s.route("Constline/User/put_order_undo", true, r -> undo(s, r, order(s, r, "1", r.req("oid"))));
        s.route("Customline/User/put_custom_order_undo", true, r -> undo(s, r, order(s, r, "2", r.req("orderid"))));
        s.route("Constline/User/put_order_del", true, r -> delete(s, order(s, r, "1", r.req("oid"))));
        s.route("Customline/User/put_custom_order_del", true, r -> delete(s, order(s, r, "2", r.req("orderid"))));
        // 我的订单：未删除的全部订单（详情页按状态支付、取消、评价、删除）；历史行程：已结束的
        s.route("Personal/User/get_user_order_valid", true, r -> r.page(orders(s, r.u, "123456")));
        s.route("Personal/User/get_user_order_end", true, r -> r.page(orders(s, r.u, "346")));

        // 余额支付：订单号可以是车票订单，也可以是已同意报价的包车记录
        s.route("Userpay/Coin/pay", true, r -> {
            String oid = r.req("oid");
            Model.Order o = find(s, r.u, oid);
            Map<String, String> rent = o == null ? rent(s, r.u, oid) : null;
            if (o != null ? !"1".equals(o.flag) : !"2".equals(rent.get("orderflag"))) {
                throw new BusServer.Fail(3, "该订单不需要支付");
            }
            double price = Double.parseDouble(o != null ? o.paymoney : rent.get("price"));
            if (r.u.coin + r.u.coinplus + 0.005 < price) throw new BusServer.Fail(3, "对不起，余额不足，请充值");
            double fromCoin = Math.min(r.u.coin, price);
            r.u.coin -= fromCoin;
            r.u.coinplus -= price - fromCoin;
            s.water(r.u, "1", price);
            if (o != null) o.flag = "2";
            else rent.put("orderflag", "3");
            s.remind(r.u, "订单" + oid + "已支付" + BusServer.money(price) + "元");
            return "支付成功";
        });
        s.route("Userpay/Simu/pay", true, r -> {
            throw new BusServer.Fail(98, "暂不支持该支付方式，订单未支付");
        });
        s.route("Userpay/Zhifb/pay", true, r -> {
            String oid = r.req("oid");
            Model.Order o = find(s, r.u, oid);
            Map<String, String> rent = o == null ? rent(s, r.u, oid) : null;
            if (o != null ? !"1".equals(o.flag) : !"2".equals(rent.get("orderflag"))) {
                throw new BusServer.Fail(3, "该订单不需要支付");
            }
            return alipay(oid, o != null ? (o.type.equals("1") ? "上下班线" : "定制班线") : "包车", o != null ? o.paymoney : rent.get("price"));
        });
        BusServer.Handler charge = r -> {
            double money = r.num("money");
            if (money <= 0) throw new BusServer.Fail(3, "请输入充值金额");
            return alipay("C" + s.next(), "余额充值", BusServer.money(money));
        };
        s.route("Userpay/Zhifb/charge", true, charge);
        s.route("Userpay/Weixin/charge", true, charge);

        // 包车：提交即按里程和单价报价（7 已报价），用户同意（2）或拒绝（4），支付后为 3
        s.route("Rent/User/put_line_rent_needs", true, r -> {
            double miles = r.num("miles");
            String type = r.req("type");
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", s.next());
            m.put("userid", r.u.id);
            m.put("nickname", r.get("nickname"));
            for (String k : new String[]{"startpoint_name", "startpoint_lat", "startpoint_lng", "endpoint_name",
                    "endpoint_lat", "endpoint_lng", "taskdate", "maxseat"}) m.put(k, r.req(k));
            m.put("backdate", "2".equals(type) ? r.req("backdate") : null);
            m.put("type", type);
            m.put("miles", r.req("miles"));
            m.put("price", BusServer.money(s.rate * miles * ("2".equals(type) ? 2 : 1)));
            m.put("orderflag", "7");
            s.rents.add(0, m);
            s.remind(r.u, "您的包车需求（" + m.get("startpoint_name") + " 至 " + m.get("endpoint_name") + "）已报价"
                    + m.get("price") + "元");
            return "提交成功";
        });
        s.route("Rent/User/get_line_rent_needs", true, r -> r.page(Lines.mine(s.rents, r.u)));
        s.route("Rent/User/put_rent_order_update", true, r -> {
            Map<String, String> m = rent(s, r.u, r.req("recordid"));
            String flag = r.req("orderflag");
            if (!"7".equals(m.get("orderflag"))) throw new BusServer.Fail(3, "该订单没有待确认的报价");
            if (!"2".equals(flag) && !"4".equals(flag)) throw new BusServer.Fail(3, "参数错：orderflag");
            m.put("orderflag", flag);
            return "2".equals(flag) ? "已同意报价" : "已拒绝报价";
        });
        BusServer.Handler rentUndo = r -> {
            Map<String, String> m = rent(s, r.u, r.get("recordid") != null ? r.req("recordid") : r.req("recorded"));
            String flag = m.get("orderflag");
            if ("4".equals(flag) || "5".equals(flag) || "6".equals(flag)) throw new BusServer.Fail(3, "该订单不能取消");
            if ("3".equals(flag)) refund(s, r.u, m.get("id"), Double.parseDouble(m.get("price")));
            m.put("orderflag", "4");
            return "取消成功";
        };
        s.route("Rent/User/put_rent_order_undo", true, rentUndo);
        s.route("Customline/User/put_rent_order_undo", true, rentUndo);

        // 车辆位置（DeviceInfoEntity）
        s.route("Personal/User/get_driver_gps", true, r -> {
            Map<String, String> d = s.drivers.get(r.req("driverid"));
            if (d == null) throw new BusServer.Fail(3, "车辆不存在");
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : d.entrySet()) if (e.getKey().startsWith("last")) m.put(e.getKey(), e.getValue());
            return m;
        });
        // 评价已完成的行程，每单一次
        s.route("Personal/User/put_appraiseinfo", true, r -> {
            Model.Order o = find(s, r.u, r.req("orderno"));
            if (o == null) throw new BusServer.Fail(3, "订单不存在");
            o.settle();
            if (!"3".equals(o.flag)) throw new BusServer.Fail(3, "只能评价已完成的行程");
            for (Map<String, String> e : s.evaluations) {
                if (o.orderno.equals(e.get("orderno"))) throw new BusServer.Fail(3, "该行程已评价");
            }
            Map<String, Object> j = o.json(s);
            Map<String, String> m = new LinkedHashMap<>();
            m.put("userid", r.u.id);
            m.put("orderno", o.orderno);
            m.put("type", o.type);
            m.put("driverid", (String) j.get("driverid"));
            m.put("name", (String) j.get("drivername"));
            m.put("photourl_headicon", (String) j.get("photourl"));
            m.put("vehicle_no_code", (String) j.get("vehicle_no_code"));
            m.put("vehicle_no_col", (String) j.get("vehicle_no_col"));
            m.put("content", r.get("content") != null ? r.get("content") : "");
            double sum = 0;
            for (int i = 1; i <= 5; i++) {
                double a = r.num("A" + i);
                sum += a;
                m.put("a" + i, String.valueOf(a));
            }
            m.put("total", String.format(java.util.Locale.ROOT, "%.1f", sum / 5));
            m.put("jointime", BusServer.now());
            s.evaluations.add(0, m);
            return "评价成功";
        });
        s.route("Personal/User/get_appraiseinfo_all", true, r -> r.page(Lines.mine(s.evaluations, r.u)));
        s.route("Personal/User/put_complaint", true, r -> {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("userid", r.u.id);
            m.put("type", r.get("type"));
            m.put("orderno", r.get("orderno"));
            m.put("content", r.req("content"));
            m.put("time", BusServer.now());
            s.complaints.add(m);
            return "投诉已受理";
        });
    }

    static Model.Order find(BusServer s, Model.User u, String orderno) {
        for (Model.Order o : s.orders) if (o.orderno.equals(orderno) && o.uid.equals(u.mobile)) return o;
        return null;
    }

    private static Model.Order order(BusServer s, BusServer.Req r, String type, String orderno) throws BusServer.Fail {
        Model.Order o = find(s, r.u, orderno);
        if (o == null || !o.type.equals(type)) throw new BusServer.Fail(3, "订单不存在");
        o.settle();
        return o;
    }

    private static Map<String, String> rent(BusServer s, Model.User u, String id) throws BusServer.Fail {
        for (Map<String, String> m : s.rents) if (m.get("id").equals(id) && u.id.equals(m.get("userid"))) return m;
        throw new BusServer.Fail(3, "订单不存在");
    }

    /** The user's orders, newest first, whose flag is one of the given ones. */
    private static List<Object> orders(BusServer s, Model.User u, String flags) {
        List<Object> out = new ArrayList<>();
        for (int i = s.orders.size() - 1; i >= 0; i--) {
            Model.Order o = s.orders.get(i);
            o.settle();
            if (o.uid.equals(u.mobile) && flags.contains(o.flag)) out.add(o.json(s));
        }
        return out;
    }

    private static Object undo(BusServer s, BusServer.Req r, Model.Order o) throws BusServer.Fail {
        if (!"1".equals(o.flag) && !"2".equals(o.flag)) throw new BusServer.Fail(3, "该订单不能取消");
        if ("2".equals(o.flag)) refund(s, r.u, o.orderno, Double.parseDouble(o.paymoney));
        o.flag = "4";
        return "取消成功";
    }

    private static Object delete(BusServer s, Model.Order o) throws BusServer.Fail {
        if ("1".equals(o.flag) || "2".equals(o.flag) || "5".equals(o.flag)) throw new BusServer.Fail(3, "该订单不能删除");
        s.orders.remove(o);
        return "删除成功";
    }

    /** A paid order that is cancelled gives its money back to the balance. */
    private static void refund(BusServer s, Model.User u, String no, double amount) {
        u.coin += amount;
        s.water(u, "2", amount);
        s.remind(u, "订单" + no + "已取消，" + BusServer.money(amount) + "元已退回余额");
    }

    /** The order string handed to Alipay. */
    private static String alipay(String no, String subject, String fee) {
        return "out_trade_no=\"" + no + "\"&subject=\"" + subject + "\"&total_fee=\"" + fee
                + "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"";
    }
}
