/*
 * Stand-in for WeChat Pay, which can't be had here. It takes no money and always answers unpaid:
 * it sends the payment result broadcast that WeChat's entry activity would send, with PAYCODE -2
 * (cancelled).
 */
package com.drabedex.edu.thinking.wx;

import android.content.Context;
import android.content.Intent;

public class WxPayHelper {
    public static void pay(Context context, double price, String subject, String orderSn) {
        Intent intent = new Intent("com.drabedex.edu.wxapi.WXPayEntryActivity");
        intent.putExtra("PAYCODE", "-2");
        context.sendBroadcast(intent);
    }
}
