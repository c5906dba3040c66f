/*
 * Mutable holder passed as is through BasePointSDK.pay to IPointSDKImpl.pay.
 */
package com.netease.bugo.pointsdk.common.data;

/**
 * One channel payment: the order id and its price.
 */
public class PayParams {
    public String orderId;
    public double price;
}
