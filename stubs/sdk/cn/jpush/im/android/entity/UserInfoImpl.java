package cn.jpush.im.android.entity;

import cn.jpush.im.android.conversation.ContactInfo;

// Stand-in for the IM SDK's user entity of a group member: a view of the user's ContactInfo.
public class UserInfoImpl {
    private final ContactInfo contact;

    public UserInfoImpl(ContactInfo contact) {
        this.contact = contact;
    }

    public String getDisplayName(boolean withNotename) {
        return contact.getDisplayName(withNotename);
    }
}
