package ixtafen.xml;

import ixtafen.api.ReturnCode;
import ixtafen.api2.RoleInfo;
import ixtafen.api2.UserInfo;
import ixtafen.api2.UserManagerInfo;
import ixtafen.util.DebugLog;

import java.io.StringReader;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the server's XML replies. A null document, which stands for no reply or a body that is
 * not XML, gives a ReturnCode with RC_SERVICE and a null list or bean.
 */
public class XmlTools
{
	/**
	 * Returns null for a null body or one that is not XML.
	 */
	public static Document parse(String xml)
	{
		if (xml == null)
		{
			return null;
		}
		try
		{
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Fails on a fatal error without printing it to System.err.
			builder.setErrorHandler(new DefaultHandler());
			return builder.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e)
		{
			DebugLog.print(e);
			return null;
		}
	}

	/**
	 * Reads &lt;ReturnCode&gt; with code, desc and value1 to value3. A code that is not a number
	 * gives RC_UNKNOW.
	 */
	public static ReturnCode getReturnCode(Document doc)
	{
		if (doc == null)
		{
			return new ReturnCode(ReturnCode.RC_SERVICE);
		}
		Element root = doc.getDocumentElement();
		int code;
		try
		{
			code = Integer.parseInt(text(root, "code"));
		} catch (NumberFormatException e)
		{
			code = ReturnCode.RC_UNKNOW;
		}
		return new ReturnCode(code, text(root, "desc"), text(root, "value1"), text(root, "value2"), text(root, "value3"));
	}

	/**
	 * Each &lt;Item key="..."&gt;value&lt;/Item&gt; is one entry, in the reply's order.
	 */
	public static List<Map.Entry<String, String>> getReturnList(Document doc)
	{
		if (doc == null)
		{
			return null;
		}
		List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>();
		NodeList items = doc.getElementsByTagName("Item");
		for (int i = 0; i < items.getLength(); i++)
		{
			Element item = (Element) items.item(i);
			list.add(new AbstractMap.SimpleEntry<String, String>(item.getAttribute("key"), item.getTextContent()));
		}
		return list;
	}

	/**
	 * Null also when the reply holds no &lt;UserInfo&gt;, as for an unknown email.
	 */
	public static UserInfo getReturnUserInfo(Document doc)
	{
		if (doc == null || doc.getElementsByTagName("UserInfo").getLength() == 0)
		{
			return null;
		}
		Element e = (Element) doc.getElementsByTagName("UserInfo").item(0);
		UserInfo info = new UserInfo();
		info.setName(text(e, "name"));
		info.setEmail(text(e, "email"));
		info.setMobile(text(e, "mobile"));
		info.setUserOrgType(text(e, "userOrgType"));
		info.setOrgCode(text(e, "orgCode"));
		info.setOrgDesc(text(e, "orgDesc"));
		info.setDept(text(e, "dept"));
		info.setState(text(e, "state"));
		return info;
	}

	public static List<RoleInfo> getReturnUserRoles(Document doc)
	{
		if (doc == null)
		{
			return null;
		}
		List<RoleInfo> list = new ArrayList<RoleInfo>();
		NodeList items = doc.getElementsByTagName("RoleInfo");
		for (int i = 0; i < items.getLength(); i++)
		{
			Element e = (Element) items.item(i);
			RoleInfo role = new RoleInfo();
			role.setName1(text(e, "name1"));
			role.setName2(text(e, "name2"));
			role.setForHQ(Boolean.parseBoolean(text(e, "forHQ")));
			role.setForProv(Boolean.parseBoolean(text(e, "forProv")));
			role.setRemark(text(e, "remark"));
			list.add(role);
		}
		return list;
	}

	public static List<UserManagerInfo> getReturnUserManagerList(Document doc)
	{
		if (doc == null)
		{
			return null;
		}
		List<UserManagerInfo> list = new ArrayList<UserManagerInfo>();
		NodeList items = doc.getElementsByTagName("UserManagerInfo");
		for (int i = 0; i < items.getLength(); i++)
		{
			Element e = (Element) items.item(i);
			UserManagerInfo manager = new UserManagerInfo();
			manager.setName(text(e, "name"));
			manager.setEmail(text(e, "email"));
			manager.setMobile(text(e, "mobile"));
			manager.setUserOrgType(text(e, "userOrgType"));
			manager.setOrgCode(text(e, "orgCode"));
			list.add(manager);
		}
		return list;
	}

	/**
	 * The text of the first element of that name below parent, or null when there is none.
	 */
	protected static String text(Element parent, String name)
	{
		NodeList nodes = parent.getElementsByTagName(name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}
}
