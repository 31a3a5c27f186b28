/*
 * Stand-in for the Alipay payment module, which can't be had here. It takes no money and always
 * answers unpaid: the callback gets a failure status.
 */
package com.drabedex.pay.zhifubao;

import android.app.Activity;

public class AliPayHelper {
    /** Alipay's "order not paid" status. */
    public static final int STATUS_NOT_PAID = 4000;

    public interface PayCallback {
        void onResult(int status, String resultInfo);
    }

    public void pay(Activity activity, double price, String subject, String orderSn, PayCallback callback) {
        callback.onResult(STATUS_NOT_PAID, "payment is a stand-in: order " + orderSn + " not paid");
    }
}
