// Stand-in for the app's API server: the waybill/* endpoints (WaybillClient).
// Waybill states: 0 open (owners grab it), 4 under way (owner chosen), 7 finished, 8 cancelled.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Fail;

final class WaybillApi {

    static void register(final StubServer s) {
        s.api("waybill/release", q -> {
            JSONObject me = s.user(q);
            JSONObject w = new JSONObject();
            int id = s.nextId();
            w.put("id", id);
            w.put("code", String.format("YD%tY%<tm%<td%05d", new java.util.Date(), id));
            w.put("sid", me.getIntValue("id"));
            w.put("loadtime", (long) q.dbl("loadtime"));
            for (String k : new String[]{"bcode", "ecode", "vtype", "vlength"}) w.put(k, q.num(k));
            for (String k : new String[]{"blon", "blat", "elon", "elat", "money"}) w.put(k, q.dbl(k));
            for (String k : new String[]{"bcity", "bname", "ecity", "ename", "remark", "contacts"}) w.put(k, q.str(k));
            w.put("ctype", q.num("type"));
            w.put("cmode", q.num("mode"));
            w.put("ccount", q.dbl("count"));
            w.put("state", 0);
            w.put("owner_id", 0);
            w.put("grabbers", new JSONArray());
            w.put("pushed", new JSONArray());
            w.put("comments", new JSONArray());
            w.put("created", System.currentTimeMillis());
            s.waybills.put(id, w);
            return UserApi.pick(w, "id", "state", "code");
        });
        s.api("waybill/cancel", q -> {
            JSONObject w = find(s, q.num("id"));
            if (w.getIntValue("sid") != s.user(q).getIntValue("id")) throw new Fail(0xFFFF, "不是您的运单");
            if (w.getIntValue("state") != 0) throw new Fail(0xF011, "运单状态已更新");
            w.put("state", 8);
            return UserApi.pick(w, "state");
        });
        s.api("waybill/selectdriver", q -> {
            JSONObject me = s.user(q);
            JSONObject w = s.waybills.get(q.num("wid"));
            JSONObject owner = s.users.get(q.num("oid"));
            if (w == null || w.getIntValue("sid") != me.getIntValue("id") || w.getIntValue("state") != 0
                    || owner == null || owner.getIntValue("type") != 1)
                throw new Fail(0xF010, "已经选择了车主或不能选择");
            w.put("owner_id", owner.getIntValue("id"));
            w.put("state", 4);
            return UserApi.pick(w, "state");
        });
        s.api("waybill/grab", q -> {
            JSONObject me = s.user(q);
            JSONObject w = s.waybills.get(q.num("id"));
            if (me.getIntValue("type") != 1 || w == null || w.getIntValue("state") != 0) throw new Fail(0xF00F, "不能抢这个运单");
            if (w.getJSONArray("grabbers").contains(me.getIntValue("id"))) throw new Fail(0xF008, "已经抢过这个运单");
            w.getJSONArray("grabbers").add(me.getIntValue("id"));
            return UserApi.pick(w, "state");
        });
        s.api("waybill/finish", q -> {
            JSONObject me = s.user(q);
            JSONObject w = find(s, q.num("id"));
            int id = me.getIntValue("id");
            if (w.getIntValue("sid") != id && w.getIntValue("owner_id") != id) throw new Fail(0xFFFF, "不是您的运单");
            if (w.getIntValue("state") != 4 && w.getIntValue("state") != 6) throw new Fail(0xF011, "运单状态已更新");
            w.put("state", 7);
            w.put("finished", System.currentTimeMillis());
            return StubServer.points(me, UserApi.pick(w, "state"), 10, "完成运单");
        });
        s.api("waybill/evaluate", q -> {
            JSONObject me = s.user(q);
            JSONObject w = s.waybills.get(q.num("id"));
            int id = me.getIntValue("id");
            // score tells who rated: 0 the shipper, 1 the owner; total is the grade
            int score = w == null ? -1 : w.getIntValue("sid") == id ? 0 : w.getIntValue("owner_id") == id ? 1 : -1;
            if (score < 0) throw new Fail(0xF006, "不是您的运单");
            if (w.getIntValue("owner_id") == 0) throw new Fail(0xF007, "运单没有车主");
            if (w.getIntValue("state") != 7) throw new Fail(0xF009, "该运单目前不能评价");
            for (Object c : w.getJSONArray("comments"))
                if (((JSONObject) c).getIntValue("score") == score) throw new Fail(0xF00A, "评价已经完成");
            JSONObject c = new JSONObject();
            c.put("score", score);
            c.put("total", q.num("grade"));
            w.getJSONArray("comments").add(c);
            return StubServer.points(me, UserApi.pick(w, "state"), 5, "评价运单");
        });
        s.api("waybill/conditionfind", q -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject w : s.waybills.values()) {
                if (w.getIntValue("state") == 0 && StubServer.region(q.num("bcode"), w.getIntValue("bcode"))
                        && StubServer.region(q.num("ecode"), w.getIntValue("ecode"))
                        && (q.num("type") == 0 || q.num("type") == w.getIntValue("vtype"))
                        && (q.num("length") == 0 || q.num("length") == w.getIntValue("vlength")))
                    found.add(0, item(s, w));
            }
            return StubServer.page(q, found, "waybills");
        });
        s.api("waybill/locationfind", q -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject w : s.waybills.values()) {
                double d = StubServer.distance(q.dbl("lat"), q.dbl("lon"), w.getDoubleValue("blat"), w.getDoubleValue("blon"));
                if (w.getIntValue("state") != 0 || d > UserApi.NEAR) continue;
                JSONObject item = item(s, w);
                item.put("distance", d);
                found.add(item);
            }
            found.sort(Comparator.comparingDouble((JSONObject o) -> o.getDoubleValue("distance")));
            return StubServer.page(q, found, "waybills");
        });
        s.api("waybill/getwaybill", q -> {
            int me = s.user(q).getIntValue("id"), type = q.num("type");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject w : s.waybills.values()) {
                int state = w.getIntValue("state");
                boolean shipper = w.getIntValue("sid") == me, owner = w.getIntValue("owner_id") == me;
                boolean take;
                switch (type) {
                    case 1: take = shipper && state == 0; break; // published
                    case 2: take = shipper && (state == 4 || state == 6); break; // under way
                    case 3: take = shipper && (state == 7 || state == 8); break; // history
                    case 4: take = state == 0 && w.getJSONArray("grabbers").contains(me); break; // grabbed by this owner
                    case 5: take = owner && (state == 4 || state == 6); break;
                    case 6: take = owner && state == 7; break;
                    case 10: take = state == 0 && w.getJSONArray("pushed").contains(me); break; // pushed to this owner
                    default: take = false;
                }
                if (take) found.add(0, item(s, w));
            }
            return StubServer.page(q, found, "waybills");
        });
        s.api("waybill/querywaybill", q -> {
            s.user(q);
            return item(s, find(s, q.num("id")));
        });
    }

    static JSONObject find(StubServer s, int id) throws Fail {
        JSONObject w = s.waybills.get(id);
        if (w == null) throw new Fail(0xFFFF, "运单不存在");
        return w;
    }

    /** A waybill as the lists and querywaybill send it: with its shipper, chosen owner and grabbers. */
    static JSONObject item(StubServer s, JSONObject w) {
        JSONObject d = new JSONObject(new java.util.HashMap<>(w));
        JSONObject shipper = s.users.get(w.getIntValue("sid"));
        for (String k : new String[]{"phone", "headpic", "verifyname", "guaranteeStatus"}) d.put(k, shipper.get(k));
        JSONObject owner = s.users.get(w.getIntValue("owner_id"));
        if (owner != null) {
            d.put("owner_phone", owner.get("phone"));
            d.put("owner_name", owner.get("verifyname"));
            d.put("owner_verifyname", owner.get("verifyname"));
            d.put("owner_headpic", owner.get("headpic"));
        }
        StringBuilder ids = new StringBuilder();
        for (Object id : w.getJSONArray("grabbers")) ids.append(ids.length() == 0 ? "" : ",").append(id);
        d.put("owner_ids", ids.toString());
        return d;
    }
}
