/*
 * Data holder for a promotion response. It pairs the shared response head with a body of public
 * fields for air quality, temperatures, weather, calendar, car limits and advert data.
 * PromotionBody is a non-static inner class, so creating one needs an enclosing PromotionModel
 * instance.
 */
package com.daldavan.shenzhenheadline.model;

import java.util.List;

public class PromotionModel {
    private BaseResponseHead head;
    private PromotionBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public PromotionBody getBody() {
        return body;
    }

    public void setBody(PromotionBody body) {
        this.body = body;
    }

    public class PromotionBody {
        public String PM;
        public String PMCondition;
        public String link;
        public int adMood;
        public String currentTem;
        public String minTem;
        public String maxTem;
        public String weather;
        public String showTime;
        public String reminder;
        public String calendar;
        public List<String> carLimit;
        public String adType;
        /**
         * Carries the tracking URL lists whose follow methods send this advert's click, show,
         * download and install requests.
         */
        public RepUrl repUrl;
        public String openClass;
        public String imgName;
        public String imgUrl;
        public String packageName;
        public int type;
    }
}
