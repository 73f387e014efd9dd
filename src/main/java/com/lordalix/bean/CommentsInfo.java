package com.lordalix.bean;

/**
 * A reply under a forum post. RContent is an object, and the sample shows null.
 */
public class CommentsInfo {

    // "DateString": "2016-03-04 16:45",
    // "HeadImg": "",
    // "UName": "IBM",
    // "RID": "2",
    // "FTID": "1",
    // "TContent": "",
    // "CInfo": "",
    // "RContent": null

    public String DateString;
    public String Forum_FID;
    public String HeadImg;
    public String UName;
    public String RID;
    public String UserInfo_UID;
    public QustionInfo RContent;

    /**
     * Not in the sample reply. As Boolean they stay null until set, so unboxing them unchecked
     * throws.
     */
    public Boolean isSend;
    public Boolean isFail;
}
