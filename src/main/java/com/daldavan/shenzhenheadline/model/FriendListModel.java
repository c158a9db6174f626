package com.daldavan.shenzhenheadline.model;

import java.util.List;

/**
 * Response of getQCuser.php: one page of users matching the friend search.
 */
public class FriendListModel {
    private BaseResponseHead head;
    private BodyBean body;

    public BaseResponseHead getHead() {
        return head;
    }

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private List<UserModel.BodyBean> userlist;

        public List<UserModel.BodyBean> getUserlist() {
            return userlist;
        }
    }
}
