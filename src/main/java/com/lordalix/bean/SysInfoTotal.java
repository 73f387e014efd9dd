/*
 * Response envelope whose Data carries the home image, the download link and the version number.
 */
package com.lordalix.bean;

public class SysInfoTotal extends BaseInfo {

    public SysInfo Data;

}
