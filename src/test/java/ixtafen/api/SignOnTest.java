/*
 * Checks sign-on against the SSO server from SsoStandIn: password checks, system lists, the
 * callurl that getUrl builds and who accepts once, and the captcha and SMS two-step flow that
 * keeps its token in a cookie. The callurl helper builds callurls by hand, signed with the
 * server's private key from the data file, to exercise who's checks on calltime and sign.
 */
package ixtafen.api;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;

import ixtafen.SsoStandIn;
import ixtafen.security.Rsa;
import ixtafen.util.DateUtils;

import java.net.URLEncoder;
import java.security.PrivateKey;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

public class SignOnTest
{
	@Before
	public void start() throws Exception
	{
		SsoStandIn.start();
	}

	/**
	 * Config.config sets state shared by all tests, so the S2 setting made in
	 * verifyUserChecksThePassword would otherwise carry into later tests.
	 */
	@After
	public void reconfigure()
	{
		SsoStandIn.configure(SsoStandIn.url(), SsoStandIn.url());
	}

	@Test
	public void verifyUserChecksThePassword() throws Exception
	{
		ReturnCode rc = Auth.verifyUser("alice", "alice-pwd1", true, "127.0.0.1");
		assertEquals(ReturnCode.RC_OK, rc.getCode());
		// With the third argument true, an SMS code is printed under the smsid returned in value2.
		assertNotNull(SsoStandIn.printed("smsid " + rc.getValue2() + ": code "));
		assertEquals(ReturnCode.RC_PWD, Auth.verifyUser("alice", "alice-pwd2", false, null).getCode());
		assertEquals(ReturnCode.RC_UID, Auth.verifyUser("nobody", "alice-pwd1", false, null).getCode());

		// S1's key does not sign for S2.
		Config.config(SsoStandIn.url(), SsoStandIn.url(), "S2", SsoStandIn.data.getProperty("system.S1.privateKey"),
				SsoStandIn.data.getProperty("server.publicKey"));
		assertEquals(ReturnCode.RC_DENY, Auth.verifyUser("alice", "alice-pwd1", false, null).getCode());
	}

	@Test
	public void systemListsAllOrTheUsersSystems()
	{
		List<Map.Entry<String, String>> all = Auth.systemList(null);
		// The server data lists two systems, with S1 ("Shop") first.
		assertEquals(2, all.size());
		assertEquals("S1", all.get(0).getKey());
		assertEquals("Shop", all.get(0).getValue());
		// Given a user, only that user's systems are listed: carol has S2 alone.
		assertEquals("S2", Auth2.systemList("carol").get(0).getKey());
		assertEquals(1, Auth2.systemList("carol").size());
	}

	@Test
	public void whoAcceptsTheCallurlOfGetUrlOnce()
	{
		String callurl = Auth.getUrl("alice", "S1", "index.jsp", "a&b").getValue1();
		ReturnCode rc = Auth.who(callurl);
		assertEquals(ReturnCode.RC_OK, rc.getCode());
		assertEquals("1001", rc.getValue1());
		// The info "a&b" comes back intact in value2, even though '&' separates query pairs.
		assertEquals("a&b", rc.getValue2());
		// A second use of the same callurl gives RC_TOKEN.
		assertEquals(ReturnCode.RC_TOKEN, Auth.who(callurl).getCode());
		assertEquals(ReturnCode.RC_TARGET_SYSID, Auth.getUrl("bob", "S2", null, null).getCode());
		// A URL with no query gives RC_URL.
		assertEquals(ReturnCode.RC_URL, Auth.who("index.jsp").getCode());
	}

	@Test
	public void whoRefusesAnOldCalltimeOrAForeignSign() throws Exception
	{
		PrivateKey serverKey = Rsa.decodePrivateKey(SsoStandIn.data.getProperty("server.privateKey"));
		// A validly signed calltime 21 minutes old is refused with RC_TOKEN.
		String old = DateUtils.getYmdHmsString(new Date(System.currentTimeMillis() - 21 * 60 * 1000L));
		assertEquals(ReturnCode.RC_TOKEN, Auth.who(callurl(old, Rsa.signData(old, serverKey))).getCode());
		String now = DateUtils.getYmdHmsString(new Date());
		// A sign made with the library's own key, or an empty sign, gives RC_DENY; the server's
		// key is accepted.
		assertEquals(ReturnCode.RC_DENY, Auth.who(callurl(now, Rsa.signData(now, Config.getLocalPrivateKey()))).getCode());
		assertEquals(ReturnCode.RC_DENY, Auth.who(callurl(now, "")).getCode());
		assertEquals(ReturnCode.RC_OK, Auth.who(callurl(now, Rsa.signData(now, serverKey))).getCode());
	}

	/**
	 * The token is the calltime followed by uid "1001", encrypted with the library's public key,
	 * and the sign covers the calltime only. Each part is URL-encoded because Base64 and the time
	 * text contain '+', '/', '=' or a space.
	 */
	protected static String callurl(String calltime, String sign) throws Exception
	{
		return "http://127.0.0.1/shop/?sso_token=" + URLEncoder.encode(Rsa.encryptData(calltime + "1001", Config.getLocalPublicKey()), "UTF-8")
				+ "&sso_calltime=" + URLEncoder.encode(calltime, "UTF-8") + "&sso_sign=" + URLEncoder.encode(sign, "UTF-8");
	}

	@Test
	public void twoStepSignOnKeepsTheTokenInTheCookie() throws Exception
	{
		String captchaId = Auth2.getCaptchaId(CaptchaTypeEnum.VerifyUser).getValue1();
		String captcha = Auth2.getCaptcha(captchaId, 120, 40, 20, null).getValue1();
		HttpServletResponse response = mock(HttpServletResponse.class);
		ReturnCode step1 = Auth2.verifyUserStep1("alice", "alice-pwd1", captchaId, captcha, "127.0.0.1", response);
		assertEquals(ReturnCode.RC_OK, step1.getCode());
		String smsId = step1.getValue2();
		// The wrong code "0" gives RC_SMS and adds no cookie.
		assertEquals(ReturnCode.RC_SMS, Auth2.verifyUserStep2("alice", smsId, "0", null, response).getCode());
		verify(response, never()).addCookie(any(Cookie.class));
		ReturnCode step2 = Auth2.verifyUserStep2("alice", smsId, SsoStandIn.printed("smsid " + smsId + ": code "), null, response);
		assertEquals(ReturnCode.RC_OK, step2.getCode());
		ArgumentCaptor<Cookie> cookie = ArgumentCaptor.forClass(Cookie.class);
		verify(response).addCookie(cookie.capture());
		// The cookie's value equals the token in step 2's value3.
		assertEquals(step2.getValue3(), cookie.getValue().getValue());

		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getCookies()).thenReturn(new Cookie[] { cookie.getValue() });
		// Auth2.getUrl takes the token from the request's cookies instead of a uid.
		String callurl = Auth2.getUrl("S1", "index.jsp", "v2", null, request, null).getValue1();
		HttpServletResponse target = mock(HttpServletResponse.class);
		ReturnCode rc = Auth2.who(callurl, null, target);
		assertEquals(ReturnCode.RC_OK, rc.getCode());
		assertEquals("1001", rc.getValue1());
		assertEquals("v2", rc.getValue2());
		verify(target).addCookie(any(Cookie.class));
		// Reusing the callurl gives RC_URL here, not the RC_TOKEN that Auth.who gives.
		assertEquals(ReturnCode.RC_URL, Auth2.who(callurl, null, null).getCode());

		// A request whose mocked getCookies returns null gives RC_DENY.
		assertEquals(ReturnCode.RC_DENY, Auth2.getUrl("S1", null, null, null, mock(HttpServletRequest.class), null).getCode());
	}

	@Test
	public void step1RefusesAWrongCaptchaOrPassword()
	{
		String captchaId = Auth2.getCaptchaId(CaptchaTypeEnum.VerifyUser).getValue1();
		assertEquals(ReturnCode.RC_CAPTCHA, Auth2.verifyUserStep1("alice", "alice-pwd1", captchaId, "x", null, null).getCode());
		captchaId = Auth2.getCaptchaId(CaptchaTypeEnum.VerifyUser).getValue1();
		String captcha = Auth2.getCaptcha(captchaId, 120, 40, 20, null).getValue1();
		// With a good captcha, an empty password gives RC_PWD.
		assertEquals(ReturnCode.RC_PWD, Auth2.verifyUserStep1("alice", "", captchaId, captcha, null, null).getCode());
	}
}
