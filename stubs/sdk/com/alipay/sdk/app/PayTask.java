/*
 * pay ignores its arguments and returns at once, where Alipay's blocks through checkout.
 */
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (billing). No payment is ever made: pay answers
 * resultStatus 6001 (cancelled by the user), unless a test set the next answer with
 * setNextResult.
 */
public class PayTask {

    private static volatile String nextResult;

    public PayTask(Activity activity) {
    }

    /** For tests only: the raw result string the next pay call returns. */
    public static void setNextResult(String result) {
        nextResult = result;
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        String result = nextResult;
        nextResult = null;
        return result != null ? result : "resultStatus={6001};memo={用户取消};result={}";
    }
}
