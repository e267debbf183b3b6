/*
 * Deprecated password calls without a captcha. changePwd, resetPwdStep1 and resetPwdStep2 each
 * send one GET with the signed calltime, sysid and callid, and return the parsed ReturnCode. None
 * sends ver, and each passes false to continueWhenEmergency where Auth's calls pass true.
 */
package ixtafen.api;

import ixtafen.http.Request;
import ixtafen.http.Response;
import ixtafen.security.Rsa;
import ixtafen.util.DateUtils;
import ixtafen.xml.XmlTools;

import java.util.Date;
import java.util.UUID;

/**
 * 修改密码，重设密码，没有验证码的快捷修改密码
 * 
 * @deprecated
 */
@Deprecated
public class Pwd {
	public static ReturnCode changePwd(String uid, String pwdOld, String pwdNew, String ip) {
		String calltime = DateUtils.getYmdHmsString(new Date());
		String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());

		// Both passwords are prefixed with the same calltime that is signed, so old password p at
		// calltime T is sent as the cipher of "Tp".
		String pwd = Rsa.encryptData(calltime + pwdOld, Config.getServerKey());
		String newpwd = Rsa.encryptData(calltime + pwdNew, Config.getServerKey());
		Response r = Request.httpGet().continueWhenEmergency(false).queryString("todo", "ChangePwd").queryString("sysid", Config.getSysId())
				.queryString("callid", UUID.randomUUID().toString()).queryString("calltime", calltime).queryString("sign", sign).queryString("uid", uid)
				.queryString("pwd", pwd).queryString("newpwd", newpwd).queryString("ip", ip == null ? "" : ip).go();
		return XmlTools.getReturnCode(r.getDocument());
	}

	public static ReturnCode resetPwdStep1(String uid, String ip) {
		String calltime = DateUtils.getYmdHmsString(new Date());
		String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());

		// Only uid and ip are sent; a null ip goes as "".
		Response r = Request.httpGet().continueWhenEmergency(false).queryString("todo", "ResetPwdStep1").queryString("sysid", Config.getSysId())
				.queryString("callid", UUID.randomUUID().toString()).queryString("calltime", calltime).queryString("sign", sign).queryString("uid", uid)
				.queryString("ip", ip == null ? "" : ip).go();
		return XmlTools.getReturnCode(r.getDocument());
	}

	public static ReturnCode resetPwdStep2(String uid, String ip) {
		String calltime = DateUtils.getYmdHmsString(new Date());
		String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());

		Response r = Request.httpGet().continueWhenEmergency(false).queryString("todo", "ResetPwdStep2").queryString("sysid", Config.getSysId())
				.queryString("callid", UUID.randomUUID().toString()).queryString("calltime", calltime).queryString("sign", sign).queryString("uid", uid)
				.queryString("ip", ip == null ? "" : ip).go();
		return XmlTools.getReturnCode(r.getDocument());
	}
}
