package ixtafen.http;

import ixtafen.api.Config;

import java.util.Date;

public class Server
{
	/**
	 * Static, so one primary-or-emergency choice is shared by every request in the JVM. It is read
	 * and changed only under the class lock.
	 */
	protected static Date switchTime = new Date();
	protected static boolean emergencyState = false;

	public static synchronized Server getServer(boolean switchServer)
	{
		if (switchServer)
		{
			// A requested switch toggles the state. While on emergency, it returns to the primary
			// URL.
			switchServer();
		}

		// After 5 minutes (300000 ms) on the emergency URL, the next call flips back to the
		// primary URL and restarts the clock.
		if (emergencyState && (new Date().getTime() - switchTime.getTime() >= 1000 * 60 * 5))
		{
			// 紧急通道的时间超过了5分钟, 则切换回非紧急通道
			switchServer();
		}

		return new Server(emergencyState ? Config.getUrl2() : Config.getUrl1(), emergencyState);
	}

	protected static synchronized void switchServer()
	{
		switchTime = new Date();
		emergencyState = !emergencyState;
	}

	protected String url;
	protected boolean emergency;

	protected Server(String url, boolean emergency)
	{
		this.url = url;
		this.emergency = emergency;
	}

	public String getURL()
	{
		return this.url;
	}

	public boolean isEmergency()
	{
		return this.emergency;
	}

}
