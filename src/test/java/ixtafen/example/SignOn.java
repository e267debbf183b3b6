package ixtafen.example;

import ixtafen.api.Auth;
import ixtafen.api.Config;
import ixtafen.api.ReturnCode;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Example: signs alice on to system S1 through the stand-in SSO server of stubs/, running on the
 * port given as the first argument (see README).
 */
public class SignOn
{
	public static void main(String[] args) throws Exception
	{
		// The stand-in's data file holds S1's key and the server's public key.
		Properties data = new Properties();
		data.load(new FileInputStream("stubs/sso.properties"));
		String url = "http://127.0.0.1:" + args[0] + "/";
		Config.config(url, url, "S1", data.getProperty("system.S1.privateKey"), data.getProperty("server.publicKey"));

		ReturnCode rc = Auth.verifyUser("alice", "alice-pwd1", false, "127.0.0.1");
		System.out.println("verifyUser: " + rc.getCode());
		rc = Auth.getUrl("alice", "S1", "index.jsp", "example");
		System.out.println("getUrl: " + rc.getCode() + " " + rc.getValue1());
		rc = Auth.who(rc.getValue1());
		System.out.println("who: " + rc.getCode() + ", uid " + rc.getValue1() + ", info " + rc.getValue2());
	}
}
