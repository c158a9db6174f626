/*
 * Data holder for a calendar response: the shared head plus a body with calendar and taday strings
 * and two string lists, should and avoid. LunarBody is a non-static inner class, so it needs an
 * enclosing LunarModel instance.
 */
package com.daldavan.shenzhenheadline.model.server;

import com.daldavan.shenzhenheadline.model.BaseResponseHead;

import java.util.List;

public class LunarModel {
    private BaseResponseHead head;
    private LunarBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public LunarBody getBody() {
        return body;
    }

    public void setBody(LunarBody body) {
        this.body = body;
    }

    public class LunarBody {
        public String calendar;
        public String taday;
        public List<String> should, avoid;
    }
}
