/*
 * Response envelope whose Data carries the course list and the category list together.
 */
package com.lordalix.bean;

public class ClassOnlineInfoTotal extends BaseInfo {

    public ClassOnLineData Data;


}
