/*
 * Serializable news response holding a head, a separate data list of VideoModel, and a body. The
 * body has the news list plus settings such as ad switches, ad locations, pause seconds, read time
 * and totals.
 */
package com.daldavan.shenzhenheadline.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsModel implements Serializable {
    private BaseResponseHead head;
    private NewsBody body;
    /**
     * data sits beside head and body, not inside the body, and has no accessor.
     */
    public List<VideoModel> data;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public NewsBody getBody() {
        return body;
    }

    public void setBody(NewsBody body) {
        this.body = body;
    }

    public class NewsBody implements Serializable {
        public String topId;
        public int pauseSecond;
        public int insertAdSwitch;
        public String adShow;
        public int adMood;
        /**
         * Holds Integer objects, so entries may be null, unlike the int fields around it.
         */
        public List<Integer> adLocation;
        public List<BaseNews> news;
        public String readTime;
        public int total;
        public int uIntegral;
        public int awardCount;

        public class BaseNews implements Serializable{
            public String collect;
            public String noSub;
            public RepUrl repUrl;
            public String desc;
            public String setlike;
            public String share;
            public String finalTitle;
            public String visit;
            public String leaflet;
            public String finalContent;
            public String newsId;
            public String newsTitle;
            /**
             * bigpic and bigPic are separate fields that differ only in letter case.
             */
            public String bigpic;
            public String picUrl;
            /**
             * A string, not a boolean, so checks must compare its text.
             */
            public String isVideo;
            public String html5PlayUrl;
            public String readTime;
            public String packageName;
            public String adType;
            public String activePic;
            public String activeCloseTime;
            public String newsCTime;
            public String comment;
            public String detailLink;
            public String mood;
            public String openClass;
            public String content;
            public String publisher;
            public ArrayList<String> newsPic;
            public String bigPic;
        }

    }
}
