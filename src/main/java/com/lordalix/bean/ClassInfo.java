package com.lordalix.bean;

/**
 * Every field is a String, matching the sample where numbers such as CID and Price arrive quoted.
 */
public class ClassInfo {

    // "CID": "1",
    // "CoverImg": "upimg/20160126155609475.jpg",
    // "CName": "测试处理的",
    // "Remark": "发把分别发的",
    // "CInfo": "地方大幅度",
    // "CState": "已生成",
    // "CreateTime": "/Date(1453791383377)/",
    // "BState": "",
    // "Price": "0.0000",
    // "CurriculumType_CTID": "0",
    // "PhonePage": ""

    public String CID;
    /**
     * A relative path like the sample's "upimg/…". The adapters hand it to the image loader
     * unchanged.
     */
    public String CoverImg;
    public String CName;
    public String Remark;
    public String CInfo;
    public String CState;
    /**
     * Keeps the "/Date(ms)/" wrapper text. It is not parsed here.
     */
    public String CreateTime;
    public String BState;
    public String Price;
    public String CurriculumType_CTID;
    public String PhonePage;

}
