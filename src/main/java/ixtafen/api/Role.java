package ixtafen.api;

import ixtafen.http.Request;
import ixtafen.http.Response;
import ixtafen.security.Rsa;
import ixtafen.util.DateUtils;
import ixtafen.xml.XmlTools;

import java.util.Date;
import java.util.UUID;

public class Role
{
	public static ReturnCode addRoleLevel1(String name) 
	{
        // Only calltime is passed to the signer, so it is the value the receiving side can check
        // against sign; the other parameters go out as plain query values.
        String calltime = DateUtils.getYmdHmsString(new Date());
      	String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
        
        // continueWhenEmergency(false) makes Request.http return a STATUS_CODE_EMERGENCY response
        // with no document instead of calling the emergency URL, and this also applies to the
        // retry after a failed primary call.
        Response r = Request
            .httpGet()
            .continueWhenEmergency(false)
            .queryString("todo", "AddRoleLevel1")
            .queryString("sysid", Config.getSysId())
            .queryString("callid", UUID.randomUUID().toString())
            .queryString("calltime", calltime)
            .queryString("sign", sign)
            .queryString("name", name)
            .go();
        return XmlTools.getReturnCode(r.getDocument());
    }

    /**
     * The two booleans go out as the text true or false, and a null remark is sent as an empty
     * value by Request.buildUrl.
     */
    public static ReturnCode addRoleLevel2(String name1, String name2, boolean forHQ, boolean forProv, String remark) 
    {
        String calltime = DateUtils.getYmdHmsString(new Date());
        String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
        
        Response r = Request
            .httpGet()
            .continueWhenEmergency(false)
            .queryString("todo", "AddRoleLevel2")
            .queryString("sysid", Config.getSysId())
            .queryString("callid", UUID.randomUUID().toString())
            .queryString("calltime", calltime)
            .queryString("sign", sign)
            .queryString("name1", name1)
            .queryString("name2", name2)
            .queryString("forhq", Boolean.toString(forHQ))
            .queryString("forprov", Boolean.toString(forProv))
            .queryString("remark", remark)
            .go();
        return XmlTools.getReturnCode(r.getDocument());
    }

    public static ReturnCode updateRoleLevel2(String name1, String name2, String newRemark) 
    {
        String calltime = DateUtils.getYmdHmsString(new Date());
        String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
        
        Response r = Request
            .httpGet()
            .continueWhenEmergency(false)
            .queryString("todo", "UpdateRoleLevel2")
            .queryString("sysid", Config.getSysId())
            .queryString("callid", UUID.randomUUID().toString())
            .queryString("calltime", calltime)
            .queryString("sign", sign)
            .queryString("name1", name1)
            .queryString("name2", name2)
            .queryString("newremark", newRemark)
            .go();
        return XmlTools.getReturnCode(r.getDocument());
    }

}
