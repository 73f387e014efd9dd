/*
 * Common response envelope fields; subclasses add a typed Data payload beside them.
 */
package com.lordalix.bean;

public class BaseInfo {

    public String Action;// "LoginAPPUser",
    public String ErrCode;// "400",
    public String ErrMsg;// "UC",
    public String Method;// "POST",
    public String ParametersString;// "[]"
}
