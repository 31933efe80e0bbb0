/*
 * Message keys for MsgTool; each constant's value equals its own name.
 */
package cn.pridalor.tool.Msg;

public class MsgID {
	public final static String SET_UPDATE_FINISH_FLAG = "SET_UPDATE_FINISH_FLAG";
	public final static String UPDATE_START_LOADING_TXT = "UPDATE_START_LOADING_TXT";
}
