/*
 * Shared constants: integer request codes for activity and permission results, and string key
 * names for request parameters and stored values. As interface fields, all are implicitly public,
 * static and final.
 */
package com.daldavan.shenzhenheadline.http.utils;

/**
 * 字段参数
 */
public interface   DataCode {
    /**
     * These codes are passed when a result or permission request starts and compared when its
     * answer comes back, so changing one means changing both sides.
     */
    final int TO_LOGIN = 0x66;
    final int MODIFY_INTEREST = 10;
    final int NOTIFICATION_REQUEST_CODE = 0x15;
    final int PAY_REQUEST_CODE = 0x0b;
    final int INSTALL_REQUEST_CODE = 0x17;
    final int STORAGE_PERMISSIONS_REQUEST_CODE = 10001;
    final int CAMERA_REQUEST_CODE = 10101;
    final int FILECHOOSER_RESULTCODE_5 = 100;
    final int FILE_CHOOSER_RESULT_CODE = 1000;
    final int CODE_CAMERA_REQUEST = 0x65;
    final int CODE_GALLERY_REQUEST = 0x66;
    final int CODE_RESULT_REQUEST = 0x67;


    /**
     * Each string is the exact key name sent or read, so editing a value changes the key itself
     * and not just the constant.
     */
    final String OPEN_JPUSH = "open_jpush";
    final String SAVE_FLOW = "ProvincialFlow";
    final String PERMISSION = "CheckPermission";
    final String SETTING = "setting";
    final String GET_LIST = "getList";
    final String GET_NEWS_LIST = "getNewsList";
    final String GET_VIDEO_LIST = "getVideoList";
    final String WORDS = "words";
    final String TYPE = "type";
    final String LINK = "link";
    final String VERSION = "version";
    final String COMMENT = "comment";
    final String NEWS_ID = "newsId";
    final String PIC_TYPE = "picType";
    final String PIC_DATA = "picData";
    final String PIC_URL = "picUrl";
    final String OPT_MOOD = "optMood";
    final String USER_ID = "userId";
    final String INFO_ID = "infoId";
    final String TYPE_ID = "typeId";
    /**
     * Same string as TYPE, so both constants name one field.
     */
    final String PUBLISH_TYPE = "type";
    final String SEQUENCE_ID = "sequenceId";
    final String USERNAME = "userName";
    final String PASSWORD = "password";
    final String TITLE = "title";
    final String AUTHOR = "author";
    final String VERIFICATION = "verification";
    final String MOBILE = "mobile";
    final String COLUMN_ID = "columnId";
    final String PAGE = "page";
    final String UNIT_NATURE = "unitNature";
    final String AGE = "age";
    final String SEX = "sex";
    final String INCOME = "income";
    final String AREA = "area";
    final String EDU = "education";
    final String INTEREST = "interest";
    final String IMG_CODE = "imgCode";
    final String COLUMNS = "columns";
    final String HEADPIC = "headPic";
    final String NEWS_TITLE = "newsTitle";
    final String INVITE = "invite";
    final String SUBCOLU = "subcolu";
    final String BEGIN_NUM = "beginNum";
    final String AMOUNT = "amount";
    final String INFOS="infos";

    final String PHONE_NUMBER = "phoneNumber";
    final String ERROR_CODE = "error_code";
    final String ERR_MSG = "error_msg";

    final String USER_SEXMYY = "userpicsexmyy";
    final String USER_NAMEMYY = "useranemyy";
    final String USER_SOURCEMYY = "userpicsourceemyy";
    final String USER_PIC = "userpic";


    /**
     * Match the keys getHead sets on every call; they hold empty strings there when no location
     * fix exists.
     */
    final String LATITUDE = "latitude";
    final String LONGITUDE = "longitude";

    final String EMAIl = "eMail";
    final String ID = "id";
    final String MOOD = "mood";


    final String COMMENT_ID = "commentId";

    final String OBJ_NAME = "objName";
    /**
     * Same key string as MOBILE.
     */
    final String USER_MOBILE = "mobile";
    final String MICROBLOG = "microBlog";
    final String WEICHATID = "weichatId";

    final String TAGS = "tags";
    final String CONTENT = "content";
    final String ADDR = "addr";
    final String ACTIVE = "active";
    final String STIME = "sTime";
    final String ACTIVE_ID = "actId";
    final String ANDROID = "android";
    /**
     * Same key string as LINK.
     */
    final String DETAIL_LINK = "link";
    final String AD_DOWNLOAD_REP = "adDownloadRep";
    /**
     * timestamp and MAC match the literal keys that RequestHeaderUtils.getHead writes into the
     * header map.
     */
    final String TIMESTAMP = "timestamp";
    final String MAC = "MAC";
    final String SET_ALIAS = "set_alias";

    /**
     * 设备信息相关参数
     */
    final String PLATFORM = "platform";
    /**
     * These keys match literals that getHead puts into the header, but getHead writes the literal
     * strings directly rather than using these constants.
     */
    final String DEVICE_ID = "deviceId";
    final String BRAND = "brand";
    final String MODEL = "model";



}
