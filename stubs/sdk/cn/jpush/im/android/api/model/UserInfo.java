package cn.jpush.im.android.api.model;

import cn.jpush.im.api.BasicCallback;

import java.io.File;

// Stand-in for the IM SDK's user profile, as the app and the IM code use it; ContactInfo holds the data.
public abstract class UserInfo {
    public enum Field { nickname, birthday, signature, gender, region, address, extras, all }

    public enum Gender {
        male, female, unknown;

        // The gender of an ordinal as stored; unknown for none.
        public static Gender get(Integer ordinal) {
            return ordinal == null || ordinal < 0 || ordinal >= values().length ? unknown : values()[ordinal];
        }
    }

    public abstract long getUserID();

    public abstract String getUserName();

    public abstract String getNickname();

    public abstract String getNotename();

    public abstract File getAvatarFile();

    public abstract int getNoDisturb();

    public abstract int getmTime();

    public abstract boolean isFriend();

    public abstract void setNickname(String nickname);

    public abstract void setRegion(String region);

    public abstract void setGender(Gender gender);

    public abstract void setBirthday(long birthday);

    public abstract void removeFromFriendList(BasicCallback callback);
}
