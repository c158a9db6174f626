package cn.jpush.im.android.api.enums;

// Stand-in for the IM SDK's message content types.
public enum ContentType {
    text, image, voice, location, video, file, custom, prompt, eventNotification, unknown
}
