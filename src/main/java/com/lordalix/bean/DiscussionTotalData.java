/*
 * Response envelope whose Data is one topic together with all of its replies.
 */
package com.lordalix.bean;

public class DiscussionTotalData extends BaseInfo {

    public DiscussionDetail Data; // 全部讨论信息

}
