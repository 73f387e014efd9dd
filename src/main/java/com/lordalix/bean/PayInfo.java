/*
 * Payment details: a check string for verifying the payment and the link to the payment page.
 */
package com.lordalix.bean;

public class PayInfo {

    public String PayCheckStr;// 支付验证串
    public String PayPageUrl;// 支付页面链接

}
