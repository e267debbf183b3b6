/*
 * Runs password change, password reset, role and user-update calls against the SSO server that
 * SsoStandIn starts once per run, checking each step's ReturnCode. Because that server is started
 * only once, each test relies on its starting data, such as carol still having "carol-pwd1" and no
 * "Ops" role existing. SMS codes and new passwords are read back from the server's console through
 * SsoStandIn.printed.
 */
package ixtafen.api;

import static org.junit.Assert.*;

import ixtafen.SsoStandIn;

import org.junit.Before;
import org.junit.Test;

public class ManageTest
{
	@Before
	public void start() throws Exception
	{
		SsoStandIn.start();
	}

	/**
	 * The captcha id is carried in value1 of the reply.
	 */
	protected static String captchaId(CaptchaTypeEnum type)
	{
		return Auth2.getCaptchaId(type).getValue1();
	}

	/**
	 * Takes value1 of the captcha reply as the text to answer with.
	 */
	protected static String captcha(String captchaId)
	{
		return Auth2.getCaptcha(captchaId, 120, 40, 20, null).getValue1();
	}

	@Test
	public void changedPasswordSignsOnAndTheOldOneNoLonger()
	{
		// A wrong old password gives RC_PWD and leaves the password as it was, which the next call
		// needs.
		assertEquals(ReturnCode.RC_PWD, Pwd.changePwd("carol", "carol-pwd0", "carol-pwd2", null).getCode());
		assertEquals(ReturnCode.RC_OK, Pwd.changePwd("carol", "carol-pwd1", "carol-pwd2", null).getCode());
		assertEquals(ReturnCode.RC_PWD, Auth.verifyUser("carol", "carol-pwd1", false, null).getCode());
		assertEquals(ReturnCode.RC_OK, Auth.verifyUser("carol", "carol-pwd2", false, null).getCode());

		// The wrong answer "x" gives RC_CAPTCHA; a fresh id is then fetched for the real attempt.
		assertEquals(ReturnCode.RC_CAPTCHA, Pwd2.changePwd("carol", "carol-pwd2", "carol-pwd3", captchaId(CaptchaTypeEnum.ChangePwd), "x", null).getCode());
		String captchaId = captchaId(CaptchaTypeEnum.ChangePwd);
		assertEquals(ReturnCode.RC_OK, Pwd2.changePwd("carol", "carol-pwd2", "carol-pwd3", captchaId, captcha(captchaId), null).getCode());
		assertEquals(ReturnCode.RC_OK, Auth.verifyUser("carol", "carol-pwd3", false, null).getCode());
	}

	@Test
	public void resetTakesBothSteps() throws Exception
	{
		// Step 2 before any step 1 gives RC_SMS.
		assertEquals(ReturnCode.RC_SMS, Pwd.resetPwdStep2("bob", null).getCode());
		assertEquals(ReturnCode.RC_OK, Pwd.resetPwdStep1("bob", null).getCode());
		assertEquals(ReturnCode.RC_OK, Pwd.resetPwdStep2("bob", null).getCode());
		// printed returns the last match, so after the second reset below it yields the newer
		// password.
		assertEquals(ReturnCode.RC_OK, Auth.verifyUser("bob", SsoStandIn.printed("SMS to bob: new password "), false, null).getCode());

		String captchaId = captchaId(CaptchaTypeEnum.ResetPwd);
		ReturnCode step1 = Pwd2.resetPwdStep1("bob", captchaId, captcha(captchaId), null);
		assertEquals(ReturnCode.RC_OK, step1.getCode());
		// Step 1's value2 is the SMS id; the wrong code "0" gives RC_SMS, and the right code still
		// works afterwards.
		assertEquals(ReturnCode.RC_SMS, Pwd2.resetPwdStep2("bob", step1.getValue2(), "0", null).getCode());
		String code = SsoStandIn.printed("smsid " + step1.getValue2() + ": code ");
		assertEquals(ReturnCode.RC_OK, Pwd2.resetPwdStep2("bob", step1.getValue2(), code, null).getCode());
		assertEquals(ReturnCode.RC_OK, Auth.verifyUser("bob", SsoStandIn.printed("SMS to bob: new password "), false, null).getCode());
	}

	@Test
	public void rolesAreAddedOnceAndUpdated()
	{
		assertEquals(ReturnCode.RC_OK, Role.addRoleLevel1("Ops").getCode());
		assertEquals(ReturnCode.RC_DUPLICATE, Role.addRoleLevel1("Ops").getCode());
		assertEquals(ReturnCode.RC_NOT_FOUND, Role.addRoleLevel2("Audit", "Desk", true, false, "r").getCode());
		assertEquals(ReturnCode.RC_OK, Role.addRoleLevel2("Ops", "Desk", true, false, "r").getCode());
		// The same level-2 pair counts as a duplicate even with different flags.
		assertEquals(ReturnCode.RC_DUPLICATE, Role.addRoleLevel2("Ops", "Desk", false, true, "r").getCode());
		assertEquals(ReturnCode.RC_OK, Role.updateRoleLevel2("Ops", "Desk", "night shift").getCode());
		assertEquals(ReturnCode.RC_NOT_FOUND, Role.updateRoleLevel2("Ops", "Lead", "night shift").getCode());
	}

	@Test
	public void updatedMobileIsReadBackByEmail()
	{
		assertEquals(ReturnCode.RC_OK, User.updateUser("carol", "13900000003").getCode());
		assertEquals("13900000003", ixtafen.api2.User.getUserInfo("carol@example.com").getMobile());
		// An unknown uid gives RC_UID.
		assertEquals(ReturnCode.RC_UID, User.updateUser("nobody", "13900000003").getCode());
	}
}
