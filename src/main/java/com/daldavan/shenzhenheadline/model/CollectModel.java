/*
 * Serializable response wrapper whose body lists collected items. Each item carries author
 * details, title, time range, address, visit count, text fields and picture URLs.
 */
package com.daldavan.shenzhenheadline.model;

import java.io.Serializable;
import java.util.List;

public class CollectModel implements Serializable {
    private BaseResponseHead head;
    private CollectBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public CollectBody getBody() {
        return body;
    }

    public void setBody(CollectBody body) {
        this.body = body;
    }

    /**
     * These inner classes are non-static, so serializing one also serializes its enclosing
     * instance.
     */
    public class CollectBody implements Serializable {
        public List<Collect> lists;

        public class Collect implements Serializable {
            public String id;
            public int attention;
            public String userId;
            public String headPic;
            public String username;
            public String title;
            public String beginTime;
            public String endTime;
            public String addr;
            public String cTime;
            /**
             * visit and attention are ints, while counters such as comment and share are kept as
             * strings.
             */
            public int visit;
            public String content;
            public String comment;
            public String share;
            public String subColumn;
            public String openClass;
            public String detailLink;
            public List<String> picurl;
            public String setlike;
            public String collect;
            public String closeTime;
        }
    }
}
