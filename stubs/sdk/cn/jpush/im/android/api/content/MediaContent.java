package cn.jpush.im.android.api.content;

// Stand-in for the IM SDK's base of the contents with a media file.
public abstract class MediaContent extends MessageContent {
}
