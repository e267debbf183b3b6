/*
 * Checks that UrlTools.getUrlParameters decodes a URL's query into a name-to-value map. The second
 * test checks that the method's error output reaches System.err only while Config's debug log is
 * on.
 */
package ixtafen.http;

import static org.junit.Assert.*;

import ixtafen.api.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.Test;

public class UrlToolsTest
{
	@Test
	public void decodesTheQueryOfACallurl()
	{
		// In the query, '+' becomes a space and percent escapes decode as UTF-8. A bare name
		// without '=', such as flag, maps to an empty string.
		Map<String, String> params = UrlTools.getUrlParameters("http://host/shop/index.jsp?sso_token=a%2Bb%3D%3D&sso_calltime=2026-12-17+10%3A00%3A00&sso_info=%E4%BD%A0&flag");
		assertEquals("a+b==", params.get("sso_token"));
		assertEquals("2026-12-17 10:00:00", params.get("sso_calltime"));
		assertEquals("\u4f60", params.get("sso_info"));
		assertEquals("", params.get("flag"));
		// A URL with no query gives an empty map. Null input, a URL without a scheme and a bad
		// escape all give null instead.
		assertTrue(UrlTools.getUrlParameters("http://host/shop/").isEmpty());
		assertNull(UrlTools.getUrlParameters(null));
		assertNull(UrlTools.getUrlParameters("index.jsp?sso_token=a"));
		assertNull(UrlTools.getUrlParameters("http://host/?sso_token=%zz"));
	}

	@Test
	public void debugLogPrintsOnlyWhileEnabled()
	{
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The autoflush stream sends anything printed straight into log, so the size checks below
		// see it.
		System.setErr(new PrintStream(log, true));
		try
		{
			UrlTools.getUrlParameters("index.jsp");
			assertEquals(0, log.size());
			Config.setEnableDebugLog(true);
			UrlTools.getUrlParameters("index.jsp");
			assertTrue(log.toString().contains("MalformedURLException"));
		} finally
		{
			// The debug flag and System.err are global, so both are restored for later tests.
			Config.setEnableDebugLog(false);
			System.setErr(err);
		}
	}
}
