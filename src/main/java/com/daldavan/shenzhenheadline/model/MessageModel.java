/*
 * Response with a public head and a body that wraps the message list msgList.
 */
package com.daldavan.shenzhenheadline.model;

import java.util.List;

public class MessageModel {

    public BaseResponseHead head;
    public Body body;

    public class Body {

        public List<MessageEntity> msgList;

    }
}
