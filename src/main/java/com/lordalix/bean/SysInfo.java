/*
 * App-wide settings: the home image address, the Android download URL and the Android version
 * number, kept as a string.
 */
package com.lordalix.bean;

public class SysInfo {

    public String APPImg;// APP首页图片地址
    public String AndroidUrl;// Android下载地址
    public String AndroidVersions;// Android版本编号（例如104）

}
