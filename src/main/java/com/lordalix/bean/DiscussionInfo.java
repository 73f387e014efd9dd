package com.lordalix.bean;

/**
 * Forum topic category. Ids arrive as quoted strings.
 */
public class DiscussionInfo {

    // "FTID": "6",
    // "PID": "5",
    // "FTName": "综合"

    public String FTID;
    public String PID;
    public String FTName;

}
