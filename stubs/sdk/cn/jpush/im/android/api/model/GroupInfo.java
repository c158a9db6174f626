package cn.jpush.im.android.api.model;

import java.io.File;
import java.util.List;

// Stand-in for the IM SDK's group info, as the IM code uses it; GroupInfoImpl holds the data.
public abstract class GroupInfo {

    public abstract String getGroupName();

    public abstract List<UserInfo> getGroupMembers();

    public abstract File getAvatarFile();

    public abstract int getNoDisturb();
}
