package cn.jpush.im.android.database;

import cn.jpush.im.android.AppContextHolder;

import java.io.File;

// Stand-in for the IM SDK's files of a conversation, kept in a folder named by its key.
final class ConversationFiles {

    static void remove(String key) {
        delete(new File(AppContextHolder.appContext.getFilesDir(), "im/" + key));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
