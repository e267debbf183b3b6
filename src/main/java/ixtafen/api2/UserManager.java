/*
 * Fetches lists of user managers, optionally filtered by organisation type and code. It also
 * offers a variant that first maps the type to the filter used for help lookups.
 */
package ixtafen.api2;

import ixtafen.api.Config;
import ixtafen.api.UserOrgTypeEnum;
import ixtafen.http.Request;
import ixtafen.http.Response;
import ixtafen.security.Rsa;
import ixtafen.util.DateUtils;
import ixtafen.xml.XmlTools;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class UserManager {
    public static List<UserManagerInfo> getUserManagerList(UserOrgTypeEnum orgType, String orgCode) 
    {
        String calltime = DateUtils.getYmdHmsString(new Date());
        String sign = Rsa.signData(calltime, Config.getLocalPrivateKey());
        
        Request req = Request
            .httpGet()
            .continueWhenEmergency(false)
            .queryString("ver", "0")
            .queryString("todo", "GetManagerList")
            .queryString("sysid", Config.getSysId())
            .queryString("callid", UUID.randomUUID().toString())
            .queryString("calltime", calltime)
            .queryString("sign", sign);
        
        // Each filter is sent only when given, so a null leaves it out of the URL; orgType goes
        // out as the constant name, for example ProvinceBranch.
        if (orgType != null) 
        {
            req.queryString("orgtype", orgType.name());
        }
        
        if (orgCode != null) 
        {
            req.queryString("orgcode", orgCode);
        }
        
        Response r = req.go();
        return XmlTools.getReturnUserManagerList(r.getDocument());
    }

    public static List<UserManagerInfo> getUserManagerListForHelp(UserOrgTypeEnum orgType, String orgCode) 
    {
        // HQ drops both filters, Other is requested as HQ with org code 000, and any other type,
        // or null, passes through unchanged.
        if (orgType == UserOrgTypeEnum.HQ) 
        {
            orgType = null;
            orgCode = null;
        } 
        else if(orgType == UserOrgTypeEnum.Other) 
        {
            orgType = UserOrgTypeEnum.HQ;
            orgCode = "000";
        }
        
        return UserManager.getUserManagerList(orgType, orgCode);
    }
}
