package ixtafen.http;

import static org.junit.Assert.*;

import ixtafen.SsoStandIn;
import ixtafen.api.Auth;
import ixtafen.api.Pwd;
import ixtafen.api.ReturnCode;
import ixtafen.api.Role;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class FailoverTest
{
	@Test
	public void url2AnswersWhileUrl1IsDownUntilFiveMinutesPass() throws Exception
	{
		SsoStandIn.start();
		// Binding port 0 and closing the socket leaves a free loopback port with nothing listening
		// on it, so URL1 refuses connections.
		ServerSocket socket = new ServerSocket(0);
		String down = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		socket.close();
		try
		{
			SsoStandIn.configure(down, SsoStandIn.url());
			// The list can only come from URL2, so getting it shows that systemList moved past the
			// dead URL1.
			assertEquals(2, Auth.systemList(null).size());
			assertTrue(Server.emergencyState);
			// Calls that may not continue in an emergency reach no server.
			assertEquals(ReturnCode.RC_SERVICE, Pwd.changePwd("carol", "x", "y", null).getCode());
			assertEquals(ReturnCode.RC_SERVICE, Role.addRoleLevel1("Failover").getCode());

			// Backdating switchTime by five minutes makes the window count as passed without
			// waiting. Swapping the URLs then leaves URL1 live and URL2 dead.
			Server.switchTime = new Date(System.currentTimeMillis() - 5 * 60 * 1000L);
			SsoStandIn.configure(SsoStandIn.url(), down);
			// addRoleLevel1 was refused in the emergency, so an OK result here, together with the
			// flag being cleared, shows the client went back to URL1.
			assertEquals(ReturnCode.RC_OK, Role.addRoleLevel1("Failover").getCode());
			assertFalse(Server.emergencyState);
		} finally
		{
			Server.emergencyState = false;
			SsoStandIn.configure(SsoStandIn.url(), SsoStandIn.url());
		}
	}

	@Test
	public void twoRequestsFailingOnUrl1TogetherBothMoveToUrl2() throws Exception
	{
		SsoStandIn.start();
		final ServerSocket primary = new ServerSocket(0);
		// The worker threads write lists, and the main thread reads it only after join, which
		// makes those writes visible.
		final List<?>[] lists = new List<?>[2];
		// threads[0] plays the failing URL1, and threads[1] and threads[2] each make one
		// systemList call.
		Thread[] threads = new Thread[3];
		threads[0] = new Thread()
		{
			public void run()
			{
				try
				{
					// URL1 goes down once both requests have reached it.
					Socket first = primary.accept();
					Socket second = primary.accept();
					primary.close();
					first.close();
					second.close();
				} catch (Exception e)
				{
				}
			}
		};
		for (int i = 0; i < 2; i++)
		{
			final int n = i;
			threads[i + 1] = new Thread()
			{
				public void run()
				{
					lists[n] = Auth.systemList(null);
				}
			};
		}
		try
		{
			SsoStandIn.configure("http://127.0.0.1:" + primary.getLocalPort() + "/", SsoStandIn.url());
			for (Thread t : threads)
			{
				t.start();
			}
			for (Thread t : threads)
			{
				t.join();
			}
			// Both calls got the full list from URL2, so neither call was lost when URL1 dropped
			// while it was in flight.
			assertEquals(2, lists[0].size());
			assertEquals(2, lists[1].size());
			assertTrue(Server.emergencyState);
		} finally
		{
			primary.close();
			Server.emergencyState = false;
			SsoStandIn.configure(SsoStandIn.url(), SsoStandIn.url());
		}
	}
}
