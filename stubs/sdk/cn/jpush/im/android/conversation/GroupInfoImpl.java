package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.database.UserInfoStore;
import cn.jpush.im.android.image.FileStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

// Stand-in for the IM SDK's group record behind GroupInfo, as the group DAO and the IM code use it.
// The id sets: members, silenced members (extra ids) and keepers (id set). The avatar is a media id.
public class GroupInfoImpl extends GroupInfo {
    private int rowId, groupLevel, groupFlag, maxMemberCount, noDisturb, groupBlocked;
    private long groupID, ownerId;
    private String ownerName, groupName, groupDescription, avatar;
    private Set<Long> memberIds, extraIds, idSet;

    public long getGroupID() { return groupID; }
    @Override public String getGroupName() { return groupName; }
    public String getGroupDescription() { return groupDescription; }
    public String getAvatar() { return avatar; }
    public int getGroupLevel() { return groupLevel; }
    public int getGroupFlag() { return groupFlag; }
    public int getMaxMemberCount() { return maxMemberCount; }
    @Override public int getNoDisturb() { return noDisturb; }
    public int isGroupBlocked() { return groupBlocked; }
    public Set<Long> getMemberIds() { return memberIds; }
    public Set<Long> getExtraIds() { return extraIds; }
    public Set<Long> getIdSet() { return idSet; }

    @Override
    public File getAvatarFile() {
        return avatar == null ? null : new File(FileStorage.getCachePath(avatar));
    }

    @Override
    public List<UserInfo> getGroupMembers() {
        List<ContactInfo> members = UserInfoStore.getUsers(memberIds);
        return members == null ? new ArrayList<UserInfo>() : new ArrayList<UserInfo>(members);
    }

    public void setRowId(int rowId) { this.rowId = rowId; }
    public void setGroupID(long groupID) { this.groupID = groupID; }
    public void setOwnerId(long ownerId) { this.ownerId = ownerId; }
    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }
    public void setGroupName(String groupName) { this.groupName = groupName; }
    public void setGroupDescription(String groupDescription) { this.groupDescription = groupDescription; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public void setGroupLevel(int groupLevel) { this.groupLevel = groupLevel; }
    public void setGroupFlag(int groupFlag) { this.groupFlag = groupFlag; }
    public void setNoDisturb(int noDisturb) { this.noDisturb = noDisturb; }
    public void setMaxMemberCount(int maxMemberCount) { this.maxMemberCount = maxMemberCount; }
    public void setGroupBlocked(int groupBlocked) { this.groupBlocked = groupBlocked; }
    public void setGroupMemberIds(Set<Long> memberIds) { this.memberIds = memberIds; }
    public void setExtraIds(Set<Long> extraIds) { this.extraIds = extraIds; }
    public void setIdSet(Set<Long> idSet) { this.idSet = idSet; }
}
