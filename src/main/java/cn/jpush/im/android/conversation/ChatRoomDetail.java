/*
 * Chat room detail whose fields can be filled in after creation and whose owner lookup works even
 * when the owner id is not yet known. ChatRoomConversation creates it with only a room id and
 * later fills it through copyFrom. getOwnerInfo either first fetches the room to learn and cache
 * ownerUID and then loads that user, or goes straight to the user lookup when the id is already
 * set.
 */
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.image.ApiUtils;
import cn.jpush.im.android.image.UserIdHelper;
import cn.jpush.im.android.tasks.GetChatRoomInfoTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;

import java.util.Collections;
import java.util.List;

public final class ChatRoomDetail extends ChatRoomInfo {
    private static final String CHECK_TAG;

    // decodes the obfuscated check string
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            char enc = chars[i];
            int seed = 0;
            switch (i % 5) {
                case 0:seed = 15;break;
                case 1:seed = 49;break;
                case 2:seed = 68;break;
                case 3:seed = 114;break;
                default:seed = 106;break;
            }
            chars[i] = ((char) (enc ^ seed));
            i++;
        } while (length > i);
        CHECK_TAG = new String(chars).intern();
    }

    /**
     * Only the room id is set; the other fields keep their defaults until copyFrom or setName
     * fills them.
     */
    public ChatRoomDetail(long roomId) {
        this.roomID = roomId;
    }

    /**
     * Copies the server-side fields from another detail and leaves this object's roomID unchanged.
     */
    final void copyFrom(ChatRoomDetail other) {
        this.name = other.name;
        this.appkey = other.appkey;
        this.ownerUID = other.ownerUID;
        this.maxMemberCount = other.maxMemberCount;
        this.desc = other.desc;
        this.totalMemberCount = other.totalMemberCount;
        this.createTime = other.createTime;
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public final void getOwnerInfo(GetUserInfoCallback callback) {
        if (!ApiUtils.checkState(CHECK_TAG, callback)) {
            return;
        } else {
            // An ownerUID of 0 means the owner is not known yet, so the room is fetched first.
            if (0L == ownerUID) {
                RequestCallback roomCallback = new RequestCallback() {
                    @Override
                    public final void gotResult(int status, String desc, Object result) {
                        List<ChatRoomDetail> roomInfo = (List<ChatRoomDetail>) result;
                        if (roomInfo != null && roomInfo.size() > 0) {
                            ChatRoomDetail detail = roomInfo.get(0);
                            // The owner id is cached so that later calls skip the room request and
                            // use the direct user lookup.
                            ownerUID = detail.ownerUID;
                            GetUserInfoTask task = new GetUserInfoTask(detail.ownerUID, callback, true, false, false);
                            task.execute();
                        } else {
                            // A null or empty room list passes the request's status and
                            // description to the caller with no user.
                            ApiUtils.invokeCallback(callback, status, desc, null);
                        }
                    }
                };
                GetChatRoomInfoTask task = new GetChatRoomInfoTask(Collections.singleton(this.roomID), roomCallback, false);
                task.execute();
            } else {
                final GetUserInfoListCallback ownerCallback = new GetUserInfoListCallback() {
                    @Override
                    public final void gotResult(int status, String desc, List<UserInfo> userInfoList) {
                        // Only the first user is passed on, or null when the list is null or
                        // empty, with the lookup's status and description.
                        UserInfo owner = userInfoList != null && !userInfoList.isEmpty() ? userInfoList.get(0) : null;
                        ApiUtils.invokeCallback(callback, status, desc, owner);
                    }
                };
                UserIdHelper.getUserInfoByUid(this.ownerUID, ownerCallback);
            }

        }
    }
}
