/*
 * Builds the request bodies the app sends to its server: a plain map for discovery paging, and
 * JSON objects for error reports, dictionary activation, login, registration, password changes,
 * account linking, payment and word search. Most builders fill a JSONObject from the arguments,
 * from UserSettings (user id, guest id, stored secret key) and from DeviceInfoHelper, and add a
 * millisecond timestamp. They then sign it: getOrderSign joins the field values in key order,
 * HmacSHA1Utils hashes that string, and the result goes under "sign". The sign is computed after
 * every other field is put and before "sign" itself, so the signed string covers exactly the other
 * fields.
 */
package com.valsario.arabic.dictionary.Modules;

import android.content.Context;
import android.text.TextUtils;

import com.mireno.android.utils.AppUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建联网请求参数类
 */
public class ConnectRequestParameterHelper {
	// 上下文
	private Context context;

	/**
	 * 构造函数
	 * @param context
	 */
	public ConnectRequestParameterHelper(Context context){
		// Every builder reads user id, guest id, secret key and device id through this context
		// when it is called, so nothing is cached between calls.
		this.context = context;
	}

	/**
	 * 转化参数：按键排序后拼接所有值
	 * @param zhDatas
	 * @return
	 */
	private String getOrderSign(JSONObject zhDatas) {
		// TreeMap orders keys by String natural order, so the joined string does not depend on
		// JSONObject's key order. Example: {"user_id":"42","ts":"123"} sorts "ts" before "user_id"
		// and gives "12342".
		SortedMap<String, String> parameterMap = new TreeMap<String, String>();
		Iterator<String> keyIterator = zhDatas.keys();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			// optString turns any value into text; values are joined with no separator, so the
			// boundaries between fields are not kept in the string.
			parameterMap.put(key, zhDatas.optString(key));
		}

		Collection<String> collections = parameterMap.values();
		String parameterString = "";
		StringBuilder bBuilder = new StringBuilder(parameterString);
		for (String value : collections) {
			bBuilder.append(value);
		}
		parameterString = bBuilder.toString();
		return parameterString;
	}
	
	
	
	/**
	 * Same algorithm as getOrderSign, but static, so it can be called without a helper instance or
	 * a context.
	 */
	public static String getOrderSign1(JSONObject zhDatas) {
		SortedMap<String, String> parameterMap = new TreeMap<String, String>();
		Iterator<String> keyIterator = zhDatas.keys();
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			parameterMap.put(key, zhDatas.optString(key));
		}

		Collection<String> collections = parameterMap.values();
		String parameterString = "";
		StringBuilder bBuilder = new StringBuilder(parameterString);
		for (String value : collections) {
			bBuilder.append(value);
		}
		parameterString = bBuilder.toString();
		return parameterString;
	}

	/**
	 * 创建发现请求所有参数
	 * @return
	 */
	public HashMap<String, Integer> createDiscoverRequestParameter(int type, int start, int length){
		// The start argument is sent under the key "offset"; this map is not signed and has no
		// timestamp.
		HashMap<String, Integer> requestParameter = new HashMap<>();
		requestParameter.put("type", type);
		requestParameter.put("length", length);
		requestParameter.put("offset", start);
		return requestParameter;
	}

	/**
	 * 创建纠错提交参数
	 * @param wordId
	 * @param word
	 * @param reportText
	 * @return
	 */
	public JSONObject createErrorSubmitParamter(String wordId, String word, String reportText){
		String userId = UserSettings.getUserId(context);
		JSONObject commonPostData = new JSONObject();
		try{
			commonPostData.put("word", word);
			// The user id is left out when it is null or empty, so a guest report carries only
			// word, report_text and word_id.
			if(!TextUtils.isEmpty(userId)){
				commonPostData.put("user_id", userId);
			}
			commonPostData.put("report_text", reportText);
			commonPostData.put("word_id", wordId);
		}catch (JSONException e){
			e.printStackTrace();
			// Unlike the signed builders, a failed put gives null rather than a partly filled
			// object.
			return null;
		}
		return commonPostData;
	}

	/**
	 * 创建订单查询需要提交的参数
	 * @return
	 */
	public JSONObject createOrderSearchParameter(){
		String userId = UserSettings.getUserId(context);
		String ts = String.valueOf(System.currentTimeMillis());
		// 获取游客的用户ID
		String fUserId = UserSettings.getFUserId(context);
		JSONObject zhDatas = new JSONObject();
		try{
			// The logged-in id is preferred; guests send their guest id under the same "user_id"
			// key.
			if(TextUtils.isEmpty(userId))
			{
				zhDatas.put("user_id", fUserId);
			}else
			{
				zhDatas.put("user_id", userId);
			}
			zhDatas.put("ts", ts);

			String orderSign = getOrderSign(zhDatas);
			// Only user_id and ts enter the signed string, and this builder always signs with the
			// literal key, never the stored secret key.
			String sign = HmacSHA1Utils.getHmacSHA1(orderSign, "YOUR_SIGN_KEY");

			if(sign != null){
				zhDatas.put("sign", sign);
			}
			return zhDatas;
		} catch(JSONException e){
			e.printStackTrace();
		} catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		} catch(InvalidKeyException e){
			e.printStackTrace();
		}
		// Reached after a JSON or HMAC exception has been printed, so callers get null instead of
		// an unsigned object.
		return null;
	}

	/**
	 * 为激活离线词库，创建需要提交的数据，并以json格式存储
	 * @param activationCode
	 * @return
	 */
	public JSONObject createRequestJsonDataForActivationDict(String activationCode){
		// 获取用户ID
		String userId = UserSettings.getUserId(context);
		// No request is built for a guest: null is returned when the user id is null or empty.
		if(TextUtils.isEmpty(userId))
		{
			return null;
		}
		// 创建数据
		JSONObject commonPostData = new JSONObject();
		try
		{
			// The type field holds the literal "user_id"; the invite builder below sends the same
			// other two fields without it.
			commonPostData.put("type", "user_id");
			commonPostData.put("user_id", userId);
			commonPostData.put("activation_code", activationCode);
		}
		catch (JSONException e)
		{
			// A failed put is only printed; the object is returned with whatever fields were added
			// before it.
			e.printStackTrace();
		}
		return commonPostData;
	}

	/**
	 * 为邀请激活词库，创建需要提交的数据，并以json格式存储
	 * @param activationCode
	 * @return
	 */
	public JSONObject createRequestJsonDataForInviteDict(String activationCode){
		// 获取用户ID
		String userId = UserSettings.getUserId(context);
		if(TextUtils.isEmpty(userId))
		{
			return null;
		}
		// 创建数据
		JSONObject commonPostData = new JSONObject();
		try
		{
			commonPostData.put("user_id", userId);
			commonPostData.put("activation_code", activationCode);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return commonPostData;
	}

	/**
	 * 为关联账号，创建需要提交的数据，并以json格式存储
	 * @param loginType
	 * @param phoneNumber
	 * @param password
	 * @param autoCode
	 * @param qqOpenId
	 * @param qqToken
	 * @return
	 */
	public JSONObject createRequestJsonDataForLinkAccount(String loginType, String phoneNumber,
    										String password, String autoCode, String qqOpenId, String qqToken){
		// Only a null login type gives null; any value other than "phone" takes the open-id and
		// token branch below.
		if(loginType == null){
			return null;
		}
		String secretKey = UserSettings.getSecretKey(context);
		String orderSign;
		JSONObject zhDatas = new JSONObject();
		String ts = String.valueOf(System.currentTimeMillis());
		//添加用户ID
		String userId = UserSettings.getUserId(context);
		try{
			// In org.json a null value removes the key instead of storing null, so a missing user
			// id also drops out of the signed string.
			zhDatas.put("user_id", userId);
			zhDatas.put("login_type", loginType);

			zhDatas.put("ts", ts);
			// Phone linking signs user_id, login_type, ts, type_number (the phone number),
			// verification_code and pw; every other type puts the open id in type_number and adds
			// access_token.
			if(loginType.equals("phone")){
				zhDatas.put("type_number", phoneNumber);
				zhDatas.put("verification_code", autoCode);
				zhDatas.put("pw", password);
				orderSign = getOrderSign(zhDatas);
			}else{
				zhDatas.put("type_number", qqOpenId);
				zhDatas.put("access_token", qqToken);
				orderSign = getOrderSign(zhDatas);
			}

			String sign = null;
			// The literal key is used only when no secret key is stored; otherwise the stored key
			// signs the request.
			if(TextUtils.isEmpty(secretKey)){
				sign = HmacSHA1Utils.getHmacSHA1(orderSign, "YOUR_SIGN_KEY");
			}else{
				sign = HmacSHA1Utils.getHmacSHA1(orderSign, secretKey);
			}

			if(!TextUtils.isEmpty(sign)){
				zhDatas.put("sign", sign);
			}
		} catch(JSONException e){
			e.printStackTrace();
		} catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		} catch(InvalidKeyException e){
			e.printStackTrace();
		}
		// On an exception the trace is printed and the object is returned as built so far,
		// possibly without "sign"; the other signed builders below behave the same way.
		return zhDatas;
	}

	/**
	 * 创建登录需要以json存储的数据
	 * @param loginType 登录类型
	 * @param autoMic 是否使用验证码登录
	 * @param phoneNumber 登录时的用户名
	 * @param passwordOrCode 登录时用户密码或验证码
	 * @param qqName qq名称
	 * @param qqToken qq访问令牌
	 * @return 存储登录信息的json数据
	 */
	public JSONObject createRequestJsonDataForLogin(String loginType, boolean autoMic, String phoneNumber,
											String passwordOrCode, String qqName, String qqToken){
		String ts = String.valueOf(System.currentTimeMillis());
		UserSettings.getSecretKey(context);
		String fUserId = UserSettings.getFUserId(context);
		JSONObject zhDatas = new JSONObject();
		String sign = null;
		try{
			// The stored guest id is sent as device_id when there is one; otherwise the device's
			// own id from DeviceInfoHelper is used.
			if(TextUtils.isEmpty(fUserId))
			{
				zhDatas.put("device_id", DeviceInfoHelper.getDeviceID(context));
			}else
			{
				zhDatas.put("device_id", fUserId);
			}
			zhDatas.put("ts", ts);
			String orderSign;
			// An empty or null login type means phone login, and autoMic decides whether the
			// second credential goes in verification_code or pw. Any other type sends access_token
			// and user_name instead.
			if(TextUtils.isEmpty(loginType)){
				zhDatas.put("login_type", "phone");
				zhDatas.put("user_name", phoneNumber);
				if(autoMic){
					zhDatas.put("verification_code", passwordOrCode);
				}else{
					zhDatas.put("pw", passwordOrCode);
				}
				orderSign = getOrderSign(zhDatas);
			}else{
				zhDatas.put("login_type", loginType);
				zhDatas.put("access_token", qqToken);
				zhDatas.put("user_name", qqName);
				orderSign = getOrderSign(zhDatas);
			}
			// 哈希加密
			sign = HmacSHA1Utils.getHmacSHA1(orderSign, "YOUR_SIGN_KEY");
			// The hash above always uses the literal key; a null result leaves the object
			// unsigned.
			if(sign != null){
				zhDatas.put("sign", sign);
			}
		} catch(JSONException e){
			e.printStackTrace();
		} catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		} catch(InvalidKeyException e){
			e.printStackTrace();
		}
		return zhDatas;
	}

	/**
	 * 为修改密码，创建需要提交的数据的json格式
	 * @param originalPassword 用户老密码
	 * @param newPassword 用户新密码
	 * @return
	 */
	public JSONObject createRequestJsonDataForModifyPassword(String originalPassword, String newPassword){
		String ts = String.valueOf(System.currentTimeMillis());
		String userId = UserSettings.getUserId(context);
		String secretKey = UserSettings.getSecretKey(context);
		JSONObject zhDatas = new JSONObject();
		try{
			zhDatas.put("user_id", userId);

			zhDatas.put("original_password", originalPassword);
			zhDatas.put("new_password", newPassword);
			zhDatas.put("ts", ts);

			String orderSign = getOrderSign(zhDatas);
			// This builder signs with the stored secret key; the login and registration builders
			// use the literal key.
			String sign = HmacSHA1Utils.getHmacSHA1(orderSign, secretKey);

			if(sign != null){
				zhDatas.put("sign", sign);
			}
		} catch(JSONException e){
			e.printStackTrace();
		} catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		} catch(InvalidKeyException e){
			e.printStackTrace();
		}
		return zhDatas;
	}

	/**
	 * 创建注册需要上传的参数
	 * @param phoneNumber
	 * @param password
	 * @param mic
	 * @return
	 */
	public JSONObject createRequestJsonDataForRegist(String phoneNumber, String password, String mic){
		String ts = String.valueOf(System.currentTimeMillis());
		// 获取游客的用户ID
		String fUserId = UserSettings.getFUserId(context);
		JSONObject zhDatas = new JSONObject();
		try{
			zhDatas.put("name", phoneNumber);
			zhDatas.put("verification_code", mic);
			zhDatas.put("pw", password);
			// Same device_id choice as in the login builder: the guest id first, then the device
			// id.
			if(TextUtils.isEmpty(fUserId))
			{
				zhDatas.put("device_id", DeviceInfoHelper.getDeviceID(context));
			} else
			{
				zhDatas.put("device_id", fUserId);
			}
			zhDatas.put("ts", ts);

			String orderSign = getOrderSign(zhDatas);
			String sign = HmacSHA1Utils.getHmacSHA1(orderSign, "YOUR_SIGN_KEY");

			if(sign != null){
				zhDatas.put("sign", sign);
			}
		} catch(JSONException e){
			e.printStackTrace();
		} catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		} catch(InvalidKeyException e){
			e.printStackTrace();
		}
		return zhDatas;
	}

	/**
	 * 为内支付，创建需要提交的数据，并以json格式存储
	 * @param orderType 商品类型
	 * @return
	 */
	public JSONObject createRequestJsonDataForWechatPayOrAlipay(String orderType){
		// 获取用户ID
		String userId = UserSettings.getUserId(context);
		// 获取游客用户id
		String fUserId = UserSettings.getFUserId(context);
		String secretKey = UserSettings.getSecretKey(context);
		String ts = String.valueOf(System.currentTimeMillis());
		// The local IP address is one of the signed fields.
		String ip = LocalIpAddressHelper.getLocalIpAddress();
		// 是否为用户登录
		boolean isLogin;
		JSONObject commonPostData = new JSONObject();
		try
		{
			commonPostData.put("order_type", orderType);
			commonPostData.put("ts", ts);
			commonPostData.put("ip", ip);

			// 计算Sign
			String orderSign;
			// 判断是否是用户登录
			if(TextUtils.isEmpty(userId))
			{
				// Guests send f_user_id and logged-in users send user_id; only one of the two is
				// put, so the signed field set differs between them.
				commonPostData.put("f_user_id", fUserId);
				isLogin = false;
				orderSign = getOrderSign(commonPostData);
			}else
			{
				isLogin = true;
				//添加用户ID
				commonPostData.put("user_id", userId);
				orderSign = getOrderSign(commonPostData);
			}

			// 哈希加密
			String sign;
			// The stored secret key is used only for a logged-in user who has one; guests and
			// users without a stored key are signed with the literal key.
			if(!isLogin || TextUtils.isEmpty(secretKey))
			{
				sign = HmacSHA1Utils.getHmacSHA1(orderSign, "YOUR_SIGN_KEY");
			}else
			{
				sign = HmacSHA1Utils.getHmacSHA1(orderSign, secretKey);
			}
			if(sign != null)
			{
				commonPostData.put("sign", sign);
			}
		} catch(JSONException e){
			e.printStackTrace();
		} catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		} catch(InvalidKeyException e){
			e.printStackTrace();
		}
		return commonPostData;
	}

	/**
	 * 创建词搜索关键参数存放
	 * @param mWord 关键词
	 * @return
	 */
	public JSONObject createRequestJsonDataForWordSearch(String mWord){
		// 创建毫秒数
		String ts = String.valueOf(System.currentTimeMillis());
		JSONObject commonPostData = new JSONObject();
		// 获取用户ID
		String userId = UserSettings.getUserId(context);
		// 获取游客id
		String fUserId = UserSettings.getFUserId(context);
		// 获取sign Key
		String secretKey = UserSettings.getSecretKey(context);
		// 获取手机内部ID作为游客id
		String mDevice = DeviceInfoHelper.getDeviceID(context);
		// 用于记录是否为用户登录
		boolean isLogin;
		try
		{
			// 添加关键词
			commonPostData.put("word", mWord);
			// 添加毫秒数
			commonPostData.put("ts", ts);
			// The app's version name is also a signed field.
			commonPostData.put("version", AppUtils.getVersionName(context));
			String orderSign;
			// 添加用户id或游客id
			if(!TextUtils.isEmpty(userId))
			{
				isLogin = true;
				commonPostData.put("user_id", userId);
				orderSign = getOrderSign(commonPostData);
			}else
			{
				isLogin = false;
				// 添加游客id
				if(TextUtils.isEmpty(fUserId))
				{
					// The guest id comes from the stored guest id, or from the device id when none
					// is stored.
					commonPostData.put("f_user_id", mDevice);
				}else
				{
					commonPostData.put("f_user_id", fUserId);
				}
				orderSign = getOrderSign(commonPostData);
			}
			System.out.println("obj : " + commonPostData);
			// 计算哈希代码
			String sign;
			// Same key rule as the payment builder: the secret key is used only when logged in and
			// non-empty.
			if(!isLogin || TextUtils.isEmpty(secretKey))
			{
				sign = HmacSHA1Utils.getHmacSHA1(orderSign, "YOUR_SIGN_KEY");
			}else
			{
				sign = HmacSHA1Utils.getHmacSHA1(orderSign, secretKey);
			}
			if(sign != null)
			{
				commonPostData.put("sign", sign);
			}
		} catch(JSONException e){
			e.printStackTrace();
		} catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		} catch(InvalidKeyException e){
			e.printStackTrace();
		}
		return commonPostData;
	}

	/**
	 * 为忘记密码创建需要提交的数据的json格式
	 * @param phoneNumber 用户手机号
	 * @param passwordNew 新密码
	 * @param choiceMic 验证码
	 * @return
	 */
	public JSONObject createRequestJsonSataForForgotPassword(String phoneNumber, String passwordNew, String choiceMic){
		String ts = String.valueOf(System.currentTimeMillis());
		// 获取密钥
		String secretKey = UserSettings.getSecretKey(context);
		JSONObject zhDatas = new JSONObject();
		try{
			// No user or device id is put, so the signed fields are phone_number, new_password,
			// verification_code and ts.
			zhDatas.put("phone_number", phoneNumber);
			zhDatas.put("new_password", passwordNew);
			zhDatas.put("verification_code", choiceMic);
			zhDatas.put("ts", ts);

			// 添加sign
			String orderSign = getOrderSign(zhDatas);
			String sign;
			// Same key fallback as account linking: the stored secret key if present, else the
			// literal key.
			if(TextUtils.isEmpty(secretKey))
			{
				sign = HmacSHA1Utils.getHmacSHA1(orderSign, "YOUR_SIGN_KEY");
			}else
			{
				sign = HmacSHA1Utils.getHmacSHA1(orderSign, secretKey);
			}

			if(!TextUtils.isEmpty(sign))
			{
				zhDatas.put("sign", sign);
			}
		} catch(JSONException e){
			e.printStackTrace();
		} catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		} catch(InvalidKeyException e){
			e.printStackTrace();
		}
		return zhDatas;
	}
}
