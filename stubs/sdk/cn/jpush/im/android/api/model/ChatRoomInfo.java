package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;

// Stand-in for the IM SDK's chat room info, as the IM code uses it; ChatRoomDetail fills it.
public abstract class ChatRoomInfo {
    protected long roomID, ownerUID, createTime;
    protected String name, appkey, desc;
    protected int maxMemberCount, totalMemberCount;

    public String getName() {
        return name;
    }

    public abstract void getOwnerInfo(GetUserInfoCallback callback);
}
