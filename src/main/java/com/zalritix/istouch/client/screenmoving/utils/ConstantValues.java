/*
 * Holds intent actions, extra and preference key names and server paths, and builds request URLs
 * by joining a base address with a path. getInstance lazily creates one shared instance and keeps
 * the first Context passed to it. Later lookups use that Context to read the login flag and stored
 * service addresses from BasePreferences. Static bases such as BASIC_HOSTNAME, USERCENTER and MC
 * are shared process-wide, while most paths are instance fields that setters can replace. Getters
 * resolve their base at call time: getUSER_CENTER picks the user-center base, getSocialUrl reads a
 * stored preference, and kanDianUrl serves the getKAN_DIAN_* getters.
 */
package com.zalritix.istouch.client.screenmoving.utils;

import android.content.Context;

import com.zalritix.istouch.client.screenmoving.entity.AnonymousUser;

/**
 * The static constants can be read without an instance, but the URL builders need the object from
 * getInstance because they read instance paths and the stored context.
 */
public class ConstantValues {

    /**
     * Scheme prefix strings for local files, HTTP and RTSP sources.
     */
    public static final String FILE_PRE = "file:///";
    public static final String JX_ICON_LOGO_TOP = "jx_icon/top_logo.png";
    public static final String JX_ICON_LOGO_ONE = "jx_icon/load_logo_one.png";
    public static final String JX_ICON_LOGO_TWO = "jx_icon/load_logo_two.png";
    public static final String HTTP_PRE = "http://";
    public static final String RTSP_PRE = "rtsp://";
    public static final String ISNETWORKVIDEO = "isNetWorkVideo";
    public static final String VIDEO_NAME="video_name";
    public static final String VIDEO_URL="video_url";
    public static final String VIDEO_URL_BOX = "video_url_box";
    /**
     * Custom action strings in the android.intent.action namespace; senders and receivers must use
     * identical text, so editing one on one side stops delivery.
     */
    public static final String INTENT_SHOW_CASTSCREEN_DIALOG = "android.intent.action.SHOW_CASTSCREEN_DIALOG";
    public static final String INTENT_VIDEO_PLAYER = "android.intent.action.videoplayer";
    /**
     * VIDEO_TYPE is the key, and the three constants after it are the values defined here for it.
     */
    public static final String VIDEO_TYPE = "type";
    public static final String VIDEO_TYPE_NETWORK = "network";
    public static final String VIDEO_TYPE_NATIVE = "native";
    public static final String VIDEO_TYPE_LOOKBACK = "lookback";
    public static final String CHANNEL_WINDOW = "channel";
    public static final String LOOKBACK_LANDSCAPEPLAYER = "lookback_landscapeplayer";
    public static final String LOOKBACK_DETAIL = "detailwindow";

    public static final String VIDEOINFOLIST = "VideoInfoList";
    /**
     * Ends with type=, so the caller appends the type value directly; it is a fixed absolute URL,
     * so setBASIC_HOSTNAME does not change it.
     */
    public static final String MENUDATA = "http://catalog.example:8080/yst-search/program!getRetrievalProgramSerialListByKeywordXML.action?type=";
    public static final String SEARCH_KEY = "key";

    public static final String VIDEO_RECORD_POSITION = "recordPosition";
    public static final String VIDEO_TYPE_CHANNEL_ZUIXIN = "channel_zuixin";
    public static final String VIDEO_TYPE_KANDIAN_ZUIXIN = "kandian_zuixin";
    public static final String VIDEO_TYPE_KANDIAN_DIANBO = "kandian_dianbo";
    public static final int PLAY_DELAY = 5000;
    public static final String INTENT_PLAY_COMPLETION = "android.intent.action.PLAY_COMPLETION";
    public static final String INTENT_PLAY_ERROR = "android.intent.action.PLAY_ERROR";
    public static final String INTENT_PLAY_RECORD = "android.intent.action.PLAY_RECORD";
    public static final String VIDEO_START_TIME = "startTime";
    public static final String VIDEO_CHANNEL_NAME = "video_channel_name";
    public static final String RECOMMENDMENUPAGE = "http://catalog.example:8080/yst-search/program!getRetrievalKeywordsXML.action";
    /**
     * Rotation angles in degrees.
     */
    public static final int LEFT_ROTATION = 270;
    public static final int RIGHT_ROTATION = 90;
    /**
     * Fixed absolute URLs outside every settable base; SELECT_COLLECTION, SET_WATCHED and
     * SET_COLLECTION hold the same endpoint, and BATCH_WATCHED ends in a question mark so a query
     * string can follow.
     */
    public static final String SCORE_RECORD = "http://192.168.1.116/box_api/cntv-api/statistics.php";
    public static final String SELECT_COLLECTION = "http://192.168.1.116/box_api/SW_sns_setObject.php";
    public static final String SET_WATCHED = "http://192.168.1.116/box_api/SW_sns_setObject.php";
    public static final String OBTAIN_UUID = "http://192.168.1.116/box_api/panel/panelUser.php";
    public static final String SET_COLLECTION = "http://192.168.1.116/box_api/SW_sns_setObject.php";
    public static final String BATCH_WATCHED = "http://192.168.1.116/box_api/cntv-api/setSeen.php?";
    public static final String BATCH_COLLECTION = "http://192.168.1.116/box_api/cntv-api/setcollection.php";
    /**
     * Relative user-center paths; the matching getMINE_* getters repeat these paths as string
     * literals instead of reading these fields, so editing a field here leaves those getters
     * unchanged.
     */
    public static final String MINE_ANONYMOUS_LOGIN = "/box_api/userservice/anonymous/login";
    public static final String MINE_EDIT_HEAD_ICON = "/box_api/userservice/taipan/update/faceImg";
    public static final String MINE_EIDT_USER_INFO = "/box_api/userservice/update/userinfo";
    public static final String MINE_FIND_USER_BY_PHONE = "/box_api/userservice/taipan/findByPhone";
    public static final String MINE_GET_USER_FACEIMG = "/box_api/userservice/taipan/faceImg/";
    public static final String MINE_GET_USER_INFO = "/box_api/userservice/taipan/userInfo";
    public static final String MINE_GET_VALICODE = "/box_api/userservice/taipan/mobile/validateCode";
    public static final String MINE_LOGIN = "/box_api/userservice/user/login";
    public static final String MINE_REGISTER = "/box_api/userservice/registeruser";
    public static final String MINE_SEARCH_PROGRAM = "";
    /**
     * Mode flags with the values 0 and 1.
     */
    public static final int LOAD = 0;
    public static final int SET = 1;
    /*******************
     * 开机向导********************
     */
    public static final String HELP_URL_1 = "assets://help1.png";
    public static final String HELP_URL_2 = "assets://help2.png";
    public static final String HELP_URL_3 = "assets://help3.png";
    public static final String HELP_URL_4 = "assets://help4.png";
    /**
     * 是否从自带按钮进入面板播放
     */
    public static final String FROM_NATIVE_TO_PANEL = "fromNativeToPanel";
    public static final String FROM_NATIVE_TO_PANEL_TO_LAND = "fromNativeToPanelToLand";
    public static final String DETAILS_URL = "url";
    public static final String IS_PUSH = "isPushed";
    public static final String IS_QUITE = "is_quite";
    public static final String FROM_NATIVE = "isFromNative";
    public static final String VIDEO_RELATED_LIST = "android.intent.action.VIDEO_RELATED_LIST";
    public static final String INTENT_SHOW_LOCAL_CONTROL_PANEL = "android.intent.action.SHOW_LOCAL_CONTROL_PANEL";
    public static final String INTENT_LOOK_BACK_PANEL = "android.intent.action.LOOK_BACK_CONTROL_PANEL";
    public static final String INTENT_SHOW_CONNECT_DIALOG = "android.intent.action.SHOW_CONNECT_DIALOG";
    public static final String INTENT_SHOW_CONTROL_PANEL = "android.intent.action.SHOW_CONTROL_PANEL";
    //首次启动提示
    public static final String AUTHES_IS_FIRST = "AUTHES_IS_FIRST";
    public static final String START_INDEX = "startIndex";
    public static final String CONNECT_ERROR = "isError";
    //点播展示动画
    public static final String KEY_IS_FIRST_START_VIDEO = "IS_FIRST_START_VIDEO";
    //直播展示动画
    public static final String KEY_IS_FIRST_START_LIVE = "IS_FIRST_START_LIVE";
    //二级展示动画
    public static final String KEY_IS_FIRST_START_SECOND = "IS_FIRST_START_SECOND";
    //企业展示动画
    public static final String KEY_IS_FIRST_START_KEYWINDOW = "IS_FIRST_START_KEYWINDOW";
    /**
     * Lazily created single instance; it stays null until the first getInstance call.
     */
    private static ConstantValues cont = null;
    /**
     * Static and non-final, so any code can reassign these bases at runtime, and every reader,
     * including the instance getters, sees the change at once.
     */
    public static String MOBILE_LIVE = "";
    public static String BASE_URL = "http://mobile-guide.example:8080";
    public static String LIVE_EPG = "";
    public static String BIMS_MOBILE_PROJECTION_LIVE_DOMAIN = "";
    public static String DETAILSAPI = "http://catalog.example:8080/yst-search/program!getSearchProgramSerialListByKeywordXML.action?keyword=";
    public static String BASIC_HOSTNAME = "http://guide.example:8080";
    public static String RECOMMENDPAG = "";
    public static String templateIdKanDian = "0790";
    /**
     * Instance fields, but getInstance hands out one object, so in practice they act as app-wide
     * settings; setters replace only the path part, and getters prepend the base at call time.
     */
    public String USER_CENTER = "";
    public String TODETAILSAPI = "/yst-epg/web/program!getMovieDetailByDefinition.action?programSeriesId=";
    public String TOMICROVIDEOAPI = "/yst-epg/web/program!getMicVideosList.action?programSeriesId=";
    /**
     * Holds either its initial value or the whole &templateId= fragment built by setTEMPLATE_ID,
     * so it can be appended after an existing query string.
     */
    public String TEMPLATE_ID = "";
    public String TODETAILS_URL = "/epg/web/3.0/movieDetail.json?programSeriesId=";
    public String MOVIEPOSTERPAGE = "/epg/web/program!getMovieList.json?catgItemId=";
    public String FIRSTMENU = "/epg/web/3.0/getcatgiteminfo.json?catgItemId=-1&pageSize=160&pageNumber=1";
    /**
     * This initializer calls getTEMPLATE_ID once, when the instance is built, so whatever
     * TEMPLATE_ID held then is baked in; later template changes reach the URL only through the
     * copy that getROOTMENU appends.
     */
    public String ROOTMENU = "/epg/web/3.0/getcatgitemlist.json?catgItemId=1&pageNumber=1&pageSize=100" + getTEMPLATE_ID();
    /**
     * The query has no catgItemId; getSECONDMENUDATA appends the template fragment and then an
     * empty catgItemId parameter for the caller to fill.
     */
    public String SECONDMENUDATA = "/epg/web/3.0/getcatgiteminfo.json?pageNumber=1&pageSize=100";
    public String USER_CENTER_DEFAULT_LOGIN = "/box_api/userservice/anonymous/login";
    public String USER_CENTER_REGISTER = "/box_api/userservice/registeruser";
    public String USER_CENTER_LOGIN = "/box_api/userservice/user/login";
    public String USER_CENTER_UPDATE_INFO = "/box_api/userservice/update/userinfo";
    public String USER_CENTER_SEND_CODE = "/box_api/userservice/auth/sendcode";
    public String ADD_COLLECTION = "/box_api/integration/addCollection";
    public String ADD_KANDIAN_COLLECTION = "/box_api/integration/addWatchtvCollection";
    public String QUERY_COLLECTIONS = "/box_api/integration/queryCollections";
    public String BATCH_QUERY_COLLECTION = "/box_api/integration/batchQueryCollection";
    public String QUERY_COLLECTION_ITEM = "/box_api/integration/queryCollection";
    public String DELETE_COLLECTION = "/box_api/integration/deleteCollection";
    public String ADD_WATCHED = "/box_api/integration/addHistory";
    public String QUERY_WATCHED = "/box_api/integration/queryBindAllHistory";
    public String QUERY_WATCHED_ITEM = "/box_api/integration/queryHistory";
    public String DELETE_WATCHED = "/box_api/integration/deleteHistory";
    public String GET_USER_INFO = "/box_api/userservice/taipan/userInfo";
    public String UPDATE_USRE_NICKNAME = "/box_api/userservice/update/userinfo";
    public String GET_ER_WEI_MA = "/yst-ms-facade/ms_make_qr_code";

    public String GET_FRIENDS = "/socialservice/taipan/getUserFriendList";
    public String GET_WATCHING = "/box_api/userservice/taipan/friend/watching";
    public String GET_PERSONAL_NATRUL = "/box_api/integration/queryPersonalNatrul";
    public String DELETE_FRIEND = "/socialservice/taipan/delUserFriend";
    public String UPDATE_AUTHOR = "/socialservice/taipan/updateFriendAuthority";
    public String TUI_JIAN_FRIENDS = "/socialservice/taipan/getUserAddrBooksList";
    public String ADD_FRIEND = "/socialservice/taipan/addUserFriend";
    public String UPDATE_REMARK = "/socialservice/taipan/updateFriendNickname";
    /**
     * These private paths are reached only through the getKAN_DIAN_* getters, which join them to
     * kanDianUrl.
     */
    private String KAN_DIAN_FIRST = "/zalritix-lvoms-epg/epg/getAssortCatgs.shtml";
    private String KAN_DIAN_NEW = "/zalritix-lvoms-epg/epg/getNewPrograms.shtml";
    private String KAN_DIAN_CAT_JUJI = "/zalritix-lvoms-epg/epg/getProgramsByCatg.shtml";
    private String KAN_DIAN_DETAIL = "/zalritix-lvoms-epg/epg/getProgramsBySeries.shtml";
    /**
     * Reached only through getPlayStateUpload, which joins it to the user-center base.
     */
    private String PLAY_STATE_UPDATE = "/box_api/userservice/taipan/upload/watching";
    /**
     * USERCENTER is a full base that includes its scheme; UserCenter names the same host and port
     * without the scheme.
     */
    public static String USERCENTER = "http://accounts.example:80";
    public static String UserCenter = "accounts.example:80";
    //用于微聊二维码的获取
    public static String MC = "http://media-center.example:8080";
    public static String XMPP = "http://messages.example:8080";
    public static String xmppAddress = "chat.example";
    private static String socialUrl = "";
    /**
     * Base for the getKAN_DIAN_* getters and getServerTime; setKanDianUrl can replace it.
     */
    public String kanDianUrl = "http://tv-guide.example:8080";
    /**
     * Kept for the singleton's lifetime and used to open BasePreferences on each user-center or
     * social lookup.
     */
    private Context context;

    /**
     * Private, so instances come only from getInstance.
     */
    private ConstantValues(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance on the first call only; the context from that first call is kept, and
     * contexts passed on later calls are ignored.
     */
    public static ConstantValues getInstance(Context context) {
        if (cont == null) {
            cont = new ConstantValues(context);
        }
        return cont;
    }

    /**
     * Returns the shared static host, so a setBASIC_HOSTNAME call through any reference affects
     * every host-based getter.
     */
    public String getBASIC_HOSTNAME() {
        return BASIC_HOSTNAME;
    }

    /**
     * Getters concatenate this value directly with paths that begin with a slash, so it is used
     * exactly as given, with its scheme and no slash added.
     */
    public void setBASIC_HOSTNAME(String bASIC_HOSTNAME) {
        BASIC_HOSTNAME = bASIC_HOSTNAME;
    }

    /**
     * The result is the host plus a path ending in programSeriesId=, so the caller appends the
     * series id.
     */
    public String getTODETAILSAPI() {
        return this.getBASIC_HOSTNAME() + TODETAILSAPI;
    }

    /**
     * Replaces only the path; the getter still prepends the current host.
     */
    public void setTODETAILSAPI(String tODETAILSAPI) {
        TODETAILSAPI = tODETAILSAPI;
    }

    public String getTOMICROVIDEOAPI() {
        return this.getBASIC_HOSTNAME() + TOMICROVIDEOAPI;
    }

    public void setTOMICROVIDEOAPI(String tOMICROVIDEOAPI) {
        TOMICROVIDEOAPI = tOMICROVIDEOAPI;
    }

    public String getTODETAILS_URL() {
        return this.getBASIC_HOSTNAME() + TODETAILS_URL;
    }

    public void setTODETAILS_URL(String tODETAILS_URL) {
        TODETAILS_URL = tODETAILS_URL;
    }

    public String getMOVIEPOSTERPAGE() {
        return this.getBASIC_HOSTNAME() + MOVIEPOSTERPAGE;
    }

    public void setMOVIEPOSTERPAGE(String mOVIEPOSTERPAGE) {
        MOVIEPOSTERPAGE = mOVIEPOSTERPAGE;
    }

    /**
     * Appends the template fragment after the fixed query; after setTEMPLATE_ID("12") the result
     * ends in pageNumber=1&templateId=12.
     */
    public String getFIRSTMENU() {
        return this.getBASIC_HOSTNAME() + FIRSTMENU + this.getTEMPLATE_ID();
    }

    public void setFIRSTMENU(String fIRSTMENU) {
        FIRSTMENU = fIRSTMENU;
    }

    /**
     * ROOTMENU may already carry the fragment captured at construction, and the current fragment
     * is appended here as well.
     */
    public String getROOTMENU() {
        return this.getBASIC_HOSTNAME() + ROOTMENU + this.getTEMPLATE_ID();
    }

    public void setROOTMENU(String rootMENU) {
        ROOTMENU = rootMENU;
    }

    /**
     * Ends with &catgItemId= so the caller appends the category id; with template 12 the tail
     * reads pageSize=100&templateId=12&catgItemId= followed by that id.
     */
    public String getSECONDMENUDATA() {
        return this.getBASIC_HOSTNAME() + SECONDMENUDATA + this.getTEMPLATE_ID() + "&catgItemId=";
    }

    public void setSECONDMENUDATA(String sECONDMENUDATA) {
        SECONDMENUDATA = sECONDMENUDATA;
    }

    public String getUSER_CENTER() {
        BasePreferences bp = new BasePreferences(context);
        String url = "";
        if (bp.getBooleanData("isLogin")) {
            url = bp.getStringData("userCenterService");
        } else {
            AnonymousUser aUser = UserInfo.getInstance().getaUser();
            if (aUser != null) {
                // The break stops at the first match, so any later type-1 entries are ignored.
                for (int i = 0; i < aUser.getServiceAddrs().size(); i++) {
                    int serviceType = aUser.getServiceAddrs().get(i).serviceType;
                    String serviceAddress = aUser.getServiceAddrs().get(i).serviceAddr;
                    if (serviceType == 1) {
                        // Only this branch adds the scheme; the value from the logged-in branch is
                        // used as stored.
                        url = "http://" + serviceAddress;
                        break;
                    }
                }
            }

        }
        return url;
    }

    public void setUSER_CENTER(String center) {
        USER_CENTER = center;
    }

    /**
     * Reads the socialUrl preference on every call, so a stored change takes effect without
     * rebuilding this object.
     */
    public String getSocialUrl() {
        String url = new BasePreferences(context).getStringData("socialUrl");
        return url;
    }

    public void setSocialUrl(String socialUrl) {
        this.socialUrl = socialUrl;
    }

    /**
     * Each user-center getter calls getUSER_CENTER, so the URL reflects the login state and
     * preferences at the moment of the call.
     */
    public String getMINE_GET_VALICODE() {
        return this.getUSER_CENTER() + "/box_api/userservice/taipan/mobile/validateCode";
    }

    public String getMINE_REGISTER() {
        return this.getUSER_CENTER() + "/box_api/userservice/registeruser";
    }

    /**
     * Uses the fixed static USERCENTER rather than getUSER_CENTER, so it gives a full URL even
     * before any login or anonymous user exists.
     */
    public String getMINE_ANONYMOUS_LOGIN() {
        return this.USERCENTER + "/box_api/userservice/anonymous/login";
    }

    public String getMINE_LOGIN() {
        return this.getUSER_CENTER() + "/box_api/userservice/user/login";
    }

    public String getMINE_EDIT_HEAD_ICON() {
        return this.getUSER_CENTER() + "/box_api/userservice/taipan/update/faceImg";
    }

    public String getMINE_FIND_USER_BY_PHONE() {
        return this.getUSER_CENTER() + "/box_api/userservice/taipan/findByPhone";
    }

    public String getMINE_EIDT_USER_INFO() {
        return this.getUSER_CENTER() + "/box_api/userservice/update/userinfo";
    }

    public String getMINE_GET_USER_INFO() {
        return this.getUSER_CENTER() + "/box_api/userservice/taipan/userInfo";
    }

    /**
     * Ends with a slash, so the caller appends the next path segment directly.
     */
    public String getMINE_GET_USER_FACEIMG() {
        return this.getUSER_CENTER() + "/box_api/userservice/taipan/faceImg/";
    }

    public String getGET_USER_INFO() {
        return this.getUSER_CENTER() + GET_USER_INFO;
    }

    public String getUPDATE_USRE_NICKNAME() {
        return this.getUSER_CENTER() + UPDATE_USRE_NICKNAME;
    }

    /**
     * Joins the static MC base with the QR path; no login state is involved.
     */
    public String getGET_ER_WEI_MA() {
        return this.MC + GET_ER_WEI_MA;
    }

    /**
     * The social getters join the socialUrl preference with their path, so an unset preference
     * leaves only the path.
     */
    public String getGET_FRIENDS() {
        return this.getSocialUrl() + GET_FRIENDS;
    }

    public String getGET_WATCHING() {
        return this.getUSER_CENTER() + GET_WATCHING;
    }

    public String getGET_PERSONAL_NATRUL() {
        return this.getUSER_CENTER() + GET_PERSONAL_NATRUL;
    }

    public String getDELETE_FRIEND() {
        return this.getSocialUrl() + DELETE_FRIEND;
    }

    public String getUPDATE_AUTHOR() {
        return this.getSocialUrl() + UPDATE_AUTHOR;
    }

    public String getTUI_JIAN_FRIENDS() {
        return this.getSocialUrl() + TUI_JIAN_FRIENDS;
    }

    public String getADD_FRIEND() {
        return this.getSocialUrl() + ADD_FRIEND;
    }

    public String getUPDATE_REMARK() {
        return this.getSocialUrl() + UPDATE_REMARK;
    }

    /**
     * The getKAN_DIAN_* getters prepend kanDianUrl as it stands at call time.
     */
    public String getKAN_DIAN_FIRST() {
        return this.getKanDianUrl() + KAN_DIAN_FIRST;
    }

    public String getKAN_DIAN_NEW() {
        return this.getKanDianUrl() + KAN_DIAN_NEW;
    }

    public String getKAN_DIAN_CAT_JUJI() {
        return this.getKanDianUrl() + KAN_DIAN_CAT_JUJI;
    }

    public String getKAN_DIAN_DETAIL() {
        return this.getKanDianUrl() + KAN_DIAN_DETAIL;
    }

    public String getPlayStateUpload() {
        return this.getUSER_CENTER() + PLAY_STATE_UPDATE;
    }

    public String getUSER_CENTER_DEFAULT_LOGIN() {
        return this.getUSER_CENTER() + USER_CENTER_DEFAULT_LOGIN;
    }

    public String getUSER_CENTER_REGISTER() {
        return this.getUSER_CENTER() + USER_CENTER_REGISTER;
    }

    public String getUSER_CENTER_LOGIN() {
        return this.getUSER_CENTER() + USER_CENTER_LOGIN;
    }

    public String getUSER_CENTER_UPDATE_INFO() {
        return this.getUSER_CENTER() + USER_CENTER_UPDATE_INFO;
    }

    public void setUSER_CENTER_UPDATE_INFO(String uSER_CENTER_UPDATE_INFO) {
        USER_CENTER_UPDATE_INFO = uSER_CENTER_UPDATE_INFO;
    }

    public String getUSER_CENTER_SEND_CODE() {
        return this.getUSER_CENTER() + USER_CENTER_SEND_CODE;
    }

    public String getAddCollection() {
        return this.getUSER_CENTER() + ADD_COLLECTION;
    }

    public String getAddKandianCollection() {
        return this.getUSER_CENTER() + ADD_KANDIAN_COLLECTION;
    }

    /**
     * Joins the user-center base with the batch-query path field.
     */
    public String getQueryCollections() {
        return this.getUSER_CENTER() + BATCH_QUERY_COLLECTION;
    }

    public String getQueryCollectionItem() {
        return this.getUSER_CENTER() + QUERY_COLLECTION_ITEM;
    }

    public String getDeleteCollection() {
        return this.getUSER_CENTER() + DELETE_COLLECTION;
    }

    public String getAddWatched() {
        return this.getUSER_CENTER() + ADD_WATCHED;
    }

    public String getQueryWatched() {
        return this.getUSER_CENTER() + QUERY_WATCHED;
    }

    public String getQueryWatchedItem() {
        return this.getUSER_CENTER() + QUERY_WATCHED_ITEM;
    }

    public String getDeleteWatched() {
        return this.getUSER_CENTER() + DELETE_WATCHED;
    }

    public String getTEMPLATE_ID() {
        return TEMPLATE_ID;
    }

    /**
     * Stores the whole query fragment, not the bare id: passing 12 stores &templateId=12, which
     * getTEMPLATE_ID then returns; passing null stores &templateId=null through string
     * concatenation.
     */
    public void setTEMPLATE_ID(String tEMPLATE_ID) {
        TEMPLATE_ID = "&templateId=" + tEMPLATE_ID;
    }

    /**
     * Like getMINE_ANONYMOUS_LOGIN, built on the static USERCENTER and independent of login state.
     */
    public String getUpdateSetting() {
        return this.USERCENTER + "/box_api/userservice/update/setting";
    }

    /**
     * A fixed absolute URL that no base field or setter affects.
     */
    public String getWatchlist() {
        return "http://personal-guide.example:8080/yst-ppl-interface/personal/getProgramList";
    }

    /**
     * Built from kanDianUrl in the same way as the getKAN_DIAN_* getters.
     */
    public String getServerTime() {
        return this.getKanDianUrl() + "/zalritix-lvoms-epg/epg/getServerTime.shtml";
    }

    public String getKanDianUrl() {
        return kanDianUrl;
    }

    /**
     * Changes the base for every getKAN_DIAN_* getter and for getServerTime on the shared
     * instance.
     */
    public void setKanDianUrl(String kanDianUrl) {
        this.kanDianUrl = kanDianUrl;
    }
}
