package ixtafen.util;

import ixtafen.api.Config;

public class DebugLog
{
	/**
	 * Prints the exception only while Config.isEnableDebugLog().
	 */
	public static void print(Exception e)
	{
		if (Config.isEnableDebugLog())
		{
			e.printStackTrace();
		}
	}
}
