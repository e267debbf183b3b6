/*
 * Stand-in for the central SSO server, which can't be had here. It is not the real server: a plain
 * HTTP server on a loopback port that answers the library's calls with the XML that XmlTools reads,
 * computed from each call and from its state in memory, seeded from stubs/sso.properties. It
 * "sends" an SMS by printing it on its console, and its captcha is the captcha's text itself.
 */
package sso;

import ixtafen.api.ReturnCode;
import ixtafen.http.UrlTools;
import ixtafen.security.Rsa;
import ixtafen.util.DateUtils;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class SsoServer implements HttpHandler {
	protected final Properties data = new Properties();
	protected final PrintStream console;
	protected final PrivateKey key;
	protected final Random random = new SecureRandom();
	/** captcha id to its text */
	protected final Map<String, String> captchas = new HashMap<String, String>();
	/** smsid to {uid, code} */
	protected final Map<String, String[]> smsCodes = new HashMap<String, String[]>();
	/** ssotoken to uid */
	protected final Map<String, String> tokens = new HashMap<String, String>();
	/** sso_key to {target sysid, uid there, info, uid} */
	protected final Map<String, String[]> ssoKeys = new HashMap<String, String[]>();
	protected HttpServer server;

	/** Arguments: the port, and the data file (stubs/sso.properties when left out). */
	public static void main(String[] args) throws Exception {
		SsoServer sso = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/sso.properties", System.out);
		System.out.println("SSO stand-in listening on http://127.0.0.1:" + sso.getPort() + "/");
	}

	/** Port 0 takes a free port. */
	public static SsoServer start(int port, String dataFile, PrintStream console) throws Exception {
		SsoServer sso = new SsoServer(dataFile, console);
		sso.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		sso.server.createContext("/", sso);
		sso.server.start();
		return sso;
	}

	protected SsoServer(String dataFile, PrintStream console) throws Exception {
		Reader in = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
		try {
			data.load(in);
		} finally {
			in.close();
		}
		this.console = console;
		this.key = Rsa.decodePrivateKey(data.getProperty("server.privateKey"));
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) {
		try {
			byte[] body = answer(UrlTools.getUrlParameters("http://sso" + exchange.getRequestURI())).getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace(console);
		} finally {
			exchange.close();
		}
	}

	protected synchronized String answer(Map<String, String> p) {
		String sysid = p.get("sysid");
		String sysKey = data.getProperty("system." + sysid + ".publicKey");
		if (sysKey == null || !Rsa.verifySign(p.get("calltime"), p.get("sign"), Rsa.decodePublicKey(sysKey)))
			return code(ReturnCode.RC_DENY, null, null, null);
		boolean v2 = "2".equals(p.get("ver"));
		final String uid = p.get("uid");
		String todo = String.valueOf(p.get("todo"));
		String rc;
		if (todo.equals("VerifyUser")) {
			if ((rc = checkPwd(p)) != null)
				return rc;
			return code(ReturnCode.RC_OK, uid, "true".equals(p.get("sms")) ? sendSms(uid) : null, null);
		} else if (todo.equals("VerifyUserStep1")) {
			if (!captchaOk(p))
				return code(ReturnCode.RC_CAPTCHA, null, null, null);
			if ((rc = checkPwd(p)) != null)
				return rc;
			// A user with a mobile goes on to the SMS step; one without is signed on here.
			if (user(uid, "mobile").length() == 0)
				return code(ReturnCode.RC_OK, uid, null, newToken(uid));
			return code(ReturnCode.RC_OK, uid, sendSms(uid), null);
		} else if (todo.equals("VerifyUserStep2")) {
			if (!smsOk(p))
				return code(ReturnCode.RC_SMS, null, null, null);
			return code(ReturnCode.RC_OK, uid, null, newToken(uid));
		} else if (todo.equals("GetCaptchaId")) {
			String id = UUID.randomUUID().toString();
			captchas.put(id, Integer.toString(1000 + random.nextInt(9000)));
			return code(ReturnCode.RC_OK, id, null, null);
		} else if (todo.equals("GetCaptcha")) {
			String text = captchas.get(p.get("captchaid"));
			return text == null ? code(ReturnCode.RC_CAPTCHA, null, null, null) : code(ReturnCode.RC_OK, text, null, null);
		} else if (todo.equals("GetSystemList") || todo.equals("SystemList")) {
			StringBuilder sb = new StringBuilder("<ReturnList>");
			for (String target : systems())
				if (uid == null || user(uid, "uid." + target) != null)
					sb.append(item(target, data.getProperty("system." + target + ".name")));
			return sb.append("</ReturnList>").toString();
		} else if (todo.equals("GetUrl")) {
			String ssotoken = p.get("ssotoken");
			String user = v2 ? tokens.get(ssotoken) : uid;
			if (user == null || user(user, "pwd") == null)
				return code(v2 ? ReturnCode.RC_DENY : ReturnCode.RC_UID, null, null, null);
			String target = p.get("targetSysid");
			String targetUid = user(user, "uid." + target);
			String address = data.getProperty("system." + target + ".address");
			if (address == null || targetUid == null)
				return code(ReturnCode.RC_TARGET_SYSID, null, null, null);
			String url = address + (p.get("relativeUrl") == null ? "" : p.get("relativeUrl"));
			url += url.indexOf('?') < 0 ? "?" : "&";
			if (v2) {
				String ssoKey = UUID.randomUUID().toString();
				ssoKeys.put(ssoKey, new String[] { target, targetUid, p.get("info"), user });
				return code(ReturnCode.RC_OK, url + "sso_key=" + ssoKey, null, ssotoken);
			}
			// The token is the calltime and the uid there, which only the target system can read.
			String calltime = DateUtils.getYmdHmsString(new Date());
			url += "sso_token=" + encode(Rsa.encryptData(calltime + targetUid, Rsa.decodePublicKey(data.getProperty("system." + target + ".publicKey"))))
					+ "&sso_calltime=" + encode(calltime) + "&sso_sign=" + encode(Rsa.signData(calltime, key));
			if (p.get("info") != null)
				url += "&sso_info=" + encode(p.get("info"));
			return code(ReturnCode.RC_OK, url, null, null);
		} else if (todo.equals("Who")) {
			// A sso_key is resolved once, for the system that it was made for.
			String[] k = ssoKeys.remove(p.get("ssokey"));
			if (k == null || !k[0].equals(sysid))
				return code(ReturnCode.RC_URL, null, null, null);
			return code(ReturnCode.RC_OK, k[1], k[2], newToken(k[3]));
		} else if (todo.equals("ChangePwd")) {
			if (v2 && !captchaOk(p))
				return code(ReturnCode.RC_CAPTCHA, null, null, null);
			if ((rc = checkPwd(p)) != null)
				return rc;
			String pwd = decrypt(p, "newpwd");
			if (pwd == null)
				return code(ReturnCode.RC_DENY, null, null, null);
			data.setProperty("user." + uid + ".pwd", pwd);
			return code(ReturnCode.RC_OK, uid, null, null);
		} else if (todo.equals("ResetPwdStep1")) {
			if (v2 && !captchaOk(p))
				return code(ReturnCode.RC_CAPTCHA, null, null, null);
			if (user(uid, "pwd") == null)
				return code(ReturnCode.RC_UID, null, null, null);
			return code(ReturnCode.RC_OK, uid, sendSms(uid), null);
		} else if (todo.equals("ResetPwdStep2")) {
			// v1 sends no code: its step 1 must only have been made for the same uid.
			boolean ok = false;
			if (v2)
				ok = smsOk(p);
			else
				for (String smsid : smsCodes.keySet())
					if (smsCodes.get(smsid)[0].equals(uid) && smsCodes.remove(smsid) != null) {
						ok = true;
						break;
					}
			if (!ok)
				return code(ReturnCode.RC_SMS, null, null, null);
			String pwd = "p" + (100000 + random.nextInt(900000));
			data.setProperty("user." + uid + ".pwd", pwd);
			console.println("SMS to " + uid + ": new password " + pwd);
			return code(ReturnCode.RC_OK, uid, null, null);
		} else if (todo.equals("AddRoleLevel1")) {
			if (data.getProperty("role." + p.get("name")) != null)
				return code(ReturnCode.RC_DUPLICATE, null, null, null);
			data.setProperty("role." + p.get("name"), "");
			return code(ReturnCode.RC_OK, null, null, null);
		} else if (todo.equals("AddRoleLevel2") || todo.equals("UpdateRoleLevel2")) {
			String role = "role." + p.get("name1") + "/" + p.get("name2");
			if (todo.equals("UpdateRoleLevel2")) {
				if (data.getProperty(role + ".remark") == null)
					return code(ReturnCode.RC_NOT_FOUND, null, null, null);
				data.setProperty(role + ".remark", p.get("newremark"));
				return code(ReturnCode.RC_OK, null, null, null);
			}
			if (data.getProperty("role." + p.get("name1")) == null)
				return code(ReturnCode.RC_NOT_FOUND, null, null, null);
			if (data.getProperty(role + ".remark") != null)
				return code(ReturnCode.RC_DUPLICATE, null, null, null);
			data.setProperty(role + ".forHQ", p.get("forhq"));
			data.setProperty(role + ".forProv", p.get("forprov"));
			data.setProperty(role + ".remark", p.get("remark"));
			return code(ReturnCode.RC_OK, null, null, null);
		} else if (todo.equals("UpdateUser")) {
			if (user(uid, "pwd") == null)
				return code(ReturnCode.RC_UID, null, null, null);
			data.setProperty("user." + uid + ".mobile", p.get("mobile"));
			return code(ReturnCode.RC_OK, uid, null, null);
		} else if (todo.equals("GetUserInfo") || todo.equals("GetUserRoles") || todo.equals("GetUserIdList")) {
			String user = byEmail(p.get("email"));
			if (user == null)
				return code(ReturnCode.RC_UID, null, null, null);
			if (todo.equals("GetUserInfo"))
				return "<UserInfo>" + fields(user, "name", "email", "mobile", "userOrgType", "orgCode", "orgDesc", "dept", "state") + "</UserInfo>";
			StringBuilder sb = new StringBuilder();
			if (todo.equals("GetUserIdList")) {
				for (String target : systems())
					if (user(user, "uid." + target) != null)
						sb.append(item(target, user(user, "uid." + target)));
				return "<ReturnList>" + sb + "</ReturnList>";
			}
			for (String role : user(user, "roles").split(",")) {
				if (role.length() == 0)
					continue;
				String[] names = role.split("/", 2);
				sb.append("<RoleInfo>").append(element("name1", names[0])).append(element("name2", names[1]));
				sb.append(element("forHQ", data.getProperty("role." + role + ".forHQ"))).append(element("forProv", data.getProperty("role." + role + ".forProv")));
				sb.append(element("remark", data.getProperty("role." + role + ".remark"))).append("</RoleInfo>");
			}
			return "<RoleList>" + sb + "</RoleList>";
		} else if (todo.equals("GetManagerList")) {
			StringBuilder sb = new StringBuilder("<UserManagerList>");
			for (String user : users())
				if ("true".equals(user(user, "manager")) && matches(p.get("orgtype"), user(user, "userOrgType"))
						&& matches(p.get("orgcode"), user(user, "orgCode")))
					sb.append("<UserManagerInfo>").append(fields(user, "name", "email", "mobile", "userOrgType", "orgCode")).append("</UserManagerInfo>");
			return sb.append("</UserManagerList>").toString();
		}
		return code(ReturnCode.RC_UNKNOW, null, null, null);
	}

	/** Checks uid and pwd; null when both are right, else the answer. */
	protected String checkPwd(Map<String, String> p) {
		String pwd = user(p.get("uid"), "pwd");
		if (pwd == null)
			return code(ReturnCode.RC_UID, null, null, null);
		String given = decrypt(p, "pwd");
		if (given == null)
			return code(ReturnCode.RC_DENY, null, null, null);
		return pwd.equals(given) ? null : code(ReturnCode.RC_PWD, null, null, null);
	}

	/** The parameter decrypted with the server's key, less its calltime prefix; null if it has none. */
	protected String decrypt(Map<String, String> p, String name) {
		String text = Rsa.decryptData(p.get(name), key);
		String calltime = p.get("calltime");
		return text == null || !text.startsWith(calltime) ? null : text.substring(calltime.length());
	}

	/** A captcha is used up by the first call that gives it. */
	protected boolean captchaOk(Map<String, String> p) {
		String text = captchas.remove(p.get("captchaid"));
		return text != null && text.equals(p.get("captcha"));
	}

	protected boolean smsOk(Map<String, String> p) {
		String[] sms = smsCodes.get(p.get("smsid"));
		if (sms == null || !sms[0].equals(p.get("uid")) || !sms[1].equals(p.get("sms")))
			return false;
		smsCodes.remove(p.get("smsid"));
		return true;
	}

	/** Prints the code with the uid and the smsid, which it returns. */
	protected String sendSms(String uid) {
		String smsid = UUID.randomUUID().toString();
		String code = Integer.toString(100000 + random.nextInt(900000));
		smsCodes.put(smsid, new String[] { uid, code });
		console.println("SMS to " + uid + " (" + user(uid, "mobile") + "), smsid " + smsid + ": code " + code);
		return smsid;
	}

	protected String newToken(String uid) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, uid);
		return token;
	}

	protected String user(String uid, String field) {
		return data.getProperty("user." + uid + "." + field);
	}

	protected String byEmail(String email) {
		for (String uid : users())
			if (user(uid, "email").equalsIgnoreCase(email))
				return uid;
		return null;
	}

	protected TreeSet<String> users() {
		return names("user.", ".pwd");
	}

	protected TreeSet<String> systems() {
		return names("system.", ".name");
	}

	/** The middle part of every data key that starts with prefix and ends with suffix. */
	protected TreeSet<String> names(String prefix, String suffix) {
		TreeSet<String> names = new TreeSet<String>();
		for (String name : data.stringPropertyNames())
			if (name.startsWith(prefix) && name.endsWith(suffix))
				names.add(name.substring(prefix.length(), name.length() - suffix.length()));
		return names;
	}

	protected static boolean matches(String filter, String value) {
		return filter == null || filter.equals(value);
	}

	protected String fields(String uid, String... names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names)
			sb.append(element(name, user(uid, name)));
		return sb.toString();
	}

	protected static String code(int code, String value1, String value2, String value3) {
		return "<ReturnCode>" + element("code", Integer.toString(code)) + "<desc/>" + element("value1", value1) + element("value2", value2)
				+ element("value3", value3) + "</ReturnCode>";
	}

	protected static String item(String key, String value) {
		return "<Item key=\"" + escape(key) + "\">" + escape(value) + "</Item>";
	}

	/** Nothing for a null value. */
	protected static String element(String name, String value) {
		return value == null ? "" : "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	protected static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	protected static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
