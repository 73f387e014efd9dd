/*
 * Response envelope whose Data is a plain string rather than a nested object.
 */
package com.lordalix.bean;

public class XBInfo extends BaseInfo {

    public String Data;

}
