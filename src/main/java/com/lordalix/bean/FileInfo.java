/*
 * Describes one file by its name and the URL it can be downloaded from.
 */
package com.lordalix.bean;

public class FileInfo {

    public String FileName;// 文件名称
    public String FileUrl;// 文件下载URL

}
