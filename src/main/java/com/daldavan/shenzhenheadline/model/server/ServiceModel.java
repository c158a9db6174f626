/*
 * Holds the parsed service menu response: a head and a body with a list of tags. Each tag carries
 * a display name and an images string.
 */
package com.daldavan.shenzhenheadline.model.server;

import com.daldavan.shenzhenheadline.model.BaseResponseHead;

import java.util.List;

/**
 * Response of getService.php: the service entries (name and icon) of the service menu.
 */
public class ServiceModel {
    private BaseResponseHead head;
    private BodyBean body;

    public BaseResponseHead getHead() {
        return head;
    }

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private List<TagsBean> tags;

        public List<TagsBean> getTags() {
            return tags;
        }

        public static class TagsBean {
            private String name;
            /**
             * One string per entry, not a list.
             */
            private String images;

            public String getName() {
                return name;
            }

            public String getImages() {
                return images;
            }
        }
    }
}
