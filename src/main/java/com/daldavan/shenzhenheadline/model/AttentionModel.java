/*
 * Response wrapper whose body lists users. Each user has an id, avatar, name, unread message
 * count, info text, time and identify string.
 */
package com.daldavan.shenzhenheadline.model;

import java.util.List;

public class AttentionModel {
    private BaseResponseHead head;
    private AttentionBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public AttentionBody getBody() {
        return body;
    }

    public void setBody(AttentionBody body) {
        this.body = body;
    }

    public static class AttentionBody{
        public List<AttentionUser> lists;

        public static class AttentionUser{
            public String userId;
            public String headPic;
            public String userName;
            /**
             * Plain int, so an unset value stays 0 rather than null.
             */
            public int unReadMsgCnt;
            public String info;
            public String cTime;
            public String identify;
        }
    }
}
