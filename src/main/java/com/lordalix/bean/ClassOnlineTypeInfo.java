package com.lordalix.bean;

/**
 * Course category. All ids stay strings, as in the sample.
 */
public class ClassOnlineTypeInfo {

    // "CTID": "1",
    // "PID": "0",
    // "CTName": "单病种"

    public String CTID;
    public String PID;
    public String CTName;

}
