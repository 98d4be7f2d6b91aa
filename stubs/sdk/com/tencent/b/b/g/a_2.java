package com.tencent.b.b.g;

/**
 * Stand-in for the WeChat SDK's pay request (billing), under the names the app uses:
 * c appId, d partnerId, e prepayId, f nonceStr, g timeStamp, h packageValue, i sign, j extData.
 */
public class a_2 {
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public String i;
    public String j;
}
