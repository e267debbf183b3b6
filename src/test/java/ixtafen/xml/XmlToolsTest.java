/*
 * Checks how XmlTools reads the server's XML replies. For a ReturnCode, the desc has its entities
 * decoded, and each value element that is absent reads as null. A ReturnList becomes key/value
 * entries in document order. A body that is not XML gives a null document. Reading a ReturnCode
 * from a null document gives RC_SERVICE, and the other readers give null.
 */
package ixtafen.xml;

import static org.junit.Assert.*;

import ixtafen.api.ReturnCode;
import ixtafen.http.Response;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class XmlToolsTest
{
	@Test
	public void readsAReply()
	{
		Response r = new Response(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ReturnCode><code>101</code><desc>no &amp; such</desc>"
				+ "<value1>a</value1><value3>c</value3></ReturnCode>");
		ReturnCode rc = XmlTools.getReturnCode(r.getDocument());
		assertEquals(ReturnCode.RC_UID, rc.getCode());
		assertEquals("no & such", rc.getDesc());
		assertEquals("a", rc.getValue1());
		// value2 is absent from the body, so it reads as null rather than an empty string.
		assertNull(rc.getValue2());
		assertEquals("c", rc.getValue3());

		List<Map.Entry<String, String>> list = XmlTools.getReturnList(XmlTools.parse("<ReturnList><Item key=\"S1\">Shop</Item><Item key=\"S2\">Mail</Item></ReturnList>"));
		assertEquals(2, list.size());
		// Entries keep their document order, so index 1 is the second Item.
		assertEquals("S2", list.get(1).getKey());
		assertEquals("Mail", list.get(1).getValue());
	}

	@Test
	public void aBodyThatIsNotXmlIsAServiceError()
	{
		// This mimics a failed call whose body is an exception's text rather than XML.
		Response r = new Response(Response.STATUS_CODE_ERROR, "java.net.ConnectException: Connection refused");
		assertNull(r.getDocument());
		assertNull(XmlTools.parse(null));
		assertEquals(ReturnCode.RC_SERVICE, XmlTools.getReturnCode(r.getDocument()).getCode());
		assertNull(XmlTools.getReturnList(null));
		assertNull(XmlTools.getReturnUserInfo(null));
		assertNull(XmlTools.getReturnUserRoles(null));
		assertNull(XmlTools.getReturnUserManagerList(null));
		// A code element that is present but empty gives RC_UNKNOW, not RC_SERVICE.
		assertEquals(ReturnCode.RC_UNKNOW, XmlTools.getReturnCode(XmlTools.parse("<ReturnCode><code/></ReturnCode>")).getCode());
	}
}
