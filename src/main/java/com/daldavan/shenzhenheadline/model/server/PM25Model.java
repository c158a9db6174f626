/*
 * Data holder for an air-quality response: the shared head plus a body whose pm25, info and step
 * values all arrive as strings. Any numeric use therefore has to parse them first.
 */
package com.daldavan.shenzhenheadline.model.server;

import com.daldavan.shenzhenheadline.model.BaseResponseHead;

public class PM25Model {
    private BaseResponseHead head;
    private PM25Body body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public PM25Body getBody() {
        return body;
    }

    public void setBody(PM25Body body) {
        this.body = body;
    }

    public class PM25Body {
        public String pm25;
        public String info;
        public String step;
    }
}
