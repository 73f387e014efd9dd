/*
 * Response envelope whose Data holds the payment check string and the page link.
 */
package com.lordalix.bean;

public class PayInfoTotal extends BaseInfo {

    public PayInfo Data;

}
