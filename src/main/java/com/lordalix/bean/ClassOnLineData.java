/*
 * Holds one response's course list together with its list of course categories.
 */
package com.lordalix.bean;

import java.util.List;

public class ClassOnLineData {

    public List<ClassInfo> CList;// 课程列表
    public List<ClassOnlineTypeInfo> CTList;// 课程类别列表

}
