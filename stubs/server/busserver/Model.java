/*
 * Part of the backend stand-in (see BusServer): the records it keeps. Every value goes out as text,
 * under the JSON keys that the app's entities (mode/*) name.
 */
package busserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Model {
    /** Keys of a driver record, in the order of the data file's driver lines. */
    static final String[] DRIVER_KEYS = {"driverid", "drivername", "drivermobile", "sex", "vehicleid",
            "vehicle_no_code", "vehicle_no_col", "photourl", "lastlat", "lastlng", "lastspeed", "lastdirection", "lastgpstime"};

    public static class User {
        public String id, mobile, psw, device, token, regtime, lastlogintime;
        public String nickname = "", email = "", headimage = "", star1 = "铜牌会员";
        public double coin, coinplus;                                   // 余额，赠送余额
        public final List<Map<String, String>> water = new ArrayList<>();    // 钱包记录，新的在前
        public final List<Map<String, String>> reminds = new ArrayList<>();  // 消息提醒，新的在前

        Map<String, Object> info() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("mobile", mobile);
            m.put("device", device);
            m.put("status", "1");
            m.put("nickname", nickname);
            m.put("email", email);
            m.put("headimage", headimage);
            m.put("reg_datetime", regtime);
            m.put("lastlogintime", lastlogintime);
            m.put("star1", star1);
            m.put("coin", BusServer.money(coin));
            m.put("coinplus", BusServer.money(coinplus));
            return m;
        }
    }

    public static class Stop {
        public String name, lat, lng, time;

        Stop(String[] f) {
            name = f[0]; lat = f[1]; lng = f[2]; time = f[3];
        }

        boolean near(double la, double ln) {
            return km(Double.parseDouble(lat), Double.parseDouble(lng), la, ln) <= NEAR_KM;
        }
    }

    /** A place within this many km of a stop counts as near it (nearby / start→end queries). */
    static final double NEAR_KM = 2;

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** A commute line (上下班线) or a custom line (定制班线): its boarding stops, then its end stop. */
    public static class Line {
        public final boolean custom;
        public String id, flag, starttime, endtime, price, minseat, maxseat, miles, startperiod, weekdays, driverid;
        public final List<Stop> stops = new ArrayList<>();
        public final Set<String> joined = new LinkedHashSet<>();   // 报名（未开通线路）或招募中加入的手机号

        Line(boolean custom, String[] f) {
            this.custom = custom;
            id = f[0]; flag = f[1]; starttime = f[2]; endtime = f[3]; price = f[4]; minseat = f[5];
            maxseat = f[6]; miles = f[7]; startperiod = f[8]; weekdays = f[9]; driverid = f[10];
        }

        Stop end() {
            return stops.get(stops.size() - 1);
        }

        String routename() {
            return stops.get(0).name + " 至 " + end().name;
        }

        boolean runsOn(LocalDate d) {
            return weekdays.charAt(d.getDayOfWeek().getValue() - 1) == '1';
        }

        /** Query type 1 all, 2 a boarding stop near (slat,slng), 3 that and the end near (elat,elng). */
        boolean matches(BusServer.Req r) throws BusServer.Fail {
            String type = r.get("type");
            if (!"2".equals(type) && !"3".equals(type)) return true;
            double slat = r.num("slat"), slng = r.num("slng");
            boolean start = false;
            for (Stop s : stops.subList(0, stops.size() - 1)) start |= s.near(slat, slng);
            return start && ("2".equals(type) || end().near(r.num("elat"), r.num("elng")));
        }

        /** The list shape: QueryRouteEntity / QueryRouteNEntity, or QeryCustmRoutEntity for a custom line. */
        Map<String, Object> json() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("flag", flag);
            m.put("startpoint_name", stops.get(0).name);
            m.put("endpoint_name", end().name);
            m.put("starttime", starttime);
            m.put("price", price);
            m.put("maxseat", maxseat);
            m.put("zhaomucount", String.valueOf(joined.size()));
            if (custom) {
                m.put("arrivetime", endtime);
                for (int i = 0; i < 7; i++) m.put("w" + (i + 1), weekdays.substring(i, i + 1));
                return m;
            }
            m.put("routename", routename());
            m.put("startpoint_lat", stops.get(0).lat);
            m.put("startpoint_lng", stops.get(0).lng);
            m.put("endpoint_lat", end().lat);
            m.put("endpoint_lng", end().lng);
            m.put("endtime", endtime);
            m.put("startperiod", startperiod);
            m.put("minseat", minseat);
            m.put("miles", miles);
            return m;
        }

        /** SelectSiteEntity: up to three boarding stops (startpointN_*) and the end stop. */
        Map<String, Object> detail() {
            Map<String, Object> m = json();
            for (int i = 0; i < stops.size() - 1 && i < 3; i++) {
                Stop s = stops.get(i);
                m.put("startpoint" + (i + 1) + "_name", s.name);
                m.put("startpoint" + (i + 1) + "_lat", s.lat);
                m.put("startpoint" + (i + 1) + "_lng", s.lng);
                m.put("startpoint" + (i + 1) + "_time", s.time);
            }
            m.put("endpoint_time", end().time);
            return m;
        }
    }

    /** A ticket order: type 1 上下班线, 2 定制班线; flag 1 等待付款, 2 已支付, 3 已完成, 4 已取消. */
    public static class Order {
        public String orderno, uid, type, flag, lineid, date, time, pos, paymoney, ordertime, password;

        /** A ride whose day has passed is done when paid, and cancelled when not. */
        void settle() {
            if (LocalDate.parse(date).isBefore(LocalDate.now())) {
                if ("2".equals(flag)) flag = "3";
                else if ("1".equals(flag)) flag = "4";
            }
        }

        /** OrderEntity, with the line's end stop and times and its driver and vehicle. */
        Map<String, Object> json(BusServer s) {
            Line l = ("2".equals(type) ? s.customLines : s.lines).get(lineid);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("orderno", orderno);
            m.put("type", type);
            m.put("flag", flag);
            m.put("paymoney", paymoney);
            m.put("taskname", l.routename());
            m.put("startpoint_name", pos);
            m.put("endpoint_name", l.end().name);
            m.put("takeday", date + " " + time);
            m.put("endtime", l.endtime);
            m.put("ordertime", ordertime);
            m.put("password", password);
            for (Map.Entry<String, String> e : s.drivers.get(l.driverid).entrySet()) {
                if (!e.getKey().startsWith("last")) m.put(e.getKey(), e.getValue());
            }
            return m;
        }
    }
}
