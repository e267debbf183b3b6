/*
 * Checks that User.getTask copies every request parameter into an SSOUserTask, and that
 * User.finishTask writes a reply that XmlTools can read back. The request is a Mockito mock whose
 * getParameter looks names up in a map, so the test can edit the map and call getTask again on the
 * same request.
 */
package ixtafen.api;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.*;

import ixtafen.xml.XmlTools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class UserTaskTest
{
	/**
	 * The answer reads the map at each call, so later edits to params show through.
	 */
	protected static HttpServletRequest request(final Map<String, String> params)
	{
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getParameter(anyString())).thenAnswer(call -> params.get(call.getArgument(0)));
		return request;
	}

	@Test
	public void getTaskReadsEveryField() throws Exception
	{
		Map<String, String> params = new HashMap<String, String>();
		// Each text field gets a distinct value such as "taskId-value", so a swapped field fails
		// an assertion.
		for (String name : new String[] { "taskId", "serialId", "memo", "localUid", "name", "email", "mobile", "orgCode", "orgDesc", "merchantCode",
				"merchantDesc", "dept", "roleDesc" })
			params.put(name, name + "-value");
		params.put("opt", "Update");
		params.put("sex", "Female");
		params.put("userOrgType", "CityBranch");
		params.put("state", "Disable");
		HttpServletRequest request = request(params);

		SSOUserTask task = User.getTask(request);
		// getTask must set the request's character encoding to "utf-8".
		verify(request).setCharacterEncoding("utf-8");
		assertEquals("taskId-value", task.getTaskId());
		assertEquals("serialId-value", task.getSerialId());
		assertEquals("memo-value", task.getMemo());
		assertEquals("localUid-value", task.getLocalUid());
		assertEquals("name-value", task.getName());
		assertEquals("email-value", task.getEmail());
		assertEquals("mobile-value", task.getMobile());
		assertEquals("orgCode-value", task.getOrgCode());
		assertEquals("orgDesc-value", task.getOrgDesc());
		assertEquals("merchantCode-value", task.getMerchantCode());
		assertEquals("merchantDesc-value", task.getMerchantDesc());
		assertEquals("dept-value", task.getDept());
		assertEquals("roleDesc-value", task.getRoleDesc());
		assertEquals(OptEnum.Update, task.getOpt());
		assertEquals(SexEnum.Female, task.getSex());
		assertEquals(UserOrgTypeEnum.CityBranch, task.getUserOrgType());
		assertEquals(UserStateEnum.Disable, task.getState());

		params.remove("state");
		assertNull(User.getTask(request).getState());
		params.put("sex", "female");
		// Lower-case "female" names no SexEnum constant, so the whole task comes back null.
		assertNull(User.getTask(request));
	}

	@Test
	public void finishTaskAnswersInXml() throws Exception
	{
		StringWriter body = new StringWriter();
		HttpServletResponse response = mock(HttpServletResponse.class);
		when(response.getWriter()).thenReturn(new PrintWriter(body));

		// With null as the second argument, the reply reads "Failure" in value1 and the message in
		// value2. The markup characters survive the round trip, so finishTask's output has to
		// escape them.
		User.finishTask(response, null, "a < b & c > d");
		ReturnCode rc = XmlTools.getReturnCode(XmlTools.parse(body.toString()));
		assertEquals("Failure", rc.getValue1());
		assertEquals("a < b & c > d", rc.getValue2());
	}
}
