/*
 * Response with public head and body fields; the body lists entries with a student id, nickname,
 * avatar, devote value and last time.
 */
package com.daldavan.shenzhenheadline.model;

import java.util.List;

public class DevoteModel {

    public Body body;
    public BaseResponseHead head;

    public class Body {

        public List<DevoteEntity> list;

    }

    public class DevoteEntity {
        public String stid;
        public String studentNick;
        public String studentHead;
        public String devote;
        public String lastTime;
    }
}
