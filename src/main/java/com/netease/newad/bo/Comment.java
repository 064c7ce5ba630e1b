/*
 * Serializable holder for an ad's comment area: a topic id plus comment and like counts, stored
 * under snake_case names.
 */
package com.netease.newad.bo;

import java.io.Serializable;

/**
 * 广告评论区信息
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = -2379826460917409523L;

    private String topic_id = "";

    /**
     * Here -1 means no count was set, which is distinct from a real count of 0; the topic id
     * starts as an empty string instead.
     */
    private int comments_num = -1;

    private int like_num = -1;

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public int getComments_num() {
        return comments_num;
    }

    public void setComments_num(int comments_num) {
        this.comments_num = comments_num;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }
}
