/*
 * Response envelope whose Data is a list of files, each with a name and a download URL.
 */
package com.lordalix.bean;

import java.util.List;

public class FileInfoTotal extends BaseInfo {

    public List<FileInfo> Data;// 文件列表

}
