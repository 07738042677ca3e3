/*
 * Stand-in for the Alipay payment SDK (a billing service that is not rebuilt, see README), written
 * from its callers: pay(orderInfo) blocks and answers in the SDK's "resultStatus={..};memo={..};
 * result={..}" form. It always answers unpaid; only a test may set another answer in `reply`.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

    public static String reply = "resultStatus={4000};memo={支付未完成，订单未付款};result={}";

    public AliPay(Activity activity, Handler handler) {
    }

    public String pay(String orderInfo) {
        return reply;
    }
}
