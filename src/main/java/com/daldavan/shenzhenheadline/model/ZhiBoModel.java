/*
 * Holds a parsed live-stream list: a head and a body that is a plain list of LiveBean entries.
 * Every LiveBean field is text, including times and the viewer count, so numeric use needs parsing
 * first. LiveBean implements Serializable, so a single entry can be put into an Intent or Bundle.
 */
package com.daldavan.shenzhenheadline.model;

import java.io.Serializable;
import java.util.List;

/**
 * Response of list_huajiao.php; its body is the array of lives itself.
 */
public class ZhiBoModel {
    private BaseResponseHead head;
    private List<LiveBean> body;

    public BaseResponseHead getHead() {
        return head;
    }

    public List<LiveBean> getBody() {
        return body;
    }

    public static class LiveBean implements Serializable {
        /**
         * "1" booked, "2" not booked (upcoming lives only).
         */
        public String type;
        /**
         * Announced start of an upcoming live, unix seconds.
         */
        public String foreshowTime;
        private String listId;
        private String liveId;
        /**
         * "1" live, "2" replay, "6" upcoming.
         */
        private String status;
        private String title;
        private String nickname;
        private String headpic;
        /**
         * Text, not a number; it must be parsed before being compared or formatted as a time.
         */
        private String pushTime;
        /**
         * Viewer count as text.
         */
        private String watches;

        public String getListId() {
            return listId;
        }

        public String getLiveId() {
            return liveId;
        }

        public String getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadpic() {
            return headpic;
        }

        public String getPushTime() {
            return pushTime;
        }

        public String getWatches() {
            return watches;
        }
    }
}
