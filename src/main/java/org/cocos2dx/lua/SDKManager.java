/*
 * Bridges the Lua game code and the OASISPlatform SDK through one shared instance that is created
 * lazily. Lua calls messageByLua with a callback handle and a JSON string; the handle is stored,
 * and the message is posted to the UI thread, where processMessage dispatches on its "type" value
 * to a login, purchase, product query, share, role report, statistic, OBB or contact action.
 * Results from the SDK, its listener implementation and the OBB check are packed as JSON carrying
 * "sdkType" and "code" and sent to the stored Lua callback on the GL thread. init must run first,
 * because it supplies the activity that every SDK call and thread hop uses and it enables the
 * lifecycle forwarding. A separate two-attempt permission check reports to a listener through
 * checkPermissions and onActivityResult.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.lannorio.sdk.CurrencyCode;
import com.lannorio.sdk.OASISPlatform;
import com.lannorio.sdk.OASISPlatformConstant;
import com.lannorio.sdk.OASISPlatformInterface;
import com.lannorio.sdk.OasisCallback;
import com.lannorio.sdk.RoleInfo;
import com.lannorio.sdk.base.entity.FBPageInfo;
import com.lannorio.sdk.base.entity.UserInfo;
import com.lannorio.sdk.vo.ProductInfo;
import com.zenderia.google.obb.GoogleObbUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKManager {
	
	/**
	 * Created on the first getInstance call and reused for the life of the process.
	 */
	protected static SDKManager mInstance = null;
	protected Cocos2dxActivity mActivity = null;
	/**
	 * Activity that receives the retry prompt when the first permission attempt fails; it is
	 * cleared before the listener is told the outcome.
	 */
	protected Activity mCheckAct = null;
	protected boolean mInit = false;
	
	/**
	 * Lua function handle for replies. While it is 0, handleToGLThread drops every message.
	 */
	protected int mCallBack = 0;
	/**
	 * Decides what reloadGame does. While it is false, the login result is sent to Lua. While it
	 * is true, the game is restarted instead and the flag is reset to false.
	 */
	protected boolean clickSwitch = false;
	
	public static String TAG = "SDKMananger";
	
	/**
	 * APP_EXT value of the most recent sdkPay call. getExtendValue returns it to the SDK.
	 */
	String pay_extend_ = "";
	
	protected SDKManager() {
	}
	
	public static SDKManager getInstance() {
		if( null == mInstance ) {
			mInstance = new SDKManager();
		}
		
		return mInstance;
	}
		
	public void setLuaCallBack( int callBack ) {
		mCallBack = callBack;
	}
	
	/**
	 * Sets mInit only at the end, so the lifecycle forwarding methods below do nothing until
	 * initialisation has run.
	 */
	public void init( Cocos2dxActivity activity ) {
		Log.w(TAG, "SDK INIT Start");
		
		mActivity = activity;
		
		GoogleObbUtil.getInstance().init(activity);
		
		GoogleObbUtil.getInstance().setCheckListener(new GoogleObbUtil.CheckObbListener() {
			
			@Override
			public void checkResult(GoogleObbUtil.checkObbResult result) {
				processObbState(result);				
			}
		});
		
		initSDK();
		
		Log.w(TAG, "SDK INIT OK");
		
		mInit = true;
	}
	
	public void onStart() {
		if( null != mActivity && mInit) {
			OASISPlatform.trackOnStart(mActivity);
		}
	}
	
	public void onStop() {
		if( null != mActivity && mInit) {
			OASISPlatform.trackOnStop(mActivity);
		}
	}
	
	public void onRestart() {
		if( null != mActivity && mInit) {
			OASISPlatform.trackOnRestart(mActivity);
		}
	}
	
	public void onPause() {
		if( null != mActivity && mInit) {
			OASISPlatform.trackOnPause(mActivity);
		}
	}
	
	public void onResume() {
		if( null != mActivity && mInit) {
			OASISPlatform.trackOnResume(mActivity);
		}
	}
	
	public void onDestory() {
		if( null != mActivity && mInit) {
			OASISPlatform.trackOnDestroy(mActivity);
			OASISPlatform.destroy(mActivity);
		}
	}
	
	/**
	 * Example: on the first failure, checkStatu moves from START_CHECK to SENCOND_CHECK and the
	 * prompt is shown again. A second failure then reports FAILED. Any RESULT_OK reports
	 * SUCCESFUL.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode == 1103) {
			if(resultCode == Activity.RESULT_OK) {
				if(checkFuc != null) {
					mCheckAct = null;
					checkFuc.checkResult(checkPermissions.SUCCESFUL);
				}
			}else {
				if(checkStatu ==  checkPermissions.START_CHECK) {
					checkStatu =  checkPermissions.SENCOND_CHECK;
					OASISPlatform.checkPermissions(mCheckAct, 1103, permissions, permissionNotices, OASISPlatformConstant.Language.EN);
				}else {
					if(checkFuc != null) {
						mCheckAct = null;
						checkFuc.checkResult(checkPermissions.FAILED);
					}
				}
			}
		}
	}
	
	protected void processObbState(GoogleObbUtil.checkObbResult result) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("sdkType", CHECK_OBB);
			// The code is the enum ordinal, so reordering checkObbResult changes the numbers Lua
			// receives.
			obj.put("code", result.ordinal());
			handleToGLThread(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If a user is already logged in, the result is reported at once. Otherwise an auto login is
	 * started and its result arrives later through reloadGame.
	 */
	protected void sdkLogin() {
		Log.d(TAG, "sdkLogin() Start");
		if (null != mActivity) {			
			// 调用平台登录接口
            if (OASISPlatform.getUserInfo() != null) {        	
				JSONObject obj = new JSONObject();
				try {						
					obj.put("sdkType", LOGIN);
					obj.put("code", LOGIN_SUC);
					obj.put("uid", OASISPlatform.getUserInfo().uid);
					obj.put("token", OASISPlatform.getUserInfo().token);
					obj.put("name", OASISPlatform.getUserInfo().username);
					showMenu();
					handleToGLThread(obj);
					// Marks the session so that the next reloadGame restarts the game instead of
					// reporting a login.
					if(!clickSwitch) {
						clickSwitch = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}		
            
            }else {
            	
            	OASISPlatform.login(mActivity, OASIS_AUTO_LOGIN);	
            	
            }           
		}
	}
	
	/**
	 * Expects "productList" as an array of product id strings. The reply lists productID, price,
	 * currency and amount with code 0, or carries code 1 on error. Entry order follows the map's
	 * iteration.
	 */
	protected void checkProduct(JSONObject obj) {
		try {
			JSONArray  itemList = obj.getJSONArray("productList");
			List<String> productIDs = new ArrayList<String>();
			
			for(int i = 0 ;i< itemList.length();i++) {
				productIDs.add(itemList.getString(i));
			}
			
			OASISPlatform.getProductData(mActivity, productIDs, new OasisCallback() {
				
				@SuppressWarnings("unchecked")
				@Override public void success(Object response) {
					
					Map<String, ProductInfo> productInfos = (Map<String, ProductInfo>)response;
					
					JSONObject obj = new JSONObject();
										
					try {
						obj.put("sdkType", PAY_PRODUCT_GET);
						obj.put("code", 0);
						
						JSONArray  itemList = new JSONArray();
						obj.put("productList", itemList);
						
						for (Map.Entry<String, ProductInfo> info : productInfos.entrySet()) {
							ProductInfo product = info.getValue();
							JSONObject  item = new JSONObject();
							item.put("productID", product.getProductId());
							item.put("price", product.getPrice());
							item.put("currency", product.getmCurrencyCode());
							item.put("amount", product.getmAmountMicros());
							itemList.put(item);
						}
						
						handleToGLThread(obj);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
				@Override public void error(String errorMsg) {
					
					Log.e("SDKManager", errorMsg);
					
					JSONObject obj = new JSONObject();
										
					try {
						obj.put("sdkType", PAY_PRODUCT_GET);
						obj.put("code", 1);
						
						handleToGLThread(obj);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}	
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * APP_EXT is stored before the purchase starts, because the SDK asks for it through
	 * getExtendValue. PRICE is sent as a string and parsed with Double.valueOf, which throws
	 * NumberFormatException on non-numeric text; that exception is not a JSONException. The
	 * currency is always USD.
	 */
	protected void sdkPay(JSONObject obj) {
		try {		
			pay_extend_ = obj.getString("APP_EXT");
			OASISPlatform.purchase(mActivity, obj.getString("PRODUCT_ID"),Double.valueOf(obj.getString("PRICE")), obj.getInt("COUNT"), CurrencyCode.USD);	
		} catch (JSONException e) {
			e.printStackTrace();
		}	}
	
	protected void sdkSwitchUser() {
		Log.d(TAG, "sdkSwitch() Start");
		if (null != mActivity) {
			OASISPlatform.switchUser(mActivity);	
			clickSwitch = true;
		}
	}
	
	/**
	 * All seven keys are required. One missing or mistyped key throws before setRoleInfo, so no
	 * role is reported.
	 */
	protected void setUserInfo(JSONObject obj) {
		Log.d(TAG, "setUserInfo");
		try {		
		
			String regionId = obj.getString("region");
			String regionName = obj.getString("regionName");
			String serverType= obj.getString("serverType");
			String roleName= obj.getString("name");
			String roleId = obj.getString("uid");
			int roleLevel= obj.getInt("level");
			int vip = obj.getInt("vip");

			RoleInfo role = new RoleInfo();
			
			role.serverId = regionId;
			role.serverName = regionName;
			role.serverType = serverType;
			role.roleName = roleName;
			role.roleId = roleId;
			role.level = roleLevel;
			role.vipLevel = vip;
			
            OASISPlatform.setRoleInfo(role);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing until mActivity has been set by init.
	 */
	public void initSDK(){
		if(mActivity != null) {
			OASISPlatform.init(mActivity);
			OASISPlatform.setLanguage(mActivity, OASISPlatformConstant.Language.EN);
			OASISPlatform.setOASISPlatformInterfaceImpl(new OasisInterfaceImpl());
			OASISPlatform.trackOnCreate(mActivity);
		}
    }
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this method needs a thread that has
	 * one. The menu appears 2500 ms later.
	 */
	public void showMenu() {
		 Runnable run = new Runnable() {
             @Override
             public void run() {
            	 OASISPlatform.showMenu(mActivity, 1, true);
             }
         };

         // 发送消息，延迟执行
         new Handler().postDelayed(run, 2500);		
	}
	
	/**
	 * Parallel arrays: each notice goes with the permission at the same index.
	 */
	String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};  
	String[] permissionNotices= new String[]{"WRITE_EXTERNAL_STORAGE"};  		
	
	CheckPermissionsListener checkFuc = null;
	
	public enum checkPermissions {
		START_CHECK,
		SENCOND_CHECK,
		FAILED,
		SUCCESFUL
	}
	
	/**
	 * Nothing here resets this back to START_CHECK, so a later check in the same process gets no
	 * second attempt.
	 */
	checkPermissions checkStatu = checkPermissions.START_CHECK;
	
	/**
	 * Below Android 6 (M), success is reported synchronously. From M on, the outcome arrives
	 * through onActivityResult with request code 1103, so the calling activity must forward its
	 * results.
	 */
	public void checkPermissions(Activity act,CheckPermissionsListener fuc) {
		checkFuc = fuc;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			mCheckAct = act;
			OASISPlatform.checkPermissions(act, 1103, permissions, permissionNotices, OASISPlatformConstant.Language.EN);
		}else {
			checkFuc.checkResult(checkPermissions.SUCCESFUL);
		}

	}
	
	public interface CheckPermissionsListener {
		public void checkResult(checkPermissions check);
	}
	
	private class OasisInterfaceImpl implements OASISPlatformInterface {

		@Override
		public void reloadGame(UserInfo userInfo) {
			Log.d(TAG, "reloadGame");
			
			JSONObject obj = new JSONObject();
			
			try {
				obj.put("sdkType", LOGIN);
				
				if (userInfo == null) {	
					obj.put("code", LOGIN_CANCEL);							
				}else {		           
		          obj.put("code", LOGIN_SUC);		          
		          obj.put("uid", userInfo.uid);
		          obj.put("token", userInfo.token);
		          obj.put("name", userInfo.username);
		          showMenu();
				}
				
				if(!clickSwitch) {
					clickSwitch = true;
					handleToGLThread(obj);
				}else {
		            Cocos2dxHelper.callRestartGame();
					clickSwitch = false;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}		
			
		}

		@Override
		public void quitApplication(int i, String s) {
            // Ends the whole process immediately.
            System.exit(0);
		}

		@Override
		public void getExtendValue(String productId, String price,String count, String currency, OasisCallback oasisCallback) {			
            oasisCallback.success(pay_extend_);
		}

		@Override
		public void connectCallback(String s, int result, String s1, UserInfo userInfo, String s2) {
			// A result of -1 is treated as success here, as it is in the share and Facebook
			// callbacks.
			if(result == -1) {
				Log.d(TAG, "connect suc");
			}
		}

		@Override
		public void deviceTokenCallback(String deviceToken) {
			Log.e(TAG, "接收到deviceToken："+ deviceToken +"  可根据实际情况建立与角色的对应关系，以达到精准推送的目的");
		}

		@Override
		public void fbFriendsListCallback(int i, int status, FBPageInfo obj) {
			if (status == -1) {
				if(null != obj) {
				}
			}
		}

		@Override
		public void fbRequestCallback(int type, int status, String s1) {
			if (status == -1) {
				switch (type) {
				case 0:
					break;
				case 1:
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void fbShareCallback(int status, int i, String s1) {
		}

		@Override
		public void paymentCallback(String orderId, int resultCode, String detail) {			
			
		}

		@Override
		public void shareCallback(String shareTarget, int result, String payToken, String detail) {
			Log.d(TAG, "ShareCallback result:" + result);
			
			if (result == -1) {				
				JSONObject obj = new JSONObject();				
				try {
					obj.put("sdkType", SDK_FB_SHARE);
					obj.put("code", 0);
					handleToGLThread(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}	
			
		}

		@Override
		public void vkFriendsListCallback(int i, String s, String s1, String s2) {		
		}
	}
	
	private class ValidateTokenCallBack implements OasisCallback {
		UserInfo userInfo = null;
		public ValidateTokenCallBack(UserInfo info) {
			userInfo = info;
		}
		@Override
		public void success(Object response) {
			
		}

		@Override
		public void error(String errorMsg) {
			
		}
	}
	
	/**
	 * Runs on the UI thread. Types with empty cases, and types with no case such as SOCIAL_SHARE,
	 * do nothing. REPORT_USER also clears the callback handle, so replies produced before Lua's
	 * next message are dropped.
	 */
	public void processMessage(int value,JSONObject obj) {
		Log.d(TAG, "processMessage sdkType:" + value);
		switch (value) {
			case SDK_FB_SHARE: {
					sdkShare(obj);
			}
			break;
			case LOGIN: {
				sdkLogin();
			}
			break;
			case LOGINOUT: { 
				
			}
			break;
			case SWITCH: {
				sdkSwitchUser();
			}
			break;										
			case PAY_COMSUME: { 
				
			}	
			break;
			case PAY :{
				sdkPay(obj);
			}
			break;
			case REPORT_USER: {
				setUserInfo(obj);
				setLuaCallBack(0);
			}
			break;
			case PAY_PRODUCT_GET: {
				checkProduct(obj);
			}
			break;
			case INIT: {
				
			}
			break;
			case STATISTIC: {
				processStatistic(obj);
			}
			break;
			case CHECK_PAY: {
				
			}
			break;
			case OPEN_REVIEW_PAY:{
				
			}
			break;
			case REVIEW_PAY:{
				
			}
			break;
			case CHECK_OBB:{
				GoogleObbUtil.getInstance().checkObb();
			}
			break;		
			case SDK_CONTACT_SERVICE:{
				sdkContactService(obj);
			}
			break;

			default: {
		
			}
		}		
	}
	
	protected void sdkStatic(String key) {
		
	}
	
	/**
	 * Message type codes. They appear in the "type" field Lua sends and the "sdkType" field sent
	 * back, so changing a value changes the protocol with Lua.
	 */
	final int INIT = 0;
	
	final int LOGIN = 1;
	
	final int PAY = 2;
	
	final int LOGINOUT = 3; 
	
	final int SWITCH = 4;
	
	final int STATISTIC = 5;
	
	final int CHECK_PAY = 6;  
	
	final int CHECK_OBB = 7;
	
	final int REPORT_USER = 8;
	
	final int PAY_PRODUCT_GET = 9;
	
	final int PAY_COMSUME = 10; 
	
	final int SOCIAL_SHARE = 11;
	
	final int SOCIAL_LIKE = 12;
	
	final int SOCIAL_FORUM = 13;
	
	final int EXIT_GAME = 14;
	
	final int REVIEW_PAY = 15;
	
	final int OPEN_REVIEW_PAY = 16;
	
	final int H5_PAY = 17;
	
	final int SDK_FB_SHARE = 100;
	
	final int SDK_FB_INVITE = 101;
	
	final int SDK_BIND_ACCOUNT = 102;
	
	final int PAY_SIGN_GET = 103;
	
	final int SDK_CHECK_PREREGIST_GIFT = 104;
	
	final int SDK_GET_PREREGIST_GIFT = 105;
	
	final int SDK_CHECK_BIND_EMAIL = 106;
	
	final int SDK_BIND_EMAIL = 107;
	
	final int SDK_CONTACT_SERVICE = 108;
	
	/**
	 * Values placed in the "code" field of LOGIN replies.
	 */
	final int LOGIN_SUC = 0;
	
	final int LOGIN_FAILED = 1;
	
	final int LOGIN_CANCEL = 2;
	
	final int STATISTIC_USER = 1;
	
	final int STATISTIC_REGISTER = 2;
	
	final int STATISTIC_LOGIN = 3;
	
	final int STATISTIC_TUTORIAL = 4;
	
	final int STATISTIC_PURCHASE = 5;
	
	final int STATISTIC_LEVEL = 6;
	
	final int STATISTIC_COSTOM = 7;
	
	final int STATISTIC_VIP = 8;
	
	final int STATISTIC_UPBEGIN = 9;
	
	final int STATISTIC_UPEND = 10;
	
	final int STATISTIC_START_TUTORIAL =11;

	/**
	 * Passed to OASISPlatform.login by sdkLogin when no user is logged in yet.
	 */
	final int OASIS_AUTO_LOGIN = -1;
	
	
	public void handleToMainThread(final int sdkType,final JSONObject obj) {
		
		// Before init, mActivity is null and the message is silently dropped.
		if(null != mActivity) {
			mActivity.runOnUiThread(new Runnable() {			
				@Override
				public void run() {
					processMessage(sdkType ,obj);			
			    }
		    });			
		}
		
	}
	
	public void handleToGLThread(final JSONObject obj) {
		if(null != mActivity) {						    
			mActivity.runOnGLThread(new Runnable() {
			
				@Override
				public void run() {		
					// mCallBack is read when the runnable runs, not when it is posted, so a reset
					// in between discards this reply.
					if( mCallBack != 0 ) {
						String str = obj.toString();
						Log.i(TAG, "messageToLua:" + str);
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCallBack, str);
					}					
				}		
			});						
		}	
	}
	
	/**
	 * Static entry point called from Lua. The callback is stored before "type" is checked, so a
	 * message without a type still registers the callback. Invalid JSON changes nothing.
	 */
	public static void messageByLua( int callBack, String message ) {
		Log.i(TAG, "messageByLua:" + message);
		
		SDKManager mgr = SDKManager.getInstance();
		
		
		try {
			JSONObject obj = new JSONObject(message);
			
			//registLuaCallBack
			mgr.setLuaCallBack(callBack);
			
			if( obj.has("type")) {
				mgr.handleToMainThread(obj.getInt("type"), obj);
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}	
		
	}
	
	/**
	 * "link" is required. Without it the JSONException skips the share.
	 */
	protected void sdkShare(JSONObject obj) {
		Log.d(TAG, "sdkShare");
		
		try {
			// 分享信息，必填.如果传入的分享信息有媒体信息如图片或视频，则OSIS Platform会优先分享媒体信息
			String content = obj.getString("link");
			// 分享标题，选填
			String title = null;
			// 分享媒体信息地址，传入网络地址(http://...)或APK内部资源路径(assets://...),由游客自行选择是否传入
			String mediaPath = null;
			// 分享目标，由游戏自行选择是否传入
		    String shareTarget = "facebook";
			
		    OASISPlatform.share(mActivity, title, mediaPath, content, shareTarget);			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The JSON argument is not used.
	 */
	protected void sdkContactService(JSONObject obj) {
        Log.d(TAG, "sdkContactService");  
        
        OASISPlatform.contactCustomerService(mActivity);
	}
	
/**
 * Example: {"staticType":3,"eventKey":"x"} logs event "x" with null parameters and 1. staticType
 * must be present and an int, but its value is otherwise unused, and without eventKey nothing is
 * logged.
 */
protected void processStatistic(JSONObject obj) {
	Log.d(TAG, "processStatistic");
		
	if( obj.has("staticType")) {
		
		try {
			
			obj.getInt("staticType");
			
			String key = null; 

			if(obj.has("eventKey")) {
				key = obj.getString("eventKey");
			}
			
			if( null != key ) {
				OASISPlatform.logEvent(key, null, 1);
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
}	
	
}
