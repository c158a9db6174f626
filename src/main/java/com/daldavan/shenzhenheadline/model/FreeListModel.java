/*
 * Serializable response wrapper whose body lists free activities. Each activity has a picture,
 * title, organizer, time range, close time, address, counters, detail link and picture URLs.
 */
package com.daldavan.shenzhenheadline.model;

import java.io.Serializable;
import java.util.List;

public class FreeListModel implements Serializable {
    private BaseResponseHead head;
    private FreeListBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public FreeListBody getBody() {
        return body;
    }

    public void setBody(FreeListBody body) {
        this.body = body;
    }

    public class FreeListBody implements Serializable {
        public List<FreeActive> actives;

        /**
         * Non-static Serializable inner class, so serializing it also serializes the enclosing
         * body and model.
         */
        public class FreeActive implements Serializable {
            public String activeId;
            public String activePic;
            public String activeTitle;
            public String activeUser;
            public String activeJoin;
            public String activeOrganizer;
            public String activeBeginTime;
            public String activeEndTime;
            public String activeCloseTime;
            public String activeAddr;
            public String cTime;
            /**
             * visit, setlike and collect are ints, while comment and share stay strings.
             */
            public int visit;
            public String content;
            public String comment;
            public String share;
            public int setlike;
            public int collect;
            public String detailLink;
            public String noSub;
            public List<String> picurl;
        }
    }
}
