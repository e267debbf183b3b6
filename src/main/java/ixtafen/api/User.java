/*
 * Handles user work in both directions. updateUser pushes a mobile number change to the remote
 * service. getTask turns an incoming servlet request into an SSOUserTask, and finishTask writes
 * the XML reply that closes such a task, so the two work on the request and response sides of one
 * servlet exchange.
 */
package ixtafen.api;

import ixtafen.http.Request;
import ixtafen.http.Response;
import ixtafen.security.Rsa;
import ixtafen.util.DateUtils;
import ixtafen.util.DebugLog;
import ixtafen.xml.XmlTools;

import java.io.IOException;
import java.util.Date;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class User
{

	public static ReturnCode updateUser(String uid, String mobile)
	{
        String calltime = DateUtils.getYmdHmsString(new Date());
      	String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
        
        Response r = Request
            .httpGet()
            .continueWhenEmergency(false)
            .queryString("todo", "UpdateUser")
            .queryString("sysid", Config.getSysId())
            .queryString("callid", UUID.randomUUID().toString())
            .queryString("calltime", calltime)
            .queryString("sign", sign)
            .queryString("uid", uid)
            .queryString("mobile", mobile)
            .go();
        return XmlTools.getReturnCode(r.getDocument());
    }    

	
	
	public static SSOUserTask getTask( HttpServletRequest request )
	{
		try
		{
			SSOUserTask task = new SSOUserTask();
			
			// The encoding must be set before the first getParameter call, otherwise the container
			// has already decoded the parameters with its default.
			request.setCharacterEncoding("utf-8");
			task.setTaskId(request.getParameter("taskId"));
			task.setSerialId(request.getParameter("serialId"));
			task.setMemo(request.getParameter("memo"));
			task.setLocalUid(request.getParameter("localUid"));
			task.setName(request.getParameter("name"));
			task.setEmail(request.getParameter("email"));
			task.setMobile(request.getParameter("mobile"));
			task.setOrgCode(request.getParameter("orgCode"));
			task.setOrgDesc(request.getParameter("orgDesc"));
			
			task.setMerchantCode(request.getParameter("merchantCode"));
			task.setMerchantDesc(request.getParameter("merchantDesc"));
			task.setDept(request.getParameter("dept"));
			task.setRoleDesc(request.getParameter("roleDesc"));
			
			String v;
			
			v = request.getParameter("opt");
			// opt is required: a missing value makes valueOf throw NullPointerException and an
			// unknown name throws IllegalArgumentException, and the catch below turns either into
			// a null task.
			task.setOpt( OptEnum.valueOf( v ) );
			
			// The optional enums become null when absent, but a present value that does not match
			// a constant name exactly, case included, still fails the whole task.
			v = request.getParameter("sex");
			SexEnum sex = null; 
			if( v != null )
			{
				sex = SexEnum.valueOf( v );
			}
			task.setSex( sex );
			
			v = request.getParameter("userOrgType");
			UserOrgTypeEnum userOrgType = null;
			if( v != null )
			{
				userOrgType = UserOrgTypeEnum.valueOf( v );
			}
			task.setUserOrgType( userOrgType );
			
			
			v = request.getParameter("state");
			UserStateEnum state = null;
			if( v != null )
			{
				state = UserStateEnum.valueOf( v );
			}
			task.setState( state );
			return task;
		}catch( Exception e )
		{
			// Any failure is only logged, so callers must check the result for null.
			DebugLog.print(e);
			return null;
		}
	}
	
	public static void finishTask(HttpServletResponse response, TaskFinishStateEnum state, String desc)
		throws IOException
	{
		String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<ReturnCode><code/><desc/><value1>%s</value1><value2>%s</value2></ReturnCode>";
		 
		// A missing state is reported as Failure and a missing description as empty text, so the
		// reply always carries both values.
		if( state == null )
		{
			state = TaskFinishStateEnum.Failure;
		}
		
		if( desc == null )
		{
			desc = "";
		}
		
		// escape XML special characters so the reply stays well-formed
		desc = desc.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		
		response.setCharacterEncoding("UTF-8");
		response.setContentType("text/xml; utf-8");
		// state.name() fills value1 and desc fills value2, while code and desc stay empty. For
		// example, Success with "done" gives <value1>Success</value1><value2>done</value2>.
		// Because desc is passed as a format argument, a % inside it is copied as is.
		response.getWriter().format(text, state.name(), desc);
	}
}
