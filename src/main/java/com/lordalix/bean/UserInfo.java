package com.lordalix.bean;

/**
 * Every field is a String. Numeric ones such as Sex, Age and UType need parsing before use.
 */
public class UserInfo {

    // UID 会员编号
    // UName 会员姓名
    // HeadImg 会员头像 upimg\/20160210020317338.png
    // Remark 个性签名
    // UCode 会员总码
    // UType 会员类型 1、普通 2、高级（OpenID）
    // LoginState 登陆状态
    // ULoginID 登陆ID
    // ULoginPWD 密码
    // Office 职位
    // Sex 性别 1.男，2.女
    // Age 年龄
    // Height 身高
    // Weight 体重
    // City_CID 所在城市
    // OpenID openID
    // ImgList 图片集合 服务器URL"||"文件名 具体图片地址为 RootUrl+"||"+设置的地址+"||"+文件名/
    // CreateTime 注册时间 /Date(1451244841930)/

    public String UID;
    public String UName;
    public String HeadImg;
    public String Remark;
    public String UCode;
    public String UType;
    public String LoginState;
    public String ULoginID;
    public String ULoginPWD;
    public String Office;
    public String Sex;
    public String Age;
    public String Height;
    public String Weight;
    public String City_CID;
    public String OpenID;
    /**
     * Format per the list above: parts joined by "||".
     */
    public String ImgList;
    /**
     * Keeps the "/Date(ms)/" text form.
     */
    public String CreateTime;
    /**
     * Not in the field list above. It is null when the reply omits it.
     */
    public String Phone;
}
