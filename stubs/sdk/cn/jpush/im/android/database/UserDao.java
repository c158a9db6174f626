package cn.jpush.im.android.database;

import cn.jpush.im.android.conversation.ContactInfo;
import cn.jpush.im.android.entity.UserInfoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Stand-in for the IM SDK's user DAO, as the group DAO calls it: users by id, from the user store.
final class UserDao {
    private static final UserDao INSTANCE = new UserDao();

    static UserDao getInstance() {
        return INSTANCE;
    }

    static List<UserInfoImpl> queryUsers(Collection<Long> userIds) {
        List<ContactInfo> contacts = UserInfoStore.getUsers(userIds);
        if (contacts == null) return null;
        List<UserInfoImpl> users = new ArrayList<UserInfoImpl>();
        for (ContactInfo contact : contacts) users.add(new UserInfoImpl(contact));
        return users;
    }
}
