// Stand-in for the app's API server: ad/* (from stubserver/ad.json), pay/* and talking/*
// (AdClient, PayClient, TalkingClient).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

final class AdApi {

    static final String WX_APPID = "YOUR_WX_APP_ID"; // the id PayActivity registers with WeChat

    static void register(final StubServer s) {
        s.api("ad/launch", q -> newer(q, s.ad.getJSONObject("launch"), 0xF015));
        s.api("ad/notice", q -> newer(q, s.ad.getJSONObject("notice"), 0xF014));
        s.api("ad/banner", q -> newer(q, s.ad.getJSONObject("banner"), 0xF013));
        s.api("ad/appinfo", q -> {
            JSONObject a = s.ad.getJSONObject("appinfo");
            if (q.num("channel") != a.getIntValue("channel") || q.num("platform") != a.getIntValue("platform"))
                throw new Fail(0xF016, "没有该渠道的应用信息");
            if (compare(a.getString("version"), q.str("currentVersion")) <= 0) throw new Fail(0xF017, "已经是最新版本");
            return UserApi.pick(a, "version", "upid", "tip", "lastModified", "apkurls", "isForce");
        });

        s.api("pay/topayment", q -> {
            JSONObject me = s.user(q);
            int channel = q.num("channel");
            // manner 0 is the only product: the equity guarantee (EquityActivity)
            if (q.num("manner") != 0 || (channel != 0 && channel != 1)) throw new Fail(0xFFFF, "不支持的支付");
            JSONObject t = s.transaction(me, "recharge", "权益保障金", 0, channel, 200.0, 0);
            JSONObject d = new JSONObject();
            d.put("channel", channel);
            if (channel == 0) {
                // Alipay's app pay order string carries out_trade_no, subject and total_amount
                // inside a biz_content JSON value, with URL-encoded values, but this string sets
                // them as plain top-level parameters.
                String order = "app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=" + t.getString("serial")
                        + "&subject=" + t.getString("title") + "&total_amount=" + String.format("%.2f", t.getDoubleValue("amount"));
                d.put("orderInfo", order + "&sign=" + sign(order));
            } else {
                JSONObject wx = new JSONObject();
                wx.put("appid", WX_APPID);
                wx.put("partnerid", "stand-in");
                wx.put("prepayid", "wx" + t.getString("serial"));
                wx.put("package", "Sign=WXPay");
                wx.put("noncestr", s.newToken());
                wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.put("sign", sign(wx.toJSONString()).toUpperCase());
                d.put("orderInfo", wx.toJSONString());
            }
            return d;
        });

        s.api("talking/submit", q -> {
            JSONObject me = s.user(q);
            s.feedback.add(said(s, me, q));
            return StubServer.points(me, new JSONObject(), 5, "意见反馈");
        });
        s.api("talking/complain", q -> {
            JSONObject c = said(s, s.user(q), q);
            c.put("userid", q.num("id"));
            c.put("wid", q.num("wid"));
            s.complaints.add(c);
            return new JSONObject();
        });
    }

    /** The item when the client's "update" is older than the file's, else the "already newest" state. */
    private static JSONObject newer(Req q, JSONObject item, int newest) throws Fail {
        if ((long) q.dbl("update") >= item.getLongValue("update")) throw new Fail(newest, "已经是最新");
        return item;
    }

    private static JSONObject said(StubServer s, JSONObject me, Req q) {
        JSONObject c = new JSONObject();
        c.put("id", s.nextId());
        c.put("uid", me.getIntValue("id"));
        c.put("content", q.str("content"));
        c.put("time", System.currentTimeMillis());
        return c;
    }

    /** Compares dotted versions by number: "1.0.10" > "1.0.9". */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * This is a bare SHA-256 hex digest of the text with no key, unlike the RSA signature that
     * Alipay's app pay checks and the keyed MD5 or HMAC-SHA256 sign that WeChat Pay checks.
     */
    private static String sign(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
