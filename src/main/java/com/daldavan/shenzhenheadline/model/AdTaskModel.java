/*
 * Holds a parsed ad task response: a head and a body with a list of tasks, each with id, title,
 * text, picture URL and link. All classes implement Serializable, so the objects can be stored in
 * an Intent or Bundle.
 */
package com.daldavan.shenzhenheadline.model;

import java.io.Serializable;
import java.util.List;

/**
 * Response of adtaskList.php: one page of ad tasks; the id of the last task is the next cursor.
 */
public class AdTaskModel implements Serializable {
    public BaseResponseHead head;
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean implements Serializable {
        private List<InfosBean> infos;

        public List<InfosBean> getInfos() {
            return infos;
        }

        /**
         * Row item of AdTaskAdapter, which reads picurl, title and content.
         */
        public static class InfosBean implements Serializable {
            private String id;
            private String title;
            private String content;
            private String picurl;
            private String link;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public String getPicurl() {
                return picurl;
            }

            public String getLink() {
                return link;
            }
        }
    }
}
