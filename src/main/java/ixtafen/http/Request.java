/*
 * Builds and sends one HTTP call. Static factories pick GET or POST, and chained setters collect
 * query and form parameters, timeouts and the emergency flag. go() sends the call through Server,
 * which supplies the primary or emergency URL. http() makes a single attempt and reports local
 * failures as negative status codes, while go() adds the one retry and checks that the reply
 * parsed.
 */
package ixtafen.http;

import ixtafen.util.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request
{
	protected String method;

	/**
	 * LinkedHashMap keeps parameters in the order they were added; repeating a key replaces its
	 * value but keeps its first position.
	 */
	protected Map<String, String> queryStringParams;
	protected Map<String, String> formParams;

	/**
	 * These are in seconds, defaulting to 3 for connect and 6 for read, and http() converts them
	 * to milliseconds.
	 */
	protected int connectTimeoutSecond;
	protected int readTimeoutSecond;

	/**
	 * Defaults to true, so a call may use the emergency server unless the caller turns this off.
	 */
	protected boolean continueWhenEmergency;

	public static Request httpGet()
	{
		return new Request("GET");
	}

	public static Request httpPost()
	{
		return new Request("POST");
	}

	protected Request(String method)
	{
		this.queryStringParams = new LinkedHashMap<String, String>();
		this.formParams = new LinkedHashMap<String, String>();

		this.connectTimeoutSecond = 3;
		this.readTimeoutSecond = 6;

		this.continueWhenEmergency = true;

		this.method = method;
	}

	public Request queryString(String key, String value)
	{
		this.queryStringParams.put(key, value);
		return this;
	}

	public Request form(String key, String value)
	{
		this.formParams.put(key, value);
		return this;
	}

	public Request connectTimeout(int second)
	{
		this.connectTimeoutSecond = second;
		return this;
	}

	public Request readTimeout(int second)
	{
		this.readTimeoutSecond = second;
		return this;
	}

	public Request continueWhenEmergency(boolean continueWhenEmergency)
	{
		this.continueWhenEmergency = continueWhenEmergency;
		return this;
	}

	/**
	 * At most two attempts. Any status other than OK or EMERGENCY, including local ERROR, flips
	 * the shared server state, unless another request has already switched away from the server
	 * that failed, and retries once.
	 */
	public Response go()
	{
		Server server = Server.getServer(false);
		Response response = http(server);
		switch (response.getStatusCode())
		{
		case Response.STATUS_CODE_EMERGENCY:
		case Response.STATUS_CODE_OK:
			break;
		default:
			// 非上述两种判断, 切换服务器重新请求
			synchronized (Server.class)
			{
				server = Server.getServer(server.isEmergency() == Server.emergencyState);
			}
			response = http(server);
			break;
		}

		// An OK status whose body did not yield a document is reported as STATUS_CODE_ERROR, so an
		// OK result from go() always has a document.
		if (response.getStatusCode() == Response.STATUS_CODE_OK
				&& response.getDocument() == null)
		{
			// 此种情况表示XML解析错误
			response = new Response(Response.STATUS_CODE_ERROR, null);
		}
		return response;
	}

	protected Response http(Server server)
	{
		// Refusing here costs no network traffic, and go() treats the resulting EMERGENCY status
		// as final without retrying.
		if (server.isEmergency() && !this.continueWhenEmergency)
		{
			return new Response(Response.STATUS_CODE_EMERGENCY, null);
		}

		HttpURLConnection conn = null;

		OutputStreamWriter osw = null;

		InputStreamReader isr = null;
		BufferedReader br = null;

		try
		{
			URL url = new URL(buildUrl(server.getURL(), this.queryStringParams));
			conn = (HttpURLConnection) url.openConnection();

			// Only a request with form parameters writes a body and gets the form Content-Type, so
			// a POST with no form parameters sends no body.
			conn.setDoOutput(this.formParams.size() != 0);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			conn.setConnectTimeout(connectTimeoutSecond * 1000);
			conn.setReadTimeout(readTimeoutSecond * 1000);

			conn.setRequestMethod(method);

			if (conn.getDoOutput())
			{
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
			}

			conn.connect();

			if (conn.getDoOutput())
			{
				osw = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
				osw.write(buildForm(this.formParams));
				osw.flush();
			}

			int statusCode = conn.getResponseCode();
			// For statuses of 400 and above getInputStream throws, so such replies end in the
			// catch as STATUS_CODE_ERROR rather than carrying their HTTP code.
			isr = new InputStreamReader(conn.getInputStream(), "UTF-8");
			br = new BufferedReader(isr);

			StringBuffer sb = new StringBuffer();

			String buffer = null;

			// readLine drops line breaks, so the body is the lines joined with nothing between
			// them.
			while ((buffer = br.readLine()) != null)
			{
				sb.append(buffer);
			}
			return new Response(statusCode, sb.toString());

		} catch (Exception e)
		{
			DebugLog.print(e);
			return new Response(Response.STATUS_CODE_ERROR, e.toString());
		}

		finally
		{

			if (br != null)
			{
				try
				{
					br.close();
				} catch (IOException e)
				{
					DebugLog.print(e);
				}
			}

			if (isr != null)
			{
				try
				{
					isr.close();
				} catch (IOException e)
				{
					DebugLog.print(e);
				}
			}

			if (osw != null)
			{
				try
				{
					osw.close();
				} catch (IOException e)
				{
					DebugLog.print(e);
				}
			}

			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	protected String buildUrl(String url, Map<String, String> params)
			throws UnsupportedEncodingException
	{
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			String v = entry.getValue();
			if (v == null)
			{
				v = "";
			}

			url += (first && url.indexOf("?") == -1 ? "?" : "&");
			url += URLEncoder.encode(entry.getKey(), "UTF-8") + "="
					+ URLEncoder.encode(v, "UTF-8");
			first = false;
		}
		return url;
	}

	protected String buildForm(Map<String, String> params)
			throws UnsupportedEncodingException
	{
		boolean first = true;
		StringBuffer sb = new StringBuffer();

		for (Map.Entry<String, String> entry : params.entrySet())
		{
			// Null values become empty, so key= is still sent; URLEncoder turns spaces into + in
			// both keys and values.
			String v = entry.getValue();
			if (v == null)
			{
				v = "";
			}

			if (first)
			{
				first = false;
			} else
			{
				sb.append("&");
			}

			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8") + "="
					+ URLEncoder.encode(v, "UTF-8"));
		}
		return sb.toString();
	}
}
