/*
 * Response wrapper whose body lists banner pictures. Each BannerPic implements BannerEntity, so
 * code expecting that interface can read its URL and title. It also carries article-like fields:
 * content, counters, event times and participant values.
 */
package com.daldavan.shenzhenheadline.model;

import android.text.TextUtils;

import com.daldavan.shenzhenheadline.interfaces.BannerEntity;

import java.util.ArrayList;
import java.util.List;

public class FreeBannerModel {
    private BaseResponseHead head;
    private FreeBannerBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public FreeBannerBody getBody() {
        return body;
    }

    public void setBody(FreeBannerBody body) {
        this.body = body;
    }

    public class FreeBannerBody{
        public List<BannerPic> pics;

        public class BannerPic implements BannerEntity {
            public String id;
            /**
             * picurl and picUrl are separate fields that differ only in letter case.
             */
            public String picurl;
            public String link;
            public String title;
            public String picUrl;
            public String content;
            public String comment;
            public String share;
            public String collect;
            public String openClass;
            public String beginTime;
            public String endTime;
            public String closeTime;
            public String activeUser;
            public String activeJoin;
            public String activeCloseTime;
            public String noSub;
            public ArrayList<String> newsPic;

            @Override
            public String getUrl() {
                // If picUrl is null or empty, it is overwritten with picurl, so later calls return
                // that value directly. If both are empty, whatever picurl holds is returned.
                if (TextUtils.isEmpty(picUrl))
                    this.picUrl = picurl;
                return picUrl;
            }

            @Override
            public String getTitle() {
                return title;
            }
        }
    }

}
