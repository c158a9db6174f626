/*
 * Response wrapper whose body holds a list named newsPic of home news entries. Each entry has an
 * id, title, big picture, text, counters, picture list, time and detail link.
 */
package com.daldavan.shenzhenheadline.model;

import java.util.List;

public class HomeModel {
    private BaseResponseHead head;
    private HomeBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public HomeBody getBody() {
        return body;
    }

    public void setBody(HomeBody body) {
        this.body = body;
    }

    public class HomeBody{
        public List<HomeNew> newsPic;

        public class HomeNew{
            public String newsId;
            public String newsTitle;
            public String bigPic;
            public String content;
            public String comment;
            public String share;
            public String visit;
            /**
             * Each entry has its own newsPic list of strings, distinct from the body's newsPic
             * list of entries.
             */
            public List<String> newsPic;
            public String leaflet;
            public String newsCTime;
            public String collect;
            public String setlike;
            public String detailLink;
        }
    }

}
