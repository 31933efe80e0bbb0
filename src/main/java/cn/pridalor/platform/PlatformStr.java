/*
 * Shared strings for talking to Unity: the receiver object name passed to UnitySendMessage, the
 * callback method names on that object, and the values sent to them, such as the two charge
 * states.
 */
package cn.pridalor.platform;

public class PlatformStr {
    public final static String Name = "PlatformTool";
    public final static String UnityObjName = "ObjManager";

    public final static String BatteryStatusIsCharge = "BatteryStatusIsCharge";
    public final static String BatteryStatusNoCharge = "BatteryStatusNoCharge";

    public final static String CopyAssetFile_Success = "CopyAssetFile_Success";
    public final static String CopyAssetFile_Fail = "CopyAssetFile_Fail";
    public final static String CopyAssetFile_NowNum = "CopyAssetFile_NowNum";

    public final static String JPusEventCallback = "JPusEventCallback";
    public final static String BatteryChangedCallback = "BatteryChangedCallback";
    public final static String AsyncFunctionCallback = "AsyncFunctionCallback";
    public final static String AlipayAsyncCallback = "AlipayAsyncCallback";
}
