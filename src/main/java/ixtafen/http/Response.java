/*
 * Wraps one reply: the status code, the raw body, and the DOM document parsed from that body when
 * the object is built.
 */
package ixtafen.http;

import ixtafen.xml.XmlTools;

import org.w3c.dom.Document;

public class Response
{
	public final static int STATUS_CODE_OK = 200;

	/**
	 * Negative codes mark local outcomes that never reached HTTP: ERROR for failures and EMERGENCY
	 * for a refused emergency call.
	 */
	public final static int STATUS_CODE_ERROR = -10;
	public final static int STATUS_CODE_EMERGENCY = -20;

	protected int statusCode;
	protected String body;
	protected Document document;

	public Response(int statusCode, String body)
	{
		this.statusCode = statusCode;
		this.body = body;
		this.document = XmlTools.parse(body);
	}

	public int getStatusCode()
	{
		return this.statusCode;
	}

	public String getBody()
	{
		return this.body;
	}

	public Document getDocument()
	{
		return this.document;
	}

}
