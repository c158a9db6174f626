/*
 * Acts as a static store over SharedPreferences. The logged-in UserModel and the
 * ChannelConfigModel are saved with Java serialization, Base64-encoded and written to a file whose
 * name and key are both the MD5 of the class's simple name. Each is also cached in a static field,
 * so getAccount and getConfig read disk only until a value is loaded. Storing an account logs the
 * user into JMessage, registering and retrying through loginJpush when login fails. The remaining
 * methods read and write single typed values and keep a per-user JSON map of read-tag counts that
 * getUserReadTag sorts by count.
 */
package com.daldavan.shenzhenheadline.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.daldavan.shenzhenheadline.PekingApplication;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.PekingStringCallBack;
import com.daldavan.shenzhenheadline.model.ChannelConfigModel;
import com.daldavan.shenzhenheadline.model.UserModel;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.huajiao.sdk.base.utils.LogUtils;
import com.huajiao.sdk.hjbase.utils.NumberUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefController {
    public static final String PEKING_CACHE = "Peking_cache";//本地配置
    public static final String UNREAD_NEW_FRIEND_EVENT_NUMBER = "unreadNewFriendEventNumber"; //未读好友验证消息条目数
    public static final String USER_IM_FRIEND = "user_im_friend";
    public static final String CHECK_IN_DATE = "Checkin_date"; //签到日期
    public static final String HISTORY_VERSION_CODE = "HistoryVersionCode";
    public static final String NORMAL_CONFIG = "config";//全局配置
    public static final String SHOW_CHOSE_TEXT = "choseTextShow";
    /**
     * In-memory copy of the stored account; null means not yet loaded, cleared, or nothing stored.
     */
    static UserModel account;
    static ChannelConfigModel configModel;
    /**
     * Number of failed JMessage login attempts so far, shared across loginJpush calls; reset to 0
     * on success or once it reaches 3.
     */
    private static int loginTime;

    public static boolean changeTab;


    /**************************************************************************************************
     * ************************************** 账号登录 **********************************************
     **************************************************************************************************/
    public static void storageAccount(UserModel user) {
        // The preference file name and the key inside it are the same MD5 string, matching what
        // getAccount and clearAccount use.
        String prefName = Utils.MD5(UserModel.class.getSimpleName());
        account = user;
        // The static cache is updated before the write, so getAccount returns the new user at once
        // even though apply writes asynchronously.
        storageObject(user, prefName, prefName);
        // Ends any previous IM session before logging in as this user.
        JMessageClient.logout();
        loginJpush(user.getBody());
    }

    /**
     * @param uid 用户id
     */
    public static void storageAccountById(String uid) {
        Body body = new Body();
        body.put("userId", uid);
        // Posts the userId. The account is stored only when the parsed head reports error_code 0;
        // parse errors are printed and network errors are ignored, leaving the current account
        // unchanged.
        OKHttpClient.doPost("https://api.example/new/getUinfoById.php", new BaseModel(body), new PekingStringCallBack() {
            @Override
            public void onSuccess(String response, int id) {
                try {
                    UserModel user = GsonUtil.fromJson(response, UserModel.class);
                    if (user.getHead().error_code == 0) {
                        OKHttpClient.getInterestResponse();
                        storageAccount(user);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e, int id) {

            }
        }, 1);
    }

    /**************************************************************************************************
     * ************************************** IM 注册与登录 **********************************************
     **************************************************************************************************/
    public static void loginJpush(final UserModel.BodyBean user) {
        // Retry flow: if the first login fails while loginTime is 0, the user is registered,
        // loginTime becomes 1 and login is retried whatever the registration result. Later
        // failures only increment and retry. Attempts run at loginTime 0, 1 and 2; when the count
        // reaches 3, the next call resets it and makes no request.
        if (loginTime < 3) {
            final String userName = ResLoader.getString(R.string.prefix) + user.userId;
            // The IM password is the MD5 of regTime concatenated with userId, so the same account
            // always yields the same credentials.
            final String passWord = Utils.MD5(user.regTime + user.userId);

            JMessageClient.login(userName, passWord, new BasicCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage) {
                    LogUtils.d("login", "gotResult: " + responseCode + "String=" + responseMessage);
                    //0为成功，若是首次登录失败则进行注册
                    if (responseCode == 0) {
                        // On success the counter is cleared before the profile is pushed to
                        // JMessage.
                        loginTime = 0;
                        UserInfo userInfo = JMessageClient.getMyInfo();

                        if (userInfo != null) {
                            userInfo.setNickname(user.userName);
                            userInfo.setRegion(user.area);
                            // sex "1" maps to male, "2" to female, and any other value, including
                            // null, to unknown.
                            if ("1".equals(user.sex)) {
                                userInfo.setGender(UserInfo.Gender.male);
                            } else if ("2".equals(user.sex)) {
                                userInfo.setGender(UserInfo.Gender.female);
                            } else {
                                userInfo.setGender(UserInfo.Gender.unknown);
                            }
                            // Converts seconds to milliseconds, e.g. "86400" becomes 86400000; an
                            // unparsable value yields 0.
                            userInfo.setBirthday(NumberUtils.parseLong(user.birthday, 0L) * 1000L);

                            //更新头像
                            File avatarFile = ImageLoader.getInstance().getDiskCache().get(user.headPic);
                            if (avatarFile != null && avatarFile.exists()) {
                                JMessageClient.updateUserAvatar(avatarFile, new BasicCallback() {
                                    @Override
                                    public void gotResult(int responseCode, String responseMessage) {
                                        LogUtils.d("updateUserAvatar", "gotResult: " + responseCode + "String=" + responseMessage);
                                    }
                                });
                            }
                            Log.d("updateMyInfo", "setNickname: " + GsonUtil.toJson(userInfo));
                            JMessageClient.updateMyInfo(UserInfo.Field.all, userInfo, new BasicCallback() {
                                @Override
                                public void gotResult(int responseCode, String responseMessage) {
                                    LogUtils.d("updateMyInfo", "gotResult: " + responseCode + "String=" + responseMessage);
                                }
                            });
                        }
                    } else if (loginTime == 0) {
                        JMessageClient.register(userName, passWord, new BasicCallback() {
                            @Override
                            public void gotResult(int responseCode, String responseMessage) {
                                LogUtils.d("register", "gotResult: " + responseCode + "String=" + responseMessage);
                                //注册完成，在重新登录
                                loginTime++;
                                loginJpush(user);
                            }
                        });
                    } else {
                        loginTime++;
                        loginJpush(user);
                    }
                }
            });
        } else {
            // Reset so that a later call starts a fresh round of three attempts.
            loginTime = 0;
        }
    }

    /**
     * Lazily reads the serialized account; returns null if nothing is stored or deserialization
     * fails.
     */
    public static UserModel getAccount() {
        if (account == null) {
            String prefName = Utils.MD5(UserModel.class.getSimpleName());
            account = loadObject(prefName, prefName);
        }
        return account;
    }

    /**
     * Logs out of IM, drops the cached account and empties its whole preference file
     * asynchronously with apply.
     */
    public static void clearAccount() {
        JMessageClient.logout();
        SharedPreferences preferences = sharedPref(Utils.MD5(UserModel.class.getSimpleName()));
        account = null;
        preferences.edit().clear().apply();
        OKHttpClient.getInterestResponse();
    }

    /**************************************************************************************************
     * ************************************** 频道配置 **********************************************
     **************************************************************************************************/
    public static void storageConfig(ChannelConfigModel config) {
        String prefName = Utils.MD5(ChannelConfigModel.class.getSimpleName());
        configModel = config;
        storageObject(config, prefName, prefName);
    }

    public static ChannelConfigModel getConfig() {
        if (configModel == null) {
            String prefName = Utils.MD5(ChannelConfigModel.class.getSimpleName());
            configModel = loadObject(prefName, prefName);
        }
        return configModel;
    }

    /**
     * Unlike clearAccount this uses commit, so the return value reports whether the write
     * succeeded.
     */
    public static boolean clearConfig() {
        SharedPreferences preferences = sharedPref(Utils.MD5(ChannelConfigModel.class.getSimpleName()));
        configModel = null;
        return preferences.edit().clear().commit();
    }

    /**
     * Every file is opened MODE_PRIVATE through the application context from PekingApplication.
     */
    public static SharedPreferences sharedPref(String prefName) {
        return PekingApplication.getPekingAppContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    // Storage object should implements Serializable
    private static <T extends Serializable> void storageObject(T object, String prefName, String objectName) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);

            String objBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            sharedPref(prefName).edit().putString(objectName, objBase64).apply();
        } catch (IOException ioe) {
            Log.e("Prefernce", ioe.toString());
        }

    }

    /**
     * Same encoding for lists; loadObject2 is the matching reader that returns the value untyped.
     */
    public static void storageObject(List<?> object, String prefName, String objectName) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);

            String objBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            sharedPref(prefName).edit().putString(objectName, objBase64).apply();
        } catch (IOException ioe) {
            Log.e("Prefernce", ioe.toString());
        }

    }

    // Load a Base64-serialized object
    private static <T extends Serializable> T loadObject(String prefName, String objectName) {
        try {
            SharedPreferences sharedPreferences = sharedPref(prefName);
            if (sharedPreferences != null && sharedPreferences.getString(objectName, null) != null) {
                byte[] base64Bytes = Base64.decode(sharedPreferences.getString(objectName, null), Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);

                @SuppressWarnings("unchecked")
                T res = (T) ois.readObject();
                return res;
            }
        } catch (Exception e) {
            Log.e("Prefernce", e.toString());
        }
        return null;
    }

    // Load a Base64-serialized object
    public static Object loadObject2(String prefName, String objectName) {
        try {
            SharedPreferences sharedPreferences = sharedPref(prefName);
            if (sharedPreferences != null && sharedPreferences.getString(objectName, null) != null) {
                byte[] base64Bytes = Base64.decode(sharedPreferences.getString(objectName, null), Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
                ObjectInputStream ois = new ObjectInputStream(bais);

                return ois.readObject();
            }
        } catch (Exception e) {
            Log.e("Prefernce", e.toString());
        }
        return null;
    }

    /**
     * Only String, Boolean, Integer and Long values are written; any other type, or null, leaves
     * the key unchanged although apply still runs.
     */
    public static void storageParam(String prefName, String key, Object val) {
        SharedPreferences.Editor edit = sharedPref(prefName).edit();
        if (val instanceof String) {
            edit.putString(key, (String) val);
        } else if (val instanceof Boolean) {
            edit.putBoolean(key, (Boolean) val);
        } else if (val instanceof Integer) {
            edit.putInt(key, (Integer) val);
        } else if (val instanceof Long) {
            edit.putLong(key, (Long) val);
        }
        edit.apply();
    }


    /**
     * Returns "" when the key is missing; getString throws ClassCastException if the key holds a
     * non-string value.
     */
    public static String loadParam(String prefName, String key) {
        SharedPreferences sharedPreferences = sharedPref(prefName);
        if (sharedPreferences != null) {
            return sharedPreferences.getString(key, "");
        }
        return "";
    }

    public static int loadIntParam(String prefName, String key) {
        SharedPreferences sharedPreferences = sharedPref(prefName);
        if (sharedPreferences != null) {
            return sharedPreferences.getInt(key, 0);
        }
        return 0;
    }

    public static Boolean loadBooleanParam(String prefName, String key, boolean defValue) {
        SharedPreferences sharedPreferences = sharedPref(prefName);
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean(key, defValue);
        }
        return defValue;
    }

    /**
     * Reads from the file named "params"; a missing key gives "", which JSONObject rejects, so the
     * method returns null.
     */
    public static JSONObject loadParams(String key) {
        SharedPreferences sharedPreferences = sharedPref("params");
        if (sharedPreferences != null) {
            String jsonString = sharedPreferences.getString(key, "");
            try {
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }


    /**************************************************************************************************
     * ***********************************用户阅读历史标签***********************************************
     **************************************************************************************************/
    public static void storeUserReadTags(@NonNull String userId, String newTags) {
        // Counts are kept in the file "userId"+userId under key "tag" as a JSON object of tag to
        // count. For example, stored {"a":2} with newTags "a,b" becomes {"a":3,"b":1}. A tag
        // repeated in newTags is counted each time, and an empty newTags adds an "" tag, since
        // "".split(",") yields one empty string.
        String prefKey = "userId" + userId;
        String oldTags = loadParam(prefKey, "tag");
        try {
            ArrayMap<String, Integer> tagMap = new ArrayMap<>();
            JSONObject jsonObject = null;
            if (!TextUtils.isEmpty(oldTags)) {
                jsonObject = new JSONObject(oldTags);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    tagMap.put(key, jsonObject.optInt(key));
                }
            }
            for (String tag : newTags.split(",")) {
                if (tagMap.containsKey(tag)) {
                    tagMap.put(tag, tagMap.get(tag) + 1);
                } else {
                    if (jsonObject != null && jsonObject.has(tag)) {
                        tagMap.put(tag, jsonObject.optInt(tag) + 1);
                    } else {
                        tagMap.put(tag, 1);
                    }
                }
            }
            storageParam(prefKey, "tag", GsonUtil.toJson(tagMap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the "tag" key, leaving the rest of the user's file.
     */
    private static void clearUserTags(String userId) {
        String prefKey = "userId" + userId;
        sharedPref(prefKey).edit().remove("tag").apply();
    }

    /**
     * 获取用户阅读最多的标签，按阅读次数降序
     *
     * @param userId 用户id
     * @param limit  最多返回条数，不大于0时不限制
     */
    public static List<Map.Entry<String, Integer>> getUserReadTag(@NonNull String userId, int limit) {
        // Sorts entries by count, highest first; Collections.sort is stable, so ties keep the JSON
        // key order. For example, {"a":3,"b":5,"c":1} with limit 2 gives [b=5, a=3] as a subList
        // view. If a value is not an Integer or the JSON is malformed, the stored tags are cleared
        // and whatever was collected so far is returned.
        List<Map.Entry<String, Integer>> list = new ArrayList<>();
        try {
            String prefKey = "userId" + userId;
            String tags = loadParam(prefKey, "tag");
            if (!StringUtils.isEmpty(tags)) {
                JSONObject jsonObject = new JSONObject(tags);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    list.add(new AbstractMap.SimpleEntry<>(key, (Integer) jsonObject.get(key)));
                }
                Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
                    @Override
                    public int compare(Map.Entry<String, Integer> lhs, Map.Entry<String, Integer> rhs) {
                        return rhs.getValue().compareTo(lhs.getValue());
                    }
                });
                if (limit > 0 && list.size() > limit) {
                    return list.subList(0, limit);
                }
            }
        } catch (Exception e) {
            clearUserTags(userId);
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Joins the top keys with commas and drops the leading comma with deleteCharAt(0), e.g. [b=5,
     * a=3] gives "b,a"; an empty list gives "".
     */
    public static String getUserReadTagString(@NonNull String userId, int count) {
        List<Map.Entry<String, Integer>> tagList = getUserReadTag(userId, count);
        if (tagList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Integer> entry : tagList) {
                sb.append(",").append(entry.getKey());
            }
            sb.deleteCharAt(0);
            return sb.toString();
        }
        return "";
    }

    //虚拟币单位
    public static String getUnit() {
        // Returns the currency name from the cached config; a missing config or body throws and
        // falls back to "金币".
        try {
            return getConfig().getBody().inteName;
        } catch (Exception e) {
            e.printStackTrace();
            return "金币";
        }
    }

    /**
     * Returns the config's globalVar entry for key as an int; a missing config, body, map or key
     * throws and yields defVal.
     */
    public static int getGlobalNumber(String key, int defVal) {
        try {
            return getConfig().getBody().globalVar.get(key).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            return defVal;
        }
    }
}
