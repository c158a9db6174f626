package cn.jpush.im.android.api.event;

// Stand-in for the IM SDK's base of the message events: a response code and its description.
public class MessageBaseEvent {
    protected final int responseCode;
    protected final String responseDesc;

    public MessageBaseEvent(int responseCode, String responseDesc) {
        this.responseCode = responseCode;
        this.responseDesc = responseDesc;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseDesc() {
        return responseDesc;
    }
}
