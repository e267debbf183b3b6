/*
 * Reads user data from the remote service by email, using the ver 0 form of each call. Each method
 * signs the current time, sends a GET and hands the reply document to a matching XmlTools reader.
 */
package ixtafen.api2;

import ixtafen.api.Config;
import ixtafen.http.Request;
import ixtafen.http.Response;
import ixtafen.security.Rsa;
import ixtafen.util.DateUtils;
import ixtafen.xml.XmlTools;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class User {
    public static UserInfo getUserInfo(String email) 
    {
        String calltime = DateUtils.getYmdHmsString(new Date());
        String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
        
        Request req = Request
            .httpGet()
            .continueWhenEmergency(true)
            .queryString("ver", "0")
            .queryString("todo", "GetUserInfo")
            .queryString("sysid", Config.getSysId())
            .queryString("callid", UUID.randomUUID().toString())
            .queryString("calltime", calltime)
            .queryString("sign", sign)
            .queryString("email", email);
        
        Response r = req.go();
        return XmlTools.getReturnUserInfo(r.getDocument());
    }

    public static List<RoleInfo> getUserRoles(String email) 
    {
        String calltime = DateUtils.getYmdHmsString(new Date());
        String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
        
        Request req = Request
            .httpGet()
            .continueWhenEmergency(false)
            .queryString("ver", "0")
            .queryString("todo", "GetUserRoles")
            .queryString("sysid", Config.getSysId())
            .queryString("callid", UUID.randomUUID().toString())
            .queryString("calltime", calltime)
            .queryString("sign", sign)
            .queryString("email", email);
        
        Response r = req.go();
        return XmlTools.getReturnUserRoles(r.getDocument());
    }
    

    public static List<Map.Entry<String, String>> getUserIdList(String email) 
    {
        String calltime = DateUtils.getYmdHmsString(new Date());
        String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
        
        Request req = Request
            .httpGet()
            .continueWhenEmergency(true)
            .queryString("ver", "0")
            .queryString("todo", "GetUserIdList")
            .queryString("sysid", Config.getSysId())
            .queryString("callid", UUID.randomUUID().toString())
            .queryString("calltime", calltime)
            .queryString("sign", sign)
            .queryString("email", email);
        
        Response r = req.go();
        return XmlTools.getReturnList(r.getDocument());
    }
}
