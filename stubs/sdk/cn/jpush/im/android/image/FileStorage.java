package cn.jpush.im.android.image;

import cn.jpush.im.android.AppContextHolder;
import cn.jpush.im.android.api.enums.ConversationType;

import java.io.File;

// Stand-in for the IM SDK's file storage: cached media by id in the cache folder, and each conversation's
// files in a folder of its own.
public final class FileStorage {

    public static String getCachePath(String mediaId) {
        return mediaId == null ? null : new File(AppContextHolder.appContext.getCacheDir(), mediaId).getAbsolutePath();
    }

    public static void deleteConversationFiles(ConversationType type, String targetId, String appKey) {
        delete(new File(AppContextHolder.appContext.getFilesDir(), "im/" + type + "_" + targetId + "_" + appKey));
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
