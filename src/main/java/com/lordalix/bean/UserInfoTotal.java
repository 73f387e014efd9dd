/*
 * Response envelope whose Data is one UserInfo that holds every profile field as a string.
 */
package com.lordalix.bean;

public class UserInfoTotal extends BaseInfo {

    public UserInfo Data;// 用户信息

}
