package cn.jpush.im.android.conversation;

import android.text.TextUtils;

import cn.jpush.im.android.StandInService;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.Gson;

import java.io.File;
import java.util.Map;

// Stand-in for the IM SDK's user record behind UserInfo, with the members the app, the in-memory service
// and the IM code use. The avatar is the path of a local file; "marked" is the friend flag, "star" and
// "blacklist" flags are set under two names each.
public class ContactInfo extends UserInfo {
    private long userID;
    private String userName, appKey, nickname, notename, noteText, signature, region, address, avatar, birthday, extrasString, alias, remark;
    private String genderString = "";
    private Gender gender = Gender.unknown;
    private int star, blacklist, noDisturb, mTime, flags;
    private boolean friend;

    @Override public long getUserID() { return userID; }
    @Override public String getUserName() { return userName; }
    public String getAppKey() { return appKey; }
    @Override public String getNickname() { return nickname; }
    @Override public String getNotename() { return notename; }
    public String getNoteText() { return noteText; }
    public String getSignature() { return signature; }
    public String getRegion() { return region; }
    public String getAddress() { return address; }
    public String getAvatar() { return avatar; }
    public String getBirthdayString() { return birthday; }
    public String getExtrasString() { return extrasString; }
    public String getGenderString() { return genderString; }
    public Gender getGender() { return gender; }
    public int getStar() { return star; }
    public int getBlacklist() { return blacklist; }
    @Override public int getNoDisturb() { return noDisturb; }
    @Override public int getmTime() { return mTime; }
    @Override public boolean isFriend() { return friend; }

    @Override
    public File getAvatarFile() {
        return TextUtils.isEmpty(avatar) ? null : new File(avatar);
    }

    public String getDisplayName(boolean withNotename) {
        if (withNotename && !TextUtils.isEmpty(notename)) return notename;
        return TextUtils.isEmpty(nickname) ? userName : nickname;
    }

    public void setUserID(long userID) { this.userID = userID; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    @Override public void setNickname(String nickname) { this.nickname = nickname; }
    public void setNotename(String notename) { this.notename = notename; }
    public void setNoteText(String noteText) { this.noteText = noteText; }
    public void setSignature(String signature) { this.signature = signature; }
    @Override public void setRegion(String region) { this.region = region; }
    public void setAddress(String address) { this.address = address; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public void setBirthdayString(String birthday) { this.birthday = birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    @Override public void setBirthday(long birthday) { this.birthday = String.valueOf(birthday); }
    public void setExtrasString(String extras) { this.extrasString = extras; }
    public void setUserExtras(Map<String, String> extras) { this.extrasString = extras == null ? null : new Gson().toJson(extras); }
    public void setGenderString(String genderString) { this.genderString = genderString; }
    @Override public void setGender(Gender gender) { this.gender = gender; }
    public void setAlias(String alias) { this.alias = alias; }
    public void setRemark(String remark) { this.remark = remark; }
    public void setStar(int star) { this.star = star; }
    public void setStarFlag(int star) { this.star = star; }
    public void setBlacklist(int blacklist) { this.blacklist = blacklist; }
    public void setBlacklistFlag(int blacklist) { this.blacklist = blacklist; }
    public void setNoDisturb(int noDisturb) { this.noDisturb = noDisturb; }
    public void setmTime(int mTime) { this.mTime = mTime; }
    public void setFlags(int flags) { this.flags = flags; }
    public void setFriend(boolean friend) { this.friend = friend; }
    public void setMarked(boolean marked) { this.friend = marked; }

    // Copies the profile, and the blacklist, friend (with the notes) and no-disturb flags where asked.
    public void copyFrom(ContactInfo other, boolean blacklist, boolean friend, boolean noDisturb) {
        nickname = other.nickname;
        signature = other.signature;
        region = other.region;
        address = other.address;
        avatar = other.avatar;
        birthday = other.birthday;
        gender = other.gender;
        genderString = other.genderString;
        extrasString = other.extrasString;
        mTime = other.mTime;
        star = other.star;
        if (blacklist) this.blacklist = other.blacklist;
        if (friend) {
            this.friend = other.friend;
            notename = other.notename;
            noteText = other.noteText;
        }
        if (noDisturb) this.noDisturb = other.noDisturb;
    }

    @Override
    public void removeFromFriendList(BasicCallback callback) {
        StandInService.removeFriend(userName, callback);
    }
}
