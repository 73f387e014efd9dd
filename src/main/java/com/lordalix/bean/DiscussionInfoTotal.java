/*
 * Response envelope whose Data is the list of discussion topic categories.
 */
package com.lordalix.bean;

import java.util.List;

public class DiscussionInfoTotal extends BaseInfo {

    public List<DiscussionInfo> Data;// 所有的讨论话题类别

}
