/*
 * Chooses a sync task from the request type and runs it. handleResponse reads the type from the
 * key, or from the first message's category when the key is null, then creates a FriendSyncTask
 * for 200 or a GroupSyncTask for 201 and starts it. executeRequest later starts the same stored
 * task again with the caller's callback, so the field carries the task between the two calls.
 */
package cn.jpush.im.android.helpers.group;

import cn.jpush.im.android.helpers.group.sync.FriendSyncTask;
import cn.jpush.im.android.helpers.group.sync.GroupSyncTask;
import cn.jpush.im.android.helpers.group.sync.SyncTask;
import cn.jpush.im.android.image.Logger;
import cn.jpush.im.android.proto.message.sync.ContactSyncMessage;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

/**
 * 按请求类型生成对应的SyncTask
 * 由该SyncTask来进行消息的对应改动
 */
public class ConversationSyncHelper extends BaseEventHandler {

    private static final String logTag = "";
    private static final String[] STRINGS = {
            decode(""), decode("")
    };
    
    /**
     * Kept between calls; an unrecognized type in handleResponse leaves whatever task an earlier
     * call stored.
     */
    private SyncTask syncTask = null;

    // 按位置与五位密钥逐字符异或还原字符串
    private static String decode(String encoded) {
        // Same position-keyed XOR as in ContactSyncHelper, but with its own five keys.
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
    
    /**
     * Only 200 and 201 are accepted, matching the two cases in handleResponse.
     */
    static boolean isValidRequestType(int requestType){
        return requestType >= 200 
                && requestType <= 201;
    }
    

    @Override
    protected final void handleResponse(String key, List<ContactSyncMessage> syncMsgs, int eventType) {
        // Stays 0 when the key is null and there are no messages, or when the key part isn't
        // numeric; 0 falls to the warning branch.
        int requestType = 0;
        try{
            if (null != key) {
                requestType = Integer.parseInt(key.split("")[1]);
            } else if (null != syncMsgs && !syncMsgs.isEmpty()){
                requestType = (int)syncMsgs.get(0).getCategory();
            }
        }catch(NumberFormatException e){
            Logger.e(logTag, STRINGS[1]);
        }
        
        switch(requestType){
            case 200:
                syncTask = new FriendSyncTask(syncMsgs);
                break;
            case 201:
                syncTask = new GroupSyncTask(syncMsgs);
                break;
            default:
                Logger.w(logTag, STRINGS[0] + requestType);
                break;
        }
        
        // Started here without a callback; executeRequest is the call that passes the callback on.
        if (syncTask != null)
            syncTask.start();
    }

    @Override
    protected final void executeRequest(List<ContactSyncMessage> syncMsgs, final BasicCallback callback) {
        // Does nothing when no task has been created yet.
        if (syncTask != null){
            syncTask.start(callback);
        }
    }
    

}
