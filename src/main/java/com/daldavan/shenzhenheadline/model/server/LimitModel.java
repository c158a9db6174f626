/*
 * Data holder for a limit response: the shared head plus a body with begin and end times, a week
 * string, an info list and an int named bood. LimitBody is a non-static inner class, so creating
 * one needs an enclosing LimitModel instance.
 */
package com.daldavan.shenzhenheadline.model.server;

import com.daldavan.shenzhenheadline.model.BaseResponseHead;

import java.util.List;

public class LimitModel {
    private BaseResponseHead head;
    private LimitBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public LimitBody getBody() {
        return body;
    }

    public void setBody(LimitBody body) {
        this.body = body;
    }

    public class LimitBody {
        public int bood;
        public String endTime;
        public List<String> info;
        public String beginTime;
        public String week;
    }
}
