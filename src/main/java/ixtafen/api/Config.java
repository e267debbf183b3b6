/*
 * Static settings shared by the request classes. config stores the system urls and sysId and
 * decodes the keys, and the getters return them unchanged, so all are null until config has run.
 * Both local keys are decoded from the same key string, while the server key is decoded from
 * serverKey.
 */
package ixtafen.api;

import ixtafen.security.Rsa;

import java.security.PrivateKey;
import java.security.PublicKey;

public class Config {
	protected static String								url1 ;
	protected static String								url2 ;
	protected static String								sysId ;
	protected static PrivateKey							localPrivateKey;
	protected static PublicKey							localPublicKey;
	protected static PublicKey							serverPublicKey;

	/**
	 * Off unless setEnableDebugLog(true) is called.
	 */
	protected static boolean 							enableDebugLog = false;
	/**
	 * 配置参数
	 * 
	 * @param url1:系统主域url
	 * @param url2:系统非主域url
	 * @param sysId
	 * @param key
	 * @param serverKey:用于客户端rsa加密
	 */
	public static void config(String url1, String url2, String sysId, String key, String serverKey) {
		Config.url1 = url1;
		Config.url2 = url2;
		Config.sysId = sysId;
		Config.localPrivateKey = Rsa.decodePrivateKey(key);
		Config.localPublicKey = Rsa.decodePublicKey(key);
		Config.serverPublicKey = Rsa.decodePublicKey(serverKey);
	}

	public static String getUrl1() {
		return url1;
	}

	public static String getUrl2() {
		return url2;
	}

	public static String getSysId() {
		return sysId;
	}

	public static PrivateKey getLocalPrivateKey() {
		return localPrivateKey;
	}

	public static PublicKey getLocalPublicKey() {
		return localPublicKey;
	}

	public static PublicKey getServerKey() {
		return serverPublicKey;
	}
	
	public static int getTimeDifferenceThresholdSecond() {
		// Fixed at 20 * 60 = 1200 seconds.
		return 20 * 60;
	}

	public static boolean isEnableDebugLog() {
		return enableDebugLog;
	}

	public static void setEnableDebugLog(boolean enableDebugLog) {
		Config.enableDebugLog = enableDebugLog;
	}
}
