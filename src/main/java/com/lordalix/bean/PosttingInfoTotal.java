/*
 * Response envelope whose Data is a list of topic posts, each a PosttingInfo.
 */
package com.lordalix.bean;

import java.util.List;

public class PosttingInfoTotal extends BaseInfo {

    public List<PosttingInfo> Data;// 话题类别列表

}
