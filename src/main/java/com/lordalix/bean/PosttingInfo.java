package com.lordalix.bean;

/**
 * Forum post. FContent and RContent are typed as QustionInfo objects, not plain strings.
 */
public class PosttingInfo {

    // "FID": "3",
    // "DateString": "2016-02-03 16:26",
    // "HeadImg": "upimg/20160126155720255.jpg",
    // "UName": "IBM",
    // "UserInfo_UID": "14",
    // "ForumType_FTID": "6",
    // "FContent": "",
    // "RContent": ""

    public String FID;
    public String DateString;
    public String HeadImg;
    public String UName;
    public String UserInfo_UID;
    public String ForumType_FTID;
    public QustionInfo FContent;
    public QustionInfo RContent;
}
