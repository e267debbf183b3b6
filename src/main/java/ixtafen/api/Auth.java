/*
 * Client side of a central sign-on service. verifyUser, systemList and getUrl each send one HTTP
 * GET and turn the XML reply into a ReturnCode or a list. That GET carries a calltime signed with
 * the local private key, the sysid and a random callid. who makes no server call: it checks the
 * sso_ parameters of a login callurl locally, and uses TOKEN_CACHE, shared by all threads, to
 * refuse a token seen before. Config.config must have run first, since every method reads its keys
 * from Config.
 */
package ixtafen.api;

import ixtafen.http.Request;
import ixtafen.http.Response;
import ixtafen.http.UrlTools;
import ixtafen.security.Rsa;
import ixtafen.util.DateUtils;
import ixtafen.xml.XmlTools;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** @deprecated */
@Deprecated
public class Auth {
	protected static final int TOKEN_CACHE_SIZE = 5000;
	/**
	 * Access-ordered LinkedHashMap used as an LRU set of spent sso_tokens: once a put makes the
	 * size 5001, the least recently read or written entry is dropped. The capacity ceil(5000 /
	 * 0.75) + 1 = 6668 lets it hold that cap without rehashing.
	 */
	protected static final Map<String, String> TOKEN_CACHE = new LinkedHashMap<String, String>((int)Math.ceil(TOKEN_CACHE_SIZE / 0.75f) + 1, 0.75f, true) {
		private static final long serialVersionUID = -6139619964848862371L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			return size() > TOKEN_CACHE_SIZE;
		}
	};

	/**
	 * 校验用户的uid,pwd
	 * 
	 * @param uid：uid
	 * @param pwd：pwd
	 * @param sms：是否发送短信
	 * @param ip
	 */
	public static ReturnCode verifyUser(String uid, String pwd, boolean sms, String ip) {
		String calltime = DateUtils.getYmdHmsString(new Date());
		String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
		// The password is encrypted with the server key behind the same calltime that is signed,
		// so for calltime T and password p the cipher holds "Tp".
		String pwdrsa = Rsa.encryptData(calltime + pwd, Config.getServerKey());
		Response r = Request.httpGet().continueWhenEmergency(true).queryString("todo", "VerifyUser").queryString("sysid", Config.getSysId())
				.queryString("callid", UUID.randomUUID().toString()).queryString("calltime", calltime).queryString("sign", sign).queryString("uid", uid)
				.queryString("pwd", pwdrsa).queryString("sms", sms ? "true" : "false").queryString("ip", ip == null ? "" : ip).go();
		return XmlTools.getReturnCode(r.getDocument());
	}

	/**
	 * 用于验证获取sso_token的uid，返回值uid可能为数字，也可能不是
	 * 
	 * @param url
	 *            ： （1）登录返回的callurl （2）当其他系统拿着callurl来找auth检查的时候
	 * @return value1:uid value2:info
	 */
	public static ReturnCode who(String url) {
		Map<String, String> urlParameters = UrlTools.getUrlParameters(url);
		if (urlParameters == null)
			return new ReturnCode(ReturnCode.RC_URL, "", null, null);
		String sso_token = urlParameters.get("sso_token");
		String sso_calltime = urlParameters.get("sso_calltime");
		String sso_sign = urlParameters.get("sso_sign");
		String sso_info = urlParameters.get("sso_info");
		// A missing or empty token or calltime gives RC_TOKEN, while a missing or empty sign gives
		// RC_DENY.
		if (sso_token == null || sso_calltime == null)
			return new ReturnCode(ReturnCode.RC_TOKEN, "", null, null);
		if (sso_token.length() == 0 || sso_calltime.length() == 0)
			return new ReturnCode(ReturnCode.RC_TOKEN, "", null, null);
		if (sso_sign == null)
			return new ReturnCode(ReturnCode.RC_DENY, "", null, null);
		if (sso_sign.length() == 0)
			return new ReturnCode(ReturnCode.RC_DENY, "", null, null);
		// 同一个token只能使用一次
		// Servlet threads share the cache, so the check and the record are made under its lock.
		synchronized (TOKEN_CACHE) {
			// The token is recorded before the time and signature checks, so a token that fails
			// them is still spent and a second attempt returns RC_TOKEN.
			if (TOKEN_CACHE.get(sso_token) != null)
				return new ReturnCode(ReturnCode.RC_TOKEN, "", null, null);
			TOKEN_CACHE.put(sso_token, sso_token);
		}

		// A calltime too far from the local clock gives RC_TOKEN.
		if (DateUtils.isTimeDifferenceOverThreshold(DateUtils.getYmdHmsDate(sso_calltime), new Date()))
			return new ReturnCode(ReturnCode.RC_TOKEN, "", null, null);

		// The calltime must carry the server's signature, checked with the server key; otherwise
		// the result is RC_DENY.
		if (!Rsa.verifySign(sso_calltime, sso_sign, Config.getServerKey()))
			return new ReturnCode(ReturnCode.RC_DENY, "", null, null);
		// 解密后的内容为calltime + uid
		String localUid = Rsa.decryptData(sso_token, Config.getLocalPrivateKey());
		// The decrypted token must start with sso_calltime. With calltime "abc", "abc42" yields
		// uid "42", while "x42" or a null result gives RC_TOKEN.
		if (localUid == null || localUid.indexOf(sso_calltime) != 0)
			return new ReturnCode(ReturnCode.RC_TOKEN, "", null, null);
		localUid = localUid.substring(sso_calltime.length());
		// value1 is the uid and value2 the raw sso_info, which may be null.
		return new ReturnCode(ReturnCode.RC_OK, "", localUid, sso_info);
	}

	/**
	 * 返回系统列表
	 * 
	 * @param uid
	 */
	public static List<Map.Entry<String, String>> systemList(String uid) {
		String calltime = DateUtils.getYmdHmsString(new Date());
		String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
		Request req = Request.httpGet().continueWhenEmergency(true).queryString("todo", "GetSystemList").queryString("sysid", Config.getSysId())
				.queryString("callid", UUID.randomUUID().toString()).queryString("calltime", calltime).queryString("sign", sign);
		// A null uid leaves the uid parameter out rather than sending it empty.
		if (uid != null)
			req.queryString("uid", uid);
		Response r = req.go();
		return XmlTools.getReturnList(r.getDocument());
	}

	/**
	 * 获取返回url
	 * 
	 * @param uid
	 * @param targetSysId
	 *            ：目标系统sysid
	 * @param relativeUrl
	 *            ：相对路径
	 * @param info
	 */
	public static ReturnCode getUrl(String uid, String targetSysId, String relativeUrl, String info) {
		String calltime = DateUtils.getYmdHmsString(new Date());
		String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
		Request req = Request.httpGet().continueWhenEmergency(true).queryString("todo", "GetUrl").queryString("sysid", Config.getSysId())
				.queryString("callid", UUID.randomUUID().toString()).queryString("calltime", calltime).queryString("sign", sign).queryString("uid", uid)
				.queryString("targetSysid", targetSysId);
		if (relativeUrl != null)
			req.queryString("relativeUrl", relativeUrl);
		if (info != null)
			req.queryString("info", info);
		Response r = req.go();
		return XmlTools.getReturnCode(r.getDocument());
	}
}
