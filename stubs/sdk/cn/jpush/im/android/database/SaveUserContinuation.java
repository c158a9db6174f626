package cn.jpush.im.android.database;

import cn.jpush.im.android.conversation.ContactInfo;
import cn.jpush.im.android.tasks.Continuation;
import cn.jpush.im.android.tasks.Task;

// Stand-in for the user table's step after the look-up: the user's row is updated if it exists,
// inserted if not.
final class SaveUserContinuation implements Continuation {
    private final ContactInfo contact;

    SaveUserContinuation(ContactInfo contact) {
        this.contact = contact;
    }

    public Object then(Task task) {
        return Boolean.TRUE.equals(task.getResult()) ? UserTable.updateUser(contact, true, true, true, true) : UserTable.insertUser(contact);
    }
}
