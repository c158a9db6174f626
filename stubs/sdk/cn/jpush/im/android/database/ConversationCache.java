package cn.jpush.im.android.database;

import android.content.ContentValues;

import cn.jpush.im.android.StandInService;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.conversation.ChatMessage;
import cn.jpush.im.android.conversation.ChatRoomConversation;
import cn.jpush.im.android.conversation.ContactInfo;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.GroupInfoImpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Stand-in for the IM SDK's cache of conversations. Single ones are the signed-in user's in the in-memory
// service; group and chat room ones are kept here. getOrCreate* give an existing one or null (the callers
// make it themselves); getGroupConversation and createConversation make it where missing. The member sets
// are those of the group info that a group conversation holds.
public final class ConversationCache {
    private static final ConversationCache INSTANCE = new ConversationCache();
    private final Map<String, ConversationImpl> conversations = new HashMap<String, ConversationImpl>();

    public static ConversationCache getInstance() {
        return INSTANCE;
    }

    private synchronized ConversationImpl find(ConversationType type, String targetId, boolean create) {
        if (type == ConversationType.single) return StandInService.conversation(targetId, create);
        ConversationImpl conv = conversations.get(type + "/" + targetId);
        if (conv == null && create) {
            conv = type == ConversationType.chatroom ? new ChatRoomConversation() : new ConversationImpl();
            conv.setType(type);
            conv.setTargetId(targetId);
            conv.setTitle(targetId);
            conversations.put(type + "/" + targetId, conv);
        }
        return conv;
    }

    public ConversationImpl getOrCreateGroupConversation(long groupId) {
        return find(ConversationType.group, String.valueOf(groupId), false);
    }

    public ConversationImpl getGroupConversation(long groupId) {
        return find(ConversationType.group, String.valueOf(groupId), true);
    }

    public ConversationImpl getOrCreateConversation(String userName, String appKey) {
        return find(ConversationType.single, userName, false);
    }

    public ConversationImpl getOrCreateConversation(ConversationType type, String targetId, String appKey) {
        return find(type, targetId, false);
    }

    public synchronized boolean deleteGroupConversation(long groupId) {
        return conversations.remove(ConversationType.group + "/" + groupId) != null;
    }

    public ConversationImpl createConversation(ConversationType type, String targetId, String appKey, String title, long time) {
        ConversationImpl conv = find(type, targetId, true);
        if (conv != null && title != null) conv.setTitle(title);
        if (conv != null && time > conv.getLastMsgDate()) conv.setLastMsgDate(time);
        return conv;
    }

    public void updateLatestMessage(ConversationType type, String targetId, String appKey, ChatMessage msg) {
        ConversationImpl conv = find(type, targetId, false);
        if (conv != null) conv.setLatestMessage(msg);
    }

    public void updateLastMessage(ConversationType type, String targetId, String appKey, ChatMessage msg) {
        updateLatestMessage(type, targetId, appKey, msg);
    }

    public void updateTitle(ConversationType type, String targetId, String appKey, String title) {
        ConversationImpl conv = find(type, targetId, false);
        if (conv != null) conv.setTitle(title);
    }

    public void setExtra(ConversationType type, String targetId, String appKey, String extra) {
        ConversationImpl conv = find(type, targetId, false);
        if (conv != null) conv.setExtra(extra);
    }

    // The group's row changed: the conversation takes the group info anew.
    public void updateGroupInfo(long groupId, ContentValues values) {
        ConversationImpl conv = getOrCreateGroupConversation(groupId);
        if (conv != null) conv.setTargetInfo(GroupDao.queryGroup(groupId));
    }

    // The user's row changed: the conversation takes the stored user anew.
    public void updateSingleInfo(String userName, String appKey, ContentValues values) {
        ConversationImpl conv = find(ConversationType.single, userName, false);
        ContactInfo user = UserInfoStore.getUserByName(userName, appKey);
        if (conv != null && user != null) conv.setTargetInfo(user);
    }

    // The groups' no-disturb and blocked flags were reset in the database.
    public synchronized void clearGroupAtFlags() {
        for (ConversationImpl conv : conversations.values()) {
            if (conv.getTargetInfo() instanceof GroupInfoImpl) ((GroupInfoImpl) conv.getTargetInfo()).setNoDisturb(0);
        }
    }

    public synchronized void clearGroupMute() {
        for (ConversationImpl conv : conversations.values()) {
            if (conv.getTargetInfo() instanceof GroupInfoImpl) ((GroupInfoImpl) conv.getTargetInfo()).setGroupBlocked(0);
        }
    }

    public void addGroupMembers(long groupId, List<Long> ids) { edit(groupId, 0, ids, true); }
    public void removeGroupMembers(long groupId, List<Long> ids) { edit(groupId, 0, ids, false); }
    public void addGroupKeepers(long groupId, List<Long> ids) { edit(groupId, 1, ids, true); }
    public void removeGroupKeepers(long groupId, List<Long> ids) { edit(groupId, 1, ids, false); }
    public void addSilencedMembers(long groupId, List<Long> ids) { edit(groupId, 2, ids, true); }
    public void removeSilencedMembers(long groupId, List<Long> ids) { edit(groupId, 2, ids, false); }

    // The group handlers hand these the whole new set of members, silenced members or keepers.
    public void addGroupMemberIds(long groupId, Collection<Long> ids) { edit(groupId, 0, null, false); edit(groupId, 0, ids, true); }
    public void removeGroupMemberIds(long groupId, Set<Long> ids) { edit(groupId, 2, null, false); edit(groupId, 2, ids, true); }
    public void removeGroupAdminIds(long groupId, Set<Long> ids) { edit(groupId, 1, null, false); edit(groupId, 1, ids, true); }

    // Adds or removes ids of the members (0), keepers (1) or silenced members (2); null ids: all.
    private synchronized void edit(long groupId, int which, Collection<Long> ids, boolean add) {
        ConversationImpl conv = getOrCreateGroupConversation(groupId);
        if (conv == null || !(conv.getTargetInfo() instanceof GroupInfoImpl)) return;
        GroupInfoImpl group = (GroupInfoImpl) conv.getTargetInfo();
        Set<Long> set = which == 0 ? group.getMemberIds() : which == 1 ? group.getIdSet() : group.getExtraIds();
        if (set == null) set = new LinkedHashSet<Long>();
        if (ids == null) set.clear();
        else if (add) set.addAll(ids);
        else set.removeAll(ids);
        if (which == 0) group.setGroupMemberIds(set);
        else if (which == 1) group.setIdSet(set);
        else group.setExtraIds(set);
    }
}
