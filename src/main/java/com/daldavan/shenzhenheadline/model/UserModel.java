/*
 * Data holder for a user response: the shared head plus a body with the account's balances,
 * profile, contact and session fields. Both classes implement Serializable, so the whole object
 * can be written with Java serialization. BodyBean is a non-static inner class, so serializing a
 * body also writes its enclosing UserModel, which is why the outer class must stay Serializable
 * too.
 */
package com.daldavan.shenzhenheadline.model;

import java.io.Serializable;

public class UserModel implements Serializable {
    private BaseResponseHead head;
    private BodyBean body;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * Most values, numeric ones such as cash and height included, are kept as strings. Only
     * attention, sumcon, devote and isThirdLogin have primitive types.
     */
    public class BodyBean implements Serializable, Cloneable {
        public String cash;
        public String reward;
        public String integral;
        public String userId;
        public String userName;
        public String vCode;
        public String nickName;
        public String sex;
        public String height;
        public String birthday;
        public String maried;
        public String qq;
        public String wechat;
        public String microblog;
        public String mobile;
        public String headPic;
        public String lifepic;
        public String unitNature;
        public String weight;
        public String source;
        public String income;
        public String education;
        public String uType;
        public String interest;
        public String info;
        public String sessionKey;
        public String teacher;
        public String weichatid;
        public String userTmpp;
        public String uInvite;
        public String area;
        public String pwd;
        public String bsTime;
        public String regTime;
        public String lastTime;
        public int attention;//关注对象
        public int sumcon;//贡献金币
        public int devote;//贡献对象


        public boolean isThirdLogin;

        /**
         * Shallow copy through Object.clone: the copy shares every string field and the same
         * enclosing UserModel. It returns null if super.clone throws, though implementing
         * Cloneable lets Object.clone succeed here.
         */
        @Override
        public BodyBean clone() {
            BodyBean o = null;
            try {
                o = (BodyBean) super.clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return o;

        }
    }


}
