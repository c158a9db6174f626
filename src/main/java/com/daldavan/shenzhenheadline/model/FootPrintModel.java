/*
 * Response wrapper whose body lists news entries. Each entry has a title, text, counters, picture
 * URLs, link, column, time, and the author's nickname and avatar.
 */
package com.daldavan.shenzhenheadline.model;

import java.util.ArrayList;
import java.util.List;

public class FootPrintModel {
    private BaseResponseHead head;
    private FootPrintBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public FootPrintBody getBody() {
        return body;
    }

    public void setBody(FootPrintBody body) {
        this.body = body;
    }

    public class FootPrintBody{
        public List<FootPrintNews> news;

        public class FootPrintNews{
            public String title;
            public String id;
            public String content;
            public String comment;
            public String share;
            public String setlike;
            /**
             * Counters such as visit, share and setlike are strings, so numeric use needs parsing.
             */
            public String visit;
            /**
             * Declared as ArrayList rather than List, so any assigned value must be that concrete
             * type.
             */
            public ArrayList<String> picurls;
            public String link;
            public String setCol;
            public String collect;
            public String columnId;
            public String subcolumn;
            public String cTime;
            public String nickname;
            public String headpic;
        }
    }
}
