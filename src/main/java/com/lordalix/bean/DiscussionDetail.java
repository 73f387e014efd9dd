/*
 * Pairs one topic post with the list of replies made to it.
 */
package com.lordalix.bean;

import java.util.List;

public class DiscussionDetail {
    public PosttingInfo FModel;// 所有话题的信息

    public List<CommentsInfo> RList;// 对话题的所有评论
}
