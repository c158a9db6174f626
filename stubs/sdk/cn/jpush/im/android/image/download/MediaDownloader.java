package cn.jpush.im.android.image.download;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.conversation.ChatMessage;
import cn.jpush.im.android.image.ApiUtils;

// Stand-in for the IM SDK's media downloader. The in-memory service keeps no media files, so a download
// completes at once without a file.
public class MediaDownloader {

    public void downloadImage(ChatMessage message, DownloadCompletionCallback callback, boolean serial) {
        ApiUtils.invokeCallback(callback, 2, "no media file");
    }

    public void downloadVoice(ChatMessage message, DownloadCompletionCallback callback, boolean serial) {
        ApiUtils.invokeCallback(callback, 2, "no media file");
    }
}
