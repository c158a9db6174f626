/*
 * Response wrapper pairing the common BaseResponseHead with a body of contact fields: address,
 * email and mobile.
 */
package com.daldavan.shenzhenheadline.model;

public class ActiveCheckJoin {
    private BaseResponseHead head;
    private JoinBody body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public JoinBody getBody() {
        return body;
    }

    public void setBody(JoinBody body) {
        this.body = body;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing ActiveCheckJoin.
     */
    public class JoinBody{
        public String addr;
        public String email;
        public String mobile;
    }
}
