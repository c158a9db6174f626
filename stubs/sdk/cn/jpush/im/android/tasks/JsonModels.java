package cn.jpush.im.android.tasks;

// Stand-in for the IM SDK's JSON models, as the IM code reads them.
public final class JsonModels {

    // A contact's note name and note text.
    public static class ContactInfoEntity {
        public String memo_name;
        public String memo_others;
    }
}
