/*
 * Splits a URL's query into decoded pairs, keeping their order; any failure is logged and gives
 * null.
 */
package ixtafen.http;

import ixtafen.util.DebugLog;

import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlTools
{
	/**
	 * The URL-decoded query parameters of url. Returns null for a null or malformed url.
	 */
	public static Map<String, String> getUrlParameters(String url)
	{
		try
		{
			Map<String, String> params = new LinkedHashMap<String, String>();
			String query = new URL(url).getQuery();
			if (query == null)
			{
				return params;
			}
			for (String pair : query.split("&"))
			{
				// A pair without '=' becomes a key with an empty value, e.g. "a&b=1" gives a=""
				// and b="1".
				int i = pair.indexOf('=');
				String key = i < 0 ? pair : pair.substring(0, i);
				String value = i < 0 ? "" : pair.substring(i + 1);
				// A repeated key keeps its first position but takes the later value.
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
			return params;
		} catch (Exception e)
		{
			DebugLog.print(e);
			return null;
		}
	}
}
