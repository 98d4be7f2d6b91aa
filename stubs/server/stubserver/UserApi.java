// Stand-in for the app's API server: the user/* and user_center/* endpoints (UserClient).
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

final class UserApi {

    static final double NEAR = 100000; // metres: how far user/locationfind and waybill/locationfind look

    static void register(final StubServer s) {
        s.api("user/sendsms", q -> {
            String phone = phone(q);
            JSONObject sms = new JSONObject();
            sms.put("code", String.format("%06d", s.random.nextInt(1000000)));
            sms.put("time", System.currentTimeMillis());
            s.sms.put(phone, sms);
            System.out.println("SMS " + phone + " " + sms.getString("code"));
            return new JSONObject();
        });
        s.api("user/login", q -> {
            int type = type(q);
            String phone = phone(q);
            JSONObject sms = s.sms.get(phone);
            if (sms == null || !sms.getString("code").equals(q.str("authcode"))
                    || System.currentTimeMillis() - sms.getLongValue("time") > 10 * 60 * 1000)
                throw new Fail(0xF012, "验证码错误");
            JSONObject u = s.userByPhone(phone);
            if (u != null && u.getIntValue("type") != type)
                throw type == 0 ? new Fail(0xF002, "该用户已经在车主端注册") : new Fail(0xF003, "该用户已经在货主端注册");
            if (u == null) u = newUser(s, phone, type);
            s.sms.remove(phone);
            return daily(u, info(s, u, s.signIn(q, u, true)));
        });
        s.api("user/autologin", q -> {
            int type = type(q);
            JSONObject u = s.userByPhone(q.str("phone") == null ? "" : q.str("phone"));
            if (u == null || !u.containsKey("lastlogin")) throw new Fail(0xF000, "该用户没有登录过");
            if (u.getIntValue("type") != type)
                throw type == 0 ? new Fail(0xF005, "该用户是车主") : new Fail(0xF004, "该用户是货主");
            return daily(u, info(s, u, s.signIn(q, u, false)));
        });
        s.api("user/logout", q -> {
            String t = q.str("ticket") != null ? q.str("ticket") : q.cookie;
            Integer id = t == null ? null : s.sessions.get(t);
            if (id == null || (q.str("phone") != null && !q.str("phone").equals(s.users.get(id).getString("phone"))))
                throw new Fail(0x0005, "登录已失效");
            s.sessions.remove(t);
            return new JSONObject();
        });
        s.api("user/myselfinfo", q -> {
            JSONObject u = s.user(q);
            return info(s, u, q.ticket);
        });
        s.api("user/changeheadpic", q -> {
            JSONObject u = s.user(q);
            String path = s.savePicture(q, "image");
            if (path == null) throw new Fail(0xFFFF, "没有收到图片");
            u.put("headpic", path);
            JSONObject d = new JSONObject();
            d.put("headpic", path);
            return d;
        });
        s.api("user/queryverify", q -> {
            JSONObject u = s.user(q);
            JSONObject d = pick(u, "verifyname", "verifynumber", "verifypic", "remark");
            d.put("verifystate", u.get("state_verify"));
            return d;
        });
        s.api("user/submitverify", q -> {
            JSONObject u = s.user(q);
            String pic = s.savePicture(q, "verifypic");
            String vpic = s.savePicture(q, "vpic");
            String vdrivingpic = s.savePicture(q, "vdrivingpic");
            u.put("verifyname", q.str("verifyname"));
            u.put("verifynumber", q.str("verifynumber"));
            if (pic != null) u.put("verifypic", pic);
            u.put("state_verify", 1);
            u.put("remark", "");
            if (u.getIntValue("type") == 1 && (q.str("vlicence") != null || q.num("vtype") != 0)) {
                JSONObject v = u.getJSONObject("vehicle");
                if (v.getIntValue("id") == 0) v.put("id", s.nextId());
                v.put("licence", q.str("vlicence"));
                v.put("type", q.num("vtype"));
                v.put("length", q.num("vlength"));
                v.put("weight", q.dbl("vweight"));
                if (vpic != null) v.put("pic", vpic);
                if (vdrivingpic != null) v.put("drivingpic", vdrivingpic);
            }
            JSONObject d = new JSONObject();
            d.put("state", 1);
            return d;
        });
        s.api("user/queryshipper", q -> publicInfo(s, find(s, q.num("id"))));
        s.api("user/queryowner", q -> {
            JSONObject u = find(s, q.num("id"));
            JSONObject d = publicInfo(s, u);
            JSONObject now = u.getJSONObject("now");
            for (String k : now.keySet()) d.put("now_" + k, now.get(k));
            JSONObject v = u.getJSONObject("vehicle");
            for (String k : v.keySet()) d.put(k.equals("id") ? "vid" : "v" + k, v.get(k));
            return d;
        });
        s.api("user/submitdevice", q -> {
            s.user(q).put("device", pick(q, "type", "device", "version", "clientkey"));
            return new JSONObject();
        });
        s.api("user/submitlocation", q -> {
            JSONObject u = s.user(q);
            JSONObject now = u.getJSONObject("now");
            now.put("lon", q.dbl("lon"));
            now.put("lat", q.dbl("lat"));
            now.put("addr", q.str("addr"));
            now.put("geocode", q.num("geocode"));
            now.put("mode", q.str("mode"));
            now.put("updatetime", System.currentTimeMillis());
            return new JSONObject();
        });

        // an owner's current route ("now") and planned route ("plan")
        s.api("user/querynow", q -> s.user(q).getJSONObject("release"));
        s.api("user/releasenow", q -> {
            JSONObject u = s.user(q);
            JSONObject r = released(q);
            u.put("release", r);
            return r;
        });
        s.api("user/cancelnow", q -> cancel(s.user(q).getJSONObject("release")));
        s.api("user/queryplan", q -> {
            JSONObject p = s.user(q).getJSONObject("plan");
            JSONObject d = pick(p, "date", "state");
            d.put("begin", begin(p));
            d.put("end", end(p));
            return d;
        });
        s.api("user/releaseplan", q -> {
            JSONObject u = s.user(q);
            JSONObject p = released(q);
            try {
                p.put("date", TypeUtils.castToDate(q.str("date")).getTime());
            } catch (RuntimeException e) {
                throw new Fail(0xFF02, "日期有误");
            }
            u.put("plan", p);
            return p;
        });
        s.api("user/cancelplan", q -> cancel(s.user(q).getJSONObject("plan")));
        s.api("user/conditionfind", q -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject u : s.users.values()) {
                if (u.getIntValue("type") != 1) continue;
                JSONObject v = u.getJSONObject("vehicle");
                if (q.num("type") != 0 && v.getIntValue("type") != q.num("type")) continue;
                if (q.num("length") != 0 && v.getIntValue("length") != q.num("length")) continue;
                for (String key : new String[]{"release", "plan"}) {
                    JSONObject r = u.getJSONObject(key);
                    if (r.getIntValue("state") != 0 && StubServer.region(q.num("bcode"), r.getIntValue("bcode"))
                            && StubServer.region(q.num("ecode"), r.getIntValue("ecode"))) {
                        found.add(ownerItem(u, r));
                        break;
                    }
                }
            }
            return StubServer.page(q, found, "vehicles");
        });
        s.api("user/locationfind", q -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject u : s.users.values()) {
                JSONObject r = u.getJSONObject("release");
                if (u.getIntValue("type") != 1 || r.getIntValue("state") == 0) continue;
                double d = StubServer.distance(q.dbl("lat"), q.dbl("lon"), r.getDoubleValue("blat"), r.getDoubleValue("blon"));
                if (d > NEAR) continue;
                JSONObject item = ownerItem(u, r);
                item.put("distance", d);
                found.add(item);
            }
            found.sort(Comparator.comparingDouble((JSONObject o) -> o.getDoubleValue("distance")));
            return StubServer.page(q, found, "vehicles");
        });
        s.api("user/pushwaybill", q -> {
            JSONObject me = s.user(q);
            JSONObject owner = s.users.get(q.num("userid"));
            if (owner == null || owner.getIntValue("type") != 1) throw new Fail(0xF00B, "车主不存在");
            JSONObject w = WaybillApi.find(s, q.num("waybillid"));
            JSONObject push = new JSONObject();
            push.put("id", s.nextId());
            push.put("uid", owner.getIntValue("id"));
            push.put("wid", w.getIntValue("id"));
            push.put("from", me.getIntValue("id"));
            push.put("time", System.currentTimeMillis());
            s.pushes.add(push);
            if (!w.getJSONArray("pushed").contains(owner.getIntValue("id"))) w.getJSONArray("pushed").add(owner.getIntValue("id"));
            return new JSONObject();
        });
        s.api("user/getvehicle", q -> {
            s.user(q);
            JSONObject w = WaybillApi.find(s, q.num("id"));
            // type 1: the owners who grabbed the waybill; otherwise the owners it was pushed to
            List<JSONObject> found = new ArrayList<>();
            for (Object id : w.getJSONArray(q.num("type") == 1 ? "grabbers" : "pushed")) {
                JSONObject u = s.users.get(id);
                JSONObject item = pick(u, "id", "phone", "headpic", "verifyname", "guaranteeStatus");
                item.put("vehicle", u.getJSONObject("vehicle"));
                found.add(item);
            }
            return StubServer.page(q, found, "vehicles");
        });
        s.api("user/friend", q -> {
            JSONObject me = s.user(q);
            int uid = q.num("uid") != 0 ? q.num("uid") : me.getIntValue("id");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject u : s.users.values()) {
                if (u.getIntValue("inviter") != uid) continue;
                JSONObject item = pick(u, "id", "headpic", "phone", "integral", "type");
                item.put("name", u.getString("verifyname"));
                found.add(item);
            }
            JSONObject d = StubServer.page(q, found, "friends");
            d.put("tier", q.num("tier"));
            return d;
        });

        // wallet
        s.api("user_center/fund_account", q -> {
            JSONObject u = s.user(q);
            JSONObject d = new JSONObject();
            d.put("fundAccount", pick(u, "balance", "frozen"));
            JSONObject score = new JSONObject();
            score.put("balance", u.getIntValue("integral"));
            d.put("scoreAccount", score);
            return d;
        });
        s.api("user_center/withdraw", q -> {
            JSONObject u = s.user(q);
            double balance = u.getDoubleValue("balance");
            if (balance <= 0) throw new Fail(0xF00C, "账户余额不足");
            s.transaction(u, "withdraw", "余额提现", 0, 0, balance, 0);
            u.put("frozen", u.getDoubleValue("frozen") + balance);
            u.put("balance", 0.0);
            return new JSONObject();
        });
        s.api("user_center/recharge_list", q -> transactions(s, q, "recharge", "recharges"));
        s.api("user_center/withdraw_list", q -> transactions(s, q, "withdraw", "withdraws"));
    }

    static JSONObject newUser(StubServer s, String phone, int type) {
        JSONObject u = new JSONObject();
        u.put("id", s.nextId());
        u.put("phone", phone);
        u.put("type", type);
        for (String k : new String[]{"headpic", "verifyname", "verifynumber", "verifypic", "remark"}) u.put(k, "");
        for (String k : new String[]{"state_verify", "state", "guaranteeStatus", "inviter", "integral"}) u.put(k, 0);
        u.put("balance", 0.0);
        u.put("frozen", 0.0);
        JSONObject v = new JSONObject();
        v.put("id", 0);
        v.put("licence", "");
        v.put("pic", "");
        v.put("type", 0);
        v.put("length", 0);
        v.put("weight", 0.0);
        u.put("vehicle", v);
        JSONObject now = new JSONObject();
        now.put("updatetime", null);
        now.put("geocode", 0);
        now.put("lon", 0.0);
        now.put("lat", 0.0);
        now.put("addr", "");
        u.put("now", now);
        u.put("release", route(new Req()));
        u.put("plan", route(new Req()));
        s.users.put(u.getIntValue("id"), u);
        return u;
    }

    private static String phone(Req q) throws Fail {
        String phone = q.str("phone");
        if (phone == null || !phone.matches("1\\d{10}")) throw new Fail(0xF000, "手机号码有误");
        return phone;
    }

    private static int type(Req q) throws Fail {
        if (!"0".equals(q.str("type")) && !"1".equals(q.str("type"))) throw new Fail(0xF001, "用户类型有误");
        return q.num("type");
    }

    private static JSONObject find(StubServer s, int id) throws Fail {
        JSONObject u = s.users.get(id);
        if (u == null) throw new Fail(0xFFFF, "用户不存在");
        return u;
    }

    /** The first login of a day earns points. */
    private static JSONObject daily(JSONObject u, JSONObject data) {
        String today = LocalDate.now().toString();
        if (today.equals(u.getString("signday"))) return data;
        u.put("signday", today);
        return StubServer.points(u, data, 2, "每日登录");
    }

    static JSONObject pick(JSONObject from, String... keys) {
        JSONObject d = new JSONObject();
        for (String k : keys) d.put(k, from.get(k));
        return d;
    }

    private static JSONObject pick(Req q, String... keys) {
        JSONObject d = new JSONObject();
        for (String k : keys) d.put(k, q.str(k));
        return d;
    }

    /** What anyone may see of a user, with the counts and grade worked out from the waybills. */
    static JSONObject publicInfo(StubServer s, JSONObject u) {
        JSONObject d = pick(u, "id", "type", "phone", "headpic", "state_verify", "verifyname", "state", "guaranteeStatus");
        int id = u.getIntValue("id"), submit = 0, finish = 0, grades = 0, sum = 0;
        boolean owner = u.getIntValue("type") == 1;
        for (JSONObject w : s.waybills.values()) {
            boolean mine = owner ? w.getIntValue("owner_id") == id : w.getIntValue("sid") == id;
            if (owner ? w.getJSONArray("grabbers").contains(id) : mine) submit++;
            if (!mine) continue;
            if (w.getIntValue("state") == 7) finish++;
            // comments given by the other side: score 0 = by the shipper, 1 = by the owner
            for (Object c : w.getJSONArray("comments")) {
                if (((JSONObject) c).getIntValue("score") == (owner ? 0 : 1)) {
                    grades++;
                    sum += ((JSONObject) c).getIntValue("total");
                }
            }
        }
        d.put("submitcount", submit);
        d.put("finishcount", finish);
        d.put("grade", grades == 0 ? 0 : sum / grades);
        return d;
    }

    /** The reply of login, autologin and myselfinfo. */
    private static JSONObject info(StubServer s, JSONObject u, String ticket) {
        JSONObject d = publicInfo(s, u);
        d.put("ticket", ticket);
        if (u.getIntValue("type") == 1) {
            JSONObject r = u.getJSONObject("release"), p = u.getJSONObject("plan");
            d.put("vehicleid", u.getJSONObject("vehicle").getIntValue("id"));
            d.put("state_release", r.get("state"));
            d.put("release_begin", begin(r));
            d.put("release_end", end(r));
            d.put("release_remark", r.get("remark"));
            d.put("state_plan", p.get("state"));
            d.put("plan_date", p.get("date"));
            d.put("plan_begin", begin(p));
            d.put("plan_end", end(p));
            d.put("plan_remark", p.get("remark"));
        }
        return d;
    }

    /** A released route from the b* / e* parameters. */
    private static JSONObject released(Req q) throws Fail {
        if (q.str("bcode") == null || q.str("ecode") == null) throw new Fail(0xFF02, "路线不完整");
        return route(q);
    }

    /** A route from the b* / e* parameters; state 1 when released, 0 when none was sent. */
    private static JSONObject route(Req q) {
        JSONObject r = new JSONObject();
        r.put("state", q.str("bcode") != null ? 1 : 0);
        r.put("date", null);
        for (String k : new String[]{"bcode", "ecode"}) r.put(k, q.num(k));
        for (String k : new String[]{"blon", "blat"}) r.put(k, q.dbl(k));
        for (String k : new String[]{"bcity", "bname", "ecity", "remark"}) r.put(k, q.str(k) == null ? "" : q.str(k));
        return r;
    }

    private static JSONObject cancel(JSONObject r) {
        r.put("state", 0);
        return pick(r, "state");
    }

    private static JSONObject begin(JSONObject r) {
        JSONObject b = new JSONObject();
        b.put("code", r.get("bcode"));
        b.put("city", r.get("bcity"));
        b.put("lon", r.get("blon"));
        b.put("lat", r.get("blat"));
        b.put("name", r.get("bname"));
        return b;
    }

    private static JSONObject end(JSONObject r) {
        JSONObject e = new JSONObject();
        e.put("code", r.get("ecode"));
        e.put("city", r.get("ecity"));
        return e;
    }

    private static JSONObject ownerItem(JSONObject u, JSONObject r) {
        JSONObject d = pick(u, "id", "phone", "headpic", "verifyname", "guaranteeStatus", "vehicle");
        for (String k : new String[]{"code", "city", "lon", "lat", "name"}) d.put("begin_" + k, begin(r).get(k));
        d.put("end_code", r.get("ecode"));
        d.put("end_city", r.get("ecity"));
        d.put("remark", r.get("remark"));
        return d;
    }

    private static JSONObject transactions(StubServer s, Req q, String kind, String key) throws Fail {
        int id = s.user(q).getIntValue("id");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : s.transactions) if (t.getIntValue("uid") == id && kind.equals(t.getString("kind"))) found.add(0, t);
        return StubServer.page(q, found, key);
    }
}
