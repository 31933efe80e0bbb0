/*
 * Contract for MsgTool receivers; each one is handed the sent body.
 */
package cn.pridalor.tool.Msg;

public interface IMsgCallback
{
	void callback(Object msgBody);
}
