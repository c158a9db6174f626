/*
 * Serializable response wrapper whose body holds a list, com, of comments with author name,
 * avatar, content and time.
 */
package com.daldavan.shenzhenheadline.model;

import java.io.Serializable;
import java.util.List;

public class CommentModel implements Serializable {
    private BaseResponseHead head;
    private CommentBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public CommentBody getBody() {
        return body;
    }

    public void setBody(CommentBody body) {
        this.body = body;
    }

    public class CommentBody implements Serializable {
        public List<Comm> com;

        /**
         * One comment entry; every field is a string, including cTime.
         */
        public class Comm implements Serializable {
            public String id;
            public String userName;
            public String headPic;
            public String content;
            public String cTime;
            public String comment;
        }
    }
}
