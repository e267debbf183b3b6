/*
 * Version-2 password calls that carry a captcha or an SMS code. changePwd and resetPwdStep1 need a
 * captcha id and answer, and resetPwdStep2, the step after resetPwdStep1, sends the SMS id and
 * code. Each sends ver=2 with the signed calltime, sysid and callid, passes false to
 * continueWhenEmergency, and returns the parsed ReturnCode unchanged.
 */
package ixtafen.api;

import ixtafen.http.Request;
import ixtafen.http.Response;
import ixtafen.security.Rsa;
import ixtafen.util.DateUtils;
import ixtafen.xml.XmlTools;

import java.util.Date;
import java.util.UUID;

public class Pwd2 {
	/**
	 * 修改密码
	 * 
	 * @param uid
	 * @param pwdOld
	 * @param pwdNew
	 * @param captchaId
	 * @param captcha
	 * @param ip
	 */
	public static ReturnCode changePwd(String uid, String pwdOld, String pwdNew, String captchaId, String captcha, String ip) {
		String calltime = DateUtils.getYmdHmsString(new Date());
		String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());

		// The old and new passwords are each encrypted with calltime in front, so both ciphers are
		// bound to the signed calltime.
		String pwd = Rsa.encryptData(calltime + pwdOld, Config.getServerKey());
		String newpwd = Rsa.encryptData(calltime + pwdNew, Config.getServerKey());
		// captchaId and captcha are passed as given; unlike ip, a null is not replaced by "" here.
		Response r = Request.httpGet().continueWhenEmergency(false).queryString("ver", "2").queryString("todo", "ChangePwd").queryString("sysid", Config.getSysId())
				.queryString("callid", UUID.randomUUID().toString()).queryString("calltime", calltime).queryString("sign", sign).queryString("uid", uid)
				.queryString("pwd", pwd).queryString("newpwd", newpwd).queryString("captchaid", captchaId).queryString("captcha", captcha)
				.queryString("ip", ip == null ? "" : ip).go();
		return XmlTools.getReturnCode(r.getDocument());
	}

	/**
	 * 重设密码第一步，下一步是resetPwdStep2
	 * 
	 * @param uid
	 * @param captchaId
	 * @param captcha
	 * @param ip
	 */
	public static ReturnCode resetPwdStep1(String uid, String captchaId, String captcha, String ip) {
		String calltime = DateUtils.getYmdHmsString(new Date());
		String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());

		// Sends no password; the server gets only uid, captcha and ip for the first reset step.
		Response r = Request.httpGet().continueWhenEmergency(false).queryString("ver", "2").queryString("todo", "ResetPwdStep1").queryString("sysid", Config.getSysId())
				.queryString("callid", UUID.randomUUID().toString()).queryString("calltime", calltime).queryString("sign", sign).queryString("uid", uid)
				.queryString("captchaid", captchaId).queryString("captcha", captcha).queryString("ip", ip == null ? "" : ip).go();
		return XmlTools.getReturnCode(r.getDocument());
	}

	/**
	 * 重设密码第二步，提供短信验证
	 * 
	 * @param uid
	 * @param smsId
	 * @param sms
	 * @param ip
	 */
	public static ReturnCode resetPwdStep2(String uid, String smsId, String sms, String ip) {
		String calltime = DateUtils.getYmdHmsString(new Date());
		String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());

		// smsId and sms are passed unchanged; only ip is defaulted to "" when null.
		Response r = Request.httpGet().continueWhenEmergency(false).queryString("ver", "2").queryString("todo", "ResetPwdStep2").queryString("sysid", Config.getSysId())
				.queryString("callid", UUID.randomUUID().toString()).queryString("calltime", calltime).queryString("sign", sign).queryString("uid", uid)
				.queryString("smsid", smsId).queryString("sms", sms).queryString("ip", ip == null ? "" : ip).go();
		return XmlTools.getReturnCode(r.getDocument());
	}
}
