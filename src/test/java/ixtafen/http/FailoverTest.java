package ixtafen.http;

import static org.junit.Assert.*;

import ixtafen.SsoStandIn;
import ixtafen.api.Auth;
import ixtafen.api.Pwd;
import ixtafen.api.ReturnCode;
import ixtafen.api.Role;

import java.net.ServerSocket;
import java.util.Date;

import org.junit.Test;

public class FailoverTest
{
	@Test
	public void url2AnswersWhileUrl1IsDownUntilFiveMinutesPass() throws Exception
	{
		SsoStandIn.start();
		ServerSocket socket = new ServerSocket(0);
		String down = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		socket.close();
		try
		{
			SsoStandIn.configure(down, SsoStandIn.url());
			assertEquals(2, Auth.systemList(null).size());
			assertTrue(Server.emergencyState);
			// Calls that may not continue in an emergency reach no server.
			assertEquals(ReturnCode.RC_SERVICE, Pwd.changePwd("carol", "x", "y", null).getCode());
			assertEquals(ReturnCode.RC_SERVICE, Role.addRoleLevel1("Failover").getCode());

			Server.switchTime = new Date(System.currentTimeMillis() - 5 * 60 * 1000L);
			SsoStandIn.configure(SsoStandIn.url(), down);
			assertEquals(ReturnCode.RC_OK, Role.addRoleLevel1("Failover").getCode());
			assertFalse(Server.emergencyState);
		} finally
		{
			Server.emergencyState = false;
			SsoStandIn.configure(SsoStandIn.url(), SsoStandIn.url());
		}
	}
}
