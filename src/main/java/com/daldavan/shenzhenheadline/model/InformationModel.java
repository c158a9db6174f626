/*
 * Response wrapper whose body has two lists of the same InformationInfo type, news and info. Each
 * entry holds article text, counters, picture URLs, link, column, time and author data.
 */
package com.daldavan.shenzhenheadline.model;

import java.util.ArrayList;
import java.util.List;

public class InformationModel {
    private BaseResponseHead head;
    private InformationBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public InformationBody getBody() {
        return body;
    }

    public void setBody(InformationBody body) {
        this.body = body;
    }

    public class InformationBody{
        public List<InformationInfo> news;
        public List<InformationInfo> info;

        public class InformationInfo{
            public String id;
            public String title;
            public int visit;
            public String content;
            public String comment;
            public String share;
            /**
             * setlike and like, and likewise collect and setCol, are separate int fields; nothing
             * here links them.
             */
            public int setlike;
            /**
             * Declared as the concrete ArrayList type, not List.
             */
            public ArrayList<String> picurls;
            public int like;
            public String link;
            public int collect;
            public int setCol;
            public String columnId;
            public String cTime;
            public String subcolumn;
            public String headpic;
            public String nickname;
            public int attention;
            public String userid;
            public String openClass;

        }
    }

}
