/*
 * Version-2 client for the same sign-on service. Every request adds ver=2 and is signed the same
 * way, and the session travels in a per-system token cookie. A login runs verifyUserStep1 with
 * password and captcha, then verifyUserStep2 with the SMS code; captcha ids and images come from
 * getCaptchaId and getCaptcha. who redeems an sso_key from a callurl once, and getUrl reads the
 * token cookie to ask for a target system's url. When any of these four gets RC_OK with a
 * non-empty value3, WriteCookie stores that value, so a later getUrl finds it through
 * ReadCookieValue.
 */
package ixtafen.api;

import ixtafen.http.Request;
import ixtafen.http.Response;
import ixtafen.http.UrlTools;
import ixtafen.security.Rsa;
import ixtafen.util.DateUtils;
import ixtafen.util.StringUtils;
import ixtafen.xml.XmlTools;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Auth2 {
	protected static final int TOKEN_CACHE_SIZE = 5000;
	/**
	 * Separate from Auth.TOKEN_CACHE, so an sso_key spent here is unknown to Auth.who. The same
	 * LRU rule applies: at most 5000 entries, least recently used dropped first.
	 */
	protected static final Map<String, String> TOKEN_CACHE = new LinkedHashMap<String, String>((int)Math.ceil(TOKEN_CACHE_SIZE / 0.75f) + 1, 0.75f, true) {
		private static final long serialVersionUID = -3693077545535299307L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			return size() > TOKEN_CACHE_SIZE;
		}
	};

	/**
	 * 第一次校验用户的uid,pwd
	 * 
	 * @param uid
	 * @param pwd：可为""
	 * @param captchaId
	 * @param captcha：可为""
	 * @param ip
	 * @param response
	 *            若不能写cookie，请传null
	 * @return 若返回RC_OK且带有ssotoken，则ssotoken写入Response的cookie
	 */
	public static ReturnCode verifyUserStep1(String uid, String pwd, String captchaId, String captcha, String ip, HttpServletResponse response) {
		String calltime = DateUtils.getYmdHmsString(new Date());
		String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
		// An empty pwd is still prefixed with calltime and encrypted, so it reaches the server as
		// the cipher of calltime alone; null captcha values are sent as "".
		String pwdrsa = Rsa.encryptData(calltime + pwd, Config.getServerKey());
		Response r = Request.httpGet().continueWhenEmergency(true).queryString("ver", "2").queryString("todo", "VerifyUserStep1").queryString("sysid", Config.getSysId())
				.queryString("callid", UUID.randomUUID().toString()).queryString("calltime", calltime).queryString("sign", sign).queryString("uid", uid)
				.queryString("pwd", pwdrsa).queryString("captchaid", captchaId == null ? "" : captchaId).queryString("captcha", captcha == null ? "" : captcha)
				.queryString("ip", ip == null ? "" : ip).go();
		ReturnCode rc = XmlTools.getReturnCode(r.getDocument());
		// The token returned in value3 becomes the cookie. A null HttpServletResponse, or an RC_OK
		// without a token, leaves the cookie as it was, and the ReturnCode is returned either way.
		if (rc.getCode() == ReturnCode.RC_OK) {
			String token = rc.getValue3();
			if (!StringUtils.isNullOrEmpty(token)) {
				String cookieName = GetTokenCookieName();
				WriteCookie(response, cookieName, token);
			}
		}
		return rc;
	}

	/**
	 * 第二次校验用户的uid,sms
	 * 
	 * @param uid
	 * @param smsId
	 * @param sms
	 * @param ip
	 * @param response
	 *            若不能写cookie，请传null
	 * @return 若返回RC_OK且带有ssotoken，则ssotoken写入Response的cookie
	 */
	public static ReturnCode verifyUserStep2(String uid, String smsId, String sms, String ip, HttpServletResponse response) {
		String calltime = DateUtils.getYmdHmsString(new Date());
		String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
		// smsId and sms are sent as given, without the null-to-"" defaulting used for ip.
		Response r = Request.httpGet().continueWhenEmergency(true).queryString("ver", "2").queryString("todo", "VerifyUserStep2").queryString("sysid", Config.getSysId())
				.queryString("callid", UUID.randomUUID().toString()).queryString("calltime", calltime).queryString("sign", sign).queryString("uid", uid)
				.queryString("smsid", smsId).queryString("sms", sms).queryString("ip", ip == null ? "" : ip).go();
		ReturnCode rc = XmlTools.getReturnCode(r.getDocument());
		if (rc.getCode() == ReturnCode.RC_OK) {
			String token = rc.getValue3();
			if (!StringUtils.isNullOrEmpty(token)) {
				String cookieName = GetTokenCookieName();
				WriteCookie(response, cookieName, token);
			}
		}
		return rc;
	}

	/**
	 * 获取验证码id
	 * 
	 * @param captchaType
	 */
	public static ReturnCode getCaptchaId(CaptchaTypeEnum captchaType) {
		String calltime = DateUtils.getYmdHmsString(new Date());
		String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
		// The enum's name(), such as "VerifyUser", is sent, not its flag character.
		Response r = Request.httpGet().continueWhenEmergency(true).queryString("ver", "2").queryString("todo", "GetCaptchaId").queryString("sysid", Config.getSysId())
				.queryString("callid", UUID.randomUUID().toString()).queryString("calltime", calltime).queryString("sign", sign)
				.queryString("captchatype", captchaType.name()).go();
		return XmlTools.getReturnCode(r.getDocument());
	}

	/**
	 * 传入captchaId，获得验证码
	 * 
	 * @param captchaId
	 * @param width
	 * @param height
	 * @param fontSize
	 * @param ip
	 */
	public static ReturnCode getCaptcha(String captchaId, int width, int height, int fontSize, String ip) {
		String calltime = DateUtils.getYmdHmsString(new Date());
		String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
		// Sizes go as decimal strings: width 120 becomes "120".
		Response r = Request.httpGet().continueWhenEmergency(true).queryString("ver", "2").queryString("todo", "GetCaptcha").queryString("sysid", Config.getSysId())
				.queryString("callid", UUID.randomUUID().toString()).queryString("calltime", calltime).queryString("sign", sign).queryString("captchaid", captchaId)
				.queryString("width", Integer.toString(width)).queryString("height", Integer.toString(height)).queryString("fontsize", Integer.toString(fontSize))
				.queryString("ip", ip == null ? "" : ip).go();
		return XmlTools.getReturnCode(r.getDocument());
	}

	/**
	 * 用于验证获取sso_key的uid，返回值uid可能为数字，也可能不是
	 * 
	 * @param url
	 *            ： （1）登录返回的callurl （2）当其他系统拿着callurl来找auth检查的时候
	 * @param ip
	 * @param response
	 *            若不能写cookie，请传null
	 * @return 若返回RC_OK且带有ssotoken，则ssotoken写入Response的cookie
	 */
	public static ReturnCode who(String url, String ip, HttpServletResponse response) {
		Map<String, String> urlParameters = UrlTools.getUrlParameters(url);
		if (urlParameters == null)
			return new ReturnCode(ReturnCode.RC_URL);
		String sso_key = urlParameters.get("sso_key");
		// Only a missing sso_key is refused here; an empty one goes on to the cache and the
		// server.
		if (sso_key == null)
			return new ReturnCode(ReturnCode.RC_URL);
		// 同一个sso_key只能使用一次
		// Servlet threads share the cache, so the check and the record are made under its lock.
		synchronized (TOKEN_CACHE) {
			// A reused key gives RC_URL. The key is spent before the server call, so it stays
			// spent even when that call fails or the server rejects it.
			if (TOKEN_CACHE.get(sso_key) != null)
				return new ReturnCode(ReturnCode.RC_URL);
			TOKEN_CACHE.put(sso_key, sso_key);
		}

		String calltime = DateUtils.getYmdHmsString(new Date());
		String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
		// Unlike Auth.who, the key is checked by the server's Who request rather than decrypted
		// locally.
		Response r = Request.httpGet().continueWhenEmergency(true).queryString("ver", "2").queryString("todo", "Who").queryString("sysid", Config.getSysId())
				.queryString("callid", UUID.randomUUID().toString()).queryString("calltime", calltime).queryString("sign", sign).queryString("ssokey", sso_key)
				.queryString("ip", ip == null ? "" : ip).go();
		ReturnCode rc = XmlTools.getReturnCode(r.getDocument());
		if (rc.getCode() == ReturnCode.RC_OK) {
			String token = rc.getValue3();
			if (!StringUtils.isNullOrEmpty(token)) {
				String cookieName = GetTokenCookieName();
				WriteCookie(response, cookieName, token);
			}
		}
		return rc;
	}

	/**
	 * 返回系统列表
	 * 
	 * @param uid
	 */
	public static List<Map.Entry<String, String>> systemList(String uid) {
		String calltime = DateUtils.getYmdHmsString(new Date());
		String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
		Request req = Request.httpGet().continueWhenEmergency(true).queryString("ver", "2").queryString("todo", "SystemList")
				.queryString("sysid", Config.getSysId()).queryString("callid", UUID.randomUUID().toString()).queryString("calltime", calltime)
				.queryString("sign", sign);
		if (uid != null)
			req.queryString("uid", uid);
		Response r = req.go();
		return XmlTools.getReturnList(r.getDocument());
	}

	/**
	 * 使用cookie中的ssotoken获取目标系统的url，cookie中没有ssotoken时返回RC_DENY
	 * 
	 * @param targetSysId
	 *            ：目标系统sysid
	 * @param relativeUrl
	 *            ：相对路径
	 * @param info
	 * @param ip
	 * @param request
	 * @param response
	 *            若不能写cookie，请传null
	 */
	public static ReturnCode getUrl(String targetSysId, String relativeUrl, String info, String ip, HttpServletRequest request, HttpServletResponse response) {
		String ssoTokenCookieName = GetTokenCookieName();
		// Reads the token written under the same name by an earlier verifyUserStep1,
		// verifyUserStep2, who or getUrl.
		String ssotoken = ReadCookieValue(request, ssoTokenCookieName);
		// RC_DENY is returned without any server call when the token cookie is absent or empty.
		if (StringUtils.isNullOrEmpty(ssotoken))
			return new ReturnCode(ReturnCode.RC_DENY);

		String calltime = DateUtils.getYmdHmsString(new Date());
		String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
		Request req = Request.httpGet().continueWhenEmergency(true).queryString("ver", "2").queryString("todo", "GetUrl").queryString("sysid", Config.getSysId())
				.queryString("callid", UUID.randomUUID().toString()).queryString("calltime", calltime).queryString("sign", sign)
				.queryString("ssotoken", ssotoken == null ? "" : ssotoken).queryString("targetSysid", targetSysId).queryString("ip", ip == null ? "" : ip);
		if (relativeUrl != null)
			req.queryString("relativeUrl", relativeUrl);
		if (info != null)
			req.queryString("info", info);
		Response r = req.go();
		ReturnCode rc = XmlTools.getReturnCode(r.getDocument());
		// A reply with a new token in value3 replaces the cookie, so the next getUrl sends the
		// newer token.
		if (rc.getCode() == ReturnCode.RC_OK) {
			String token = rc.getValue3();
			if (!StringUtils.isNullOrEmpty(token)) {
				String cookieName = GetTokenCookieName();
				WriteCookie(response, cookieName, token);
			}
		}
		return rc;
	}

	/**
	 * The cookie name is a fixed prefix followed by sysId, so systems with different sysIds keep
	 * separate token cookies. Changing the prefix or the sysId makes existing cookies unreadable
	 * here.
	 */
	protected static String GetTokenCookieName() {
		return "gaw3qghh9n3g42" + Config.getSysId();
	}

	/**
	 * Does nothing when response, name or token is null, which is how callers that cannot set
	 * cookies opt out by passing null.
	 */
	protected static void WriteCookie(HttpServletResponse response, String cookieName, String token) {
		if (response == null)
			return;
		if (cookieName == null)
			return;
		if (token == null)
			return;
		Cookie c = new Cookie(cookieName, token);
		// Max age -1 makes a session cookie that the browser drops when it closes; path "/" sends
		// it for every path of the site.
		c.setMaxAge(-1);
		c.setPath("/");
		// setHttpOnly只在较新的Servlet API中存在，故通过反射调用
		try {
			// Any failure to find or call setHttpOnly is swallowed, and the cookie is then added
			// without that flag.
			Method m = c.getClass().getDeclaredMethod("setHttpOnly", boolean.class);
			m.invoke(c, true);
		} catch (Exception e) {
		}
		response.addCookie(c);
	}

	/**
	 * Returns the value of the first cookie with exactly this name. Returns null when the request,
	 * the name or the cookie array is null, or nothing matches; duplicates after the first are
	 * ignored.
	 */
	protected static String ReadCookieValue(HttpServletRequest request, String cookieName) {
		if (request == null)
			return null;
		if (cookieName == null)
			return null;
		Cookie[] cookies = request.getCookies();
		if (cookies == null)
			return null;
		for (Cookie c : cookies) {
			if (c.getName().equals(cookieName))
				return c.getValue();
		}
		return null;
	}
}
