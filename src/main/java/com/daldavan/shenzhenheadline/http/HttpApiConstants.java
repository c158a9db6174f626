/*
 * Gathers the server endpoints as fixed URL strings and keeps two lookup tables between plate
 * labels and their number codes. Most endpoints sit directly under the /new/ path on the app host.
 * Three sit under its huajiaoApi subfolder, and the picture upload goes to a separate image host.
 * Callers use most strings as they are. PROTOCOL already carries an area query, and CODE_PHP ends
 * with an open dId parameter. Both maps are filled by static blocks when the class is first
 * initialised and hold the same pairs in opposite directions.
 */
package com.daldavan.shenzhenheadline.http;

import java.util.WeakHashMap;

public class HttpApiConstants {
    /**
     * Each constant is a complete https URL, so nothing here joins a base address at run time. The
     * ones OKHttpClient uses are passed straight to OkHttpUtils.
     */
    public static final String LOGIN_URL = "https://app.headline-news.example/new/login.php";
    public static final String GET_NEWS_DETAILS = "https://app.headline-news.example/new/getNewsDetails.php";
    public static final String GET_SERVICE = "https://app.headline-news.example/new/getService.php";
    public static final String ORDER_CHECK = "https://app.headline-news.example/new/order_check.php";
    /**
     * The area query is built into the string, so any further parameter must be appended with &
     * rather than ?.
     */
    public static final String PROTOCOL = "https://app.headline-news.example/new/protocol.php?area=shenzhen";
    public static final String GET_CODE = "https://app.headline-news.example/new/getCode.php";
    public static final String ACTIVE_JOIN = "https://app.headline-news.example/new/activeJoin.php";
    public static final String EXCHANGE = "https://app.headline-news.example/new/exchange.php";
    public static final String GET_ADDRESS = "https://app.headline-news.example/new/getAddress.php";
    public static final String ADD_ADDRESS = "https://app.headline-news.example/new/addAddress.php";
    public static final String TAKE_BACK = "https://app.headline-news.example/new/takeBack.php";
    public static final String CHECK_IN = "https://app.headline-news.example/new/checkIn2.php";
    public static final String CHECK_JOIN = "https://app.headline-news.example/new/checkjoin.php";
    public static final String CHECK_REG = "https://app.headline-news.example/new/checkReg.php ";

    public static final String REGISTER = "https://app.headline-news.example/new/register_new.php";
    public static final String UP_USER_INFO = "https://app.headline-news.example/new/upUserInfo.php";
    public static final String UPPASSWD = "https://app.headline-news.example/new/upPasswd.php";
    public static final String GET_QC_USER = "https://app.headline-news.example/new/getQCuser.php";
    public static final String GET_LUCKY = "https://app.headline-news.example/new/getLucky.php";
    public static final String GET_AD_URL = "https://app.headline-news.example/new/getAdUrl.php";
    public static final String ORDER_BEFORE_PAY = "https://app.headline-news.example/new/order_beforepay.php";
    public static final String GET_ACTIVE_SHOW_URL = "https://app.headline-news.example/new/getActiveShow.php";
    public static final String CHECK_VERSION_URL = "https://app.headline-news.example/new/checkVer.php";
    public static final String GET_CONFIG_URL = "https://app.headline-news.example/new/getConfig.php";
    public static final String GET_SCREEN_URL = "https://app.headline-news.example/new/getOpenScreen.php";
    /**
     * The attention list is read from GET_ATTENTION_URL and changed through SET_ATTENTION, one
     * line below.
     */
    public static final String GET_ATTENTION_URL = "https://app.headline-news.example/new/getAttentionList.php";
    public static final String SET_ATTENTION = "https://app.headline-news.example/new/setAttention.php";
    /**
     * OKHttpClient.getInterestResponse posts a BaseModel wrapping an empty Body here and hands the
     * reply to Utils.initChannel. SET_INTEREST_URL below receives the user's channel names joined
     * by commas under the key infos.
     */
    public static final String GET_INTEREST_URL = "https://app.headline-news.example/new/getInterest.php";
    public static final String SET_INTEREST_URL = "https://app.headline-news.example/new/setInterest.php";
    public static final String GET_AD_TASK = "https://app.headline-news.example/new/adtaskList.php";
    public static final String SEARCH_LIST_URL = "https://app.headline-news.example/new/searchListSphinx.php";
    public static final String GET_INFO_BY_INVITE = "https://app.headline-news.example/new/getUinfoByInvite.php";
    public static final String GET_INFO_LIST = "https://app.headline-news.example/new/getInfoList.php";
    /**
     * RELEASE posts an item, and RELEASE_DEL on the next line is its delete counterpart.
     */
    public static final String RELEASE = "https://app.headline-news.example/new/release.php";
    public static final String RELEASE_DEL = "https://app.headline-news.example/new/release_del.php";//删除消息
    public static final String GET_UINFO_BY_ID = "https://app.headline-news.example/new/getUinfoById.php";//根据id获取用户信息
    public static final String SET_TEACHER = "https://app.headline-news.example/new/setTeacher.php";//设置家教
    public static final String TX_REQUEST = "https://app.headline-news.example/new/txRequest.php";//提现接口
    public static final String CASH_DETAIL = "https://app.headline-news.example/new/getCashLog.php";//获取账户金额
    public static final String INTEGRA_DETAIL = "https://app.headline-news.example/new/getIntegraLog.php";//获取慧币日志
    public static final String SHARE_STATUS = "https://app.headline-news.example/new/share_statu.php";//获取分享状态
    public static final String FEEDBACK = "https://app.headline-news.example/new/feedback.php";//获取意见反馈
    public static final String SET_INVITE_URL = "https://app.headline-news.example/new/setInvite.php";//验证邀请码
    /**
     * The string ends with dId= and no value, so a caller must append the id itself. Used as it
     * stands, the request carries an empty dId.
     */
    public static final String CODE_PHP = "https://app.headline-news.example/new/code.php?dId=";
    public static final String GET_REVELATION = "https://app.headline-news.example/new/getRevelation.php";//获取爆料信息
    public static final String GET_CALENDER = "https://app.headline-news.example/new/getCalendar.php";//获取今日历史和营养
    public static final String GET_DEVOTE = "https://app.headline-news.example/new/getDevote.php";//获取今日热帖
    public static final String DISCUSS = "https://app.headline-news.example/new/discuss.php";//爆料接口
    public static final String REPORT = "https://app.headline-news.example/new/report.php";//举报
    public static final String SET_LIKE = "https://app.headline-news.example/new/setLike.php";//点赞
    public static final String GET_DISCUSS = "https://app.headline-news.example/new/getDiscuss.php";//获取评论
    public static final String GET_PM = "https://app.headline-news.example/new/getPm25.php";//获取PM2.5
    public static final String GET_ACTIVE_LIST = "https://app.headline-news.example/new/getActiveList.php";//获取活动列表
    public static final String GET_CAR_LIMIT = "https://app.headline-news.example/new/getCarLimit.php";//限行规则
    public static final String GET_DEVOTE_LIST = "https://app.headline-news.example/new/getDevoteList.php";//我的投稿
    public static final String GET_WEATHER = "https://app.headline-news.example/new/getWeather.php";//获取天气
    /**
     * Pairs with SET_COLLECT on the next line; one reads the collection list and the other changes
     * it.
     */
    public static final String GET_COLLECT_LIST = "https://app.headline-news.example/new/getCollectList.php";//我的收藏
    public static final String SET_COLLECT = "https://app.headline-news.example/new/setCollect.php";
    public static final String GET_PIC_LIST = "https://app.headline-news.example/new/getPicList.php";//爆款百科
    public static final String GET_MESSAGE = "https://app.headline-news.example/new/getMessage.php";//我的消息
    public static final String GET_SHOP_URL = "https://app.headline-news.example/new/getShopUrl.php";//商城地址


    /**
     * These three live-stream endpoints share the huajiaoApi subfolder under /new/ rather than
     * /new/ itself.
     */
    public static final String GET_ZHIBO_LIST = "https://app.headline-news.example/new/huajiaoApi/list_huajiao.php";//获取直播和预告列表
    public static final String RECORD_ZHIBO = "https://app.headline-news.example/new/huajiaoApi/record_huajiao.php";//直播回放信息
    public static final String ATTENTION_ZHIBO = "https://app.headline-news.example/new/huajiaoApi/attention_yugao.php";//直播预告关注

    //版块名称与编号互相转换
    public static WeakHashMap<String, String> UPLOAD_PIC_MAPS = new WeakHashMap<>();//根据名字获取快速发帖版块编号
    /**
     * Declared without a value and assigned only in the second static block, which runs after the
     * first one during class initialisation.
     */
    public static WeakHashMap<String, String> GET_PLATE_NAME_MAPS;//获取快速发帖名字

    /**
     * Unlike every other endpoint here, this one is on the image host rather than the app host.
     */
    public static final String UPLOAD_PIC = "https://img.headline-news.example/uploadPic.php";//图片上传接口

    static {
        // Name-to-code pairs. For example, get("【随手拍】") gives "4". The codes run 4, then 7 through
        // 28, grouped by the section comments below.
        UPLOAD_PIC_MAPS.put("【随手拍】", "4");
        UPLOAD_PIC_MAPS.put("【直播】", "7");
        UPLOAD_PIC_MAPS.put("【拼团】", "8");
        UPLOAD_PIC_MAPS.put("【凑单】", "9");
        UPLOAD_PIC_MAPS.put("【晒物】", "10");
        UPLOAD_PIC_MAPS.put("【纠结】", "11");
        UPLOAD_PIC_MAPS.put("【我请客】", "12");
        UPLOAD_PIC_MAPS.put("【AA制】", "13");
        UPLOAD_PIC_MAPS.put("【谁请我】", "14");
        //房屋
        UPLOAD_PIC_MAPS.put("【求租】", "15");
        UPLOAD_PIC_MAPS.put("【出租】", "16");
        UPLOAD_PIC_MAPS.put("【想买房】", "17");
        UPLOAD_PIC_MAPS.put("【想卖房】", "18");
        //婚恋
        UPLOAD_PIC_MAPS.put("【找男朋友】", "19");
        UPLOAD_PIC_MAPS.put("【找女朋友】", "20");
        //教育
        UPLOAD_PIC_MAPS.put("【早教】", "21");
        UPLOAD_PIC_MAPS.put("【幼儿园】", "22");
        UPLOAD_PIC_MAPS.put("【小学】", "23");
        UPLOAD_PIC_MAPS.put("【初中】", "24");
        UPLOAD_PIC_MAPS.put("【高中】", "25");
        UPLOAD_PIC_MAPS.put("【大学】", "26");
        UPLOAD_PIC_MAPS.put("【留学】", "27");
        UPLOAD_PIC_MAPS.put("【课外辅导】", "28");
    }

    static {
        // Builds the reverse table, where each entry mirrors one in the block above. Adding or
        // renaming a plate means editing both blocks, or the two lookups will disagree. For
        // example, code "15" maps back to "【求租】", the key that yields "15" above.
        GET_PLATE_NAME_MAPS = new WeakHashMap<>();
        GET_PLATE_NAME_MAPS.put("4", "【随手拍】");
        GET_PLATE_NAME_MAPS.put("7", "【直播】");
        GET_PLATE_NAME_MAPS.put("8", "【拼团】");
        GET_PLATE_NAME_MAPS.put("9", "【凑单】");
        GET_PLATE_NAME_MAPS.put("10", "【晒物】");
        GET_PLATE_NAME_MAPS.put("11", "【纠结】");
        GET_PLATE_NAME_MAPS.put("12", "【我请客】");
        GET_PLATE_NAME_MAPS.put("13", "【AA制】");
        GET_PLATE_NAME_MAPS.put("14", "【谁请我】");
        //房屋
        GET_PLATE_NAME_MAPS.put("15", "【求租】");
        GET_PLATE_NAME_MAPS.put("16", "【出租】");
        GET_PLATE_NAME_MAPS.put("17", "【想买房】");
        GET_PLATE_NAME_MAPS.put("18", "【想卖房】");
        //婚恋
        GET_PLATE_NAME_MAPS.put("19", "【找男朋友】");
        GET_PLATE_NAME_MAPS.put("20", "【找女朋友】");
        //教育
        GET_PLATE_NAME_MAPS.put("21", "【早教】");
        GET_PLATE_NAME_MAPS.put("22", "【幼儿园】");
        GET_PLATE_NAME_MAPS.put("23", "【小学】");
        GET_PLATE_NAME_MAPS.put("24", "【初中】");
        GET_PLATE_NAME_MAPS.put("25", "【高中】");
        GET_PLATE_NAME_MAPS.put("26", "【大学】");
        GET_PLATE_NAME_MAPS.put("27", "【留学】");
        GET_PLATE_NAME_MAPS.put("28", "【课外辅导】");
    }
}
