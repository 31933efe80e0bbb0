/*
 * A process-wide publish/subscribe registry keyed by a message string. RegHandler adds a callback
 * once per key. SendMsg invokes that key's callbacks synchronously, in registration order.
 * UnRegMsg removes a callback. All state lives in one static map with no locking.
 */
package cn.pridalor.tool.Msg;

import cn.pridalor.tool.Str;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgTool {
	/**
	 * A list is created on the first registration for a key and is never taken out of the map, so
	 * a key whose callbacks were all removed stays mapped to an empty list.
	 */
	static HashMap<String, ArrayList<IMsgCallback>> msgDic = new HashMap<String, ArrayList<IMsgCallback>>();

	public static void RegHandler(String msg,IMsgCallback callback) {
		if(Str.isNullOrEmpty(msg) || callback==null)
			return;
		
		ArrayList<IMsgCallback> callList;
		if(msgDic.containsKey(msg))
			callList = msgDic.get(msg);
		else {
			callList = new ArrayList<IMsgCallback>();
			msgDic.put(msg, callList);
		}
		
		// Registering the same instance twice is ignored, so each callback fires once per send.
		if(callList.contains(callback))
			return;
		
		callList.add(callback);
	}
	
	public static void SendMsg(String msg, Object msgBody) {
		if(Str.isNullOrEmpty(msg)) return;
		
		if(msgDic.containsKey(msg)) {
			List<IMsgCallback> callbackList = msgDic.get(msg);
			for (int i = 0; i < callbackList.size(); i++) {
				IMsgCallback callback = callbackList.get(i);
				callback.callback(msgBody);
				// A callback that unregistered itself or an earlier one shifted the rest left.
				if (i < callbackList.size() && callbackList.get(i) != callback) i--;
			}
		}
	}
	
	public static void SendMsg(String msg) {
		SendMsg(msg,null);
	}
	
	public static void UnRegMsg(String msg,IMsgCallback callback) {
		if(Str.isNullOrEmpty(msg) || callback == null)
			return;
		
		if(msgDic.containsKey(msg)) {
			ArrayList<IMsgCallback> callList = msgDic.get(msg);
			callList.remove(callback);
		}
	}
}
