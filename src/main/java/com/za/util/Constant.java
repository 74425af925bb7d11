/*
 * Holds the SDK's shared constants: numeric event type and lifecycle codes, request ids, endpoint
 * suffixes and base urls, network and view type names, preference keys and delay lengths. Its one
 * method, server, lets a system property send any of the base urls to another host while each
 * keeps its path.
 */
package com.za.util;

/**
 * Description:定义静态常量
 */
public class Constant {
	/*****注意：不要修改TYPE_，eventType和eventFunction的值*******/
	public static final int TYPE_EVENT_PAGE = 0;//事件类型 界面
	public static final int TYPE_EVENT_START = 1;//事件类型 启动事件
	public static final int TYPE_EVENT_BACKGROUND = 2;//事件类型 进入后台事件
	public static final int TYPE_EVENT_FOREGROUND = 3;//事件类型 进入前台事件
	public static final int TYPE_EVENT_REGISTER = 4;//事件类型 注册事件
	public static final int TYPE_EVENT_LOGIN = 5;//事件类型 登录事件
	public static final int TYPE_EVENT_LOGOUT = 6;//事件类型 注销事件

	/**
	 * Activity lifecycle codes; 3 and 4 are not used here. The values overlap the Fragment codes
	 * below, so the event context decides which set a value belongs to.
	 */
	public static final int ACTIVITY_CREATE = 1;//事件功能 activity:onCreate
	public static final int ACTIVITY_START = 2;//Activity：onStart
	public static final int ACTIVITY_STOP = 5;//Activity：onStop
	public static final int ACTIVITY_DESTROY = 6;//Activity：onDestroy

	public static final int FRAGMENT_CREATE = 1;//Fragment create
	public static final int FRAGMENT_START = 2;//Fragment start
	public static final int FRAGMENT_STOP = 3;//Fragment stop
	public static final int FRAGMENT_ONDESTROY = 4;//Fragment ondestroy

	/**
	 * The first four values match the TYPE_EVENT_ codes above. The page-end, fragment, push,
	 * custom and click codes sit at 94 and higher, clear of that range.
	 */
	public static final int EVENT_PAGE = 0;//界面事件
	public static final int EVENT_APP_START = 1;//启动事件
	public static final int EVENT_APP_BACKGROUND = 2;//进入后台事件
	public static final int EVENT_APP_FOREGROUND = 3;//进入前台事件
	public static final int EVENT_PAGE_END = 94;//界面离开事件
	public static final int EVENT_PAGE_FRAGMENT = 95;//Fragment 界面事件
	public static final int EVENT_PUSH = 96;//推送事件
	public static final int EVENT_CUSTOM = 97;//自定义事件
	public static final int EVENT_CLICK = 99;//点击事件

	public static final int AUTH = 2;//拉取参数的请求ID
	public static final int UPLOAD = 1;//上传事件数据和消息队列
	public static final int COUNT = 3;//计数器
	public static final int GET_IP = 3;//拉取IP信息
	public static final int UPLOAD_DEVICE_INFO = 3;//上传设备信息
	public static final int UPLOAD_VISITRECORD = 4;//上传VisitRecord
	public static final int APP_PER_DATA = 11;//获取应用性能数据的请求ID

	public static final String VERSION = "3.0.6";//SDK版本号

	//接口地址后缀
	public static final String URL_AUTH = "authservice?";//拉取参数的地址后缀
	public static final String jsonAuth = "auth";
	public static final String URL_COLLECT_OPTION = "privacyauthservice?";//上传授权配置地址后缀

	public static final String VISUAL_SERVER_RELEASE = "https://antifraud.example/";
	public static final String VISUAL_SERVER_DEBUG = "http://performancemonitor-sit.example/";

	public static final String SERVER_GET_IP = "https://ipip.yy.com/get_ip_info.php";
	//network type
	public static final String NAME_CDMA2000 = "";
	public static final String NAME_TD_SCDMA = "TD-SCDMA";
	public static final String NAME_WCDMA = "";

	public static final  String TYPE_2G = "";
	public static final  String TYPE_3G = "";
	public static final  String TYPE_4G = "";
	public static final  String TYPE_WIFI = "wifi";
	public static final  String TYPE_NO = "";

	//配置文件保存
	public static final String SDK_SPF ="";
	public static final String SDK_IS_OPEN = "sdk_is_open";
	public static final String SDK_ACCOUNT_ID = "sdk_account_id";
	public static final String FIRST_PAGE = "999";//首页ID
	public static final String DEFAULT_PAGE = "000";//默认页码

	/**
	 * EventUtil matches this by substring against a ViewParent's toString to find the top of a
	 * view hierarchy.
	 */
	public static final String VIEW_ROOT = "ViewRootImpl";
	public static final String VIEW_TYPE_IMAGEVIEW="ImageView";
	public static final String VIEW_TYPE_IMAGEBUTTON="ImageButton";
	public static final String VIEW_TYPE_TEXT="TextView";
	public static final String VIEW_TYPE_BUTTON="Button";


	/**
	 * EventUtil matches these by substring against dotted view paths, so any class name containing
	 * these words also counts.
	 */
	public static final String LIST_VIEW = "ListView";
	public static final String RECYCLER_VIEW = "RecyclerView";
	public static final String LAYOUT = "Layout";

	/**
	 * Not final, unlike the fields around it, so it can be assigned at run time.
	 */
	public static String VISUAL_ACTION = "";

	/**
	 * Delays in milliseconds: one second and three seconds.
	 */
	public static final long MILLIS_SHORT = 1000;//短延时
	public static final long MILLIS_LONG = 3000;//长延时

	/**
	 * Read once when the class loads, so the property must be set before Constant is first used.
	 */
	private static final String SERVER_BASE = System.getProperty("draterio.server");

	/** With draterio.server set, the url keeps its path and takes that scheme://host:port. */
	public static String server(String url) {
		return StringUtil.isNull(SERVER_BASE) ? url : SERVER_BASE + url.replaceFirst("^\\w+://[^/]+", "");
	}
}
