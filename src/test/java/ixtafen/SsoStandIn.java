package ixtafen;

import ixtafen.api.Config;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sso.SsoServer;

/**
 * Starts the stand-in SSO server of stubs/ once for the test run, on a free loopback port, and
 * configures the library as its system S1.
 */
public class SsoStandIn
{
	public static Properties data;
	public static SsoServer sso;
	protected static ByteArrayOutputStream console = new ByteArrayOutputStream();

	public static synchronized void start() throws Exception
	{
		if (sso == null)
		{
			data = new Properties();
			data.load(new FileInputStream("stubs/sso.properties"));
			sso = SsoServer.start(0, "stubs/sso.properties", new PrintStream(console, true, "UTF-8"));
		}
		configure(url(), url());
	}

	public static String url()
	{
		return "http://127.0.0.1:" + sso.getPort() + "/";
	}

	public static void configure(String url1, String url2)
	{
		Config.config(url1, url2, "S1", data.getProperty("system.S1.privateKey"), data.getProperty("server.publicKey"));
	}

	/** The last text that the stand-in printed after the pattern, as "code " or "new password ". */
	public static String printed(String before) throws Exception
	{
		Matcher m = Pattern.compile(Pattern.quote(before) + "(\\S+)").matcher(console.toString("UTF-8"));
		String last = null;
		while (m.find())
		{
			last = m.group(1);
		}
		return last;
	}
}
