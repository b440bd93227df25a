/*
 * Wraps Log.d with a fixed tag prefix, and its overloads default the tag and the debug switch.
 */
package cknb.seosan.city.utils;

import android.util.Log;

public class PrintLog {

	public static final boolean DBG = true;
	/*****************************************************************
	*
	* Class for Debuging Log
	*
	******************************************************************/

	/**
	 * 로그 출력
	 * @param msg
	 */
	public static void PrintDebug(String msg)
	{
		PrintDebug("", msg);
	}

	public static void PrintDebug(String tag, String msg)
	{
		PrintDebug(DBG, tag, msg);
	}
	public static void PrintDebug(boolean isDebug, String tag, String msg)
	{
		// For example, PrintDebug("net", "ok") logs "ok" under the tag "CKNB_DBG_net". A null
		// message is skipped because Log.d would reject it.
		if(isDebug && msg != null) Log.d("CKNB_DBG_" + tag, msg);
	}
}
