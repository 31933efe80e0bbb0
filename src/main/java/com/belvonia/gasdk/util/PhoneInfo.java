/*
 * Gathers device details once per process into a lazily created singleton. These are an operator
 * label from the subscriber id prefix, and a device id from the wlan0 hardware address or the
 * Wi-Fi connection info. Display size, OS release, model and network type are gathered too.
 * Everything is read in the constructor, so the first getInstance call fixes context and opId;
 * later calls return the same object and ignore their arguments. The public receiver refreshes the
 * network type on each broadcast it gets. getJosnInfo packs the fields into JSON with a
 * caller-given timestamp.
 */
package com.belvonia.gasdk.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneInfo{

  private static PhoneInfo instance = null;

  private Context context = null;  //上下文
  private String operator = null; //运营商

  private TelephonyManager phoManager = null;
  //手机id
  private String phoId = null;
  //手机操作系统
  private String phoOS = null;
  //手机OS版本
  private String phoVersion = null;
  //手机型号
  private String phoType = null;
  //手机广告标识符
  private String phoIdfa = "";
  //手机ip
  private String netIp = "";
  //手机像素高度
  private int phoPixX = 0;
  //手机像素宽度
  private int phoPixY = 0;
  //网络连接管理量
  private ConnectivityManager connectMgr = null;
  //网络类型
  private String netType = null;
  //opId
  private String opId = null;
  //网络类型枚举 
  private String NetType[] = {"Wifi","2G","3G","4G","offline"};

  /**
   * Rechecks the active network on each broadcast. Connected or connecting goes through
   * InitCurrentnetType; anything else sets "offline".
   */
  public BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
          NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
          if (netInfo != null && netInfo.isConnectedOrConnecting()) {
              InitCurrentnetType(context);
          } else {
              netType = NetType[4];
          }
      }
  };

  private PhoneInfo(Context context, String opId) {
      this.opId = opId;
      this.context = context;
      initInfo();
  }

  /**
   * Requests READ_PHONE_STATE on API 22 and above with request code 123. The context is cast to
   * Activity, so it must be one.
   */
  private void getPermissions() {
    GALog.print("sdk_int = " + Build.VERSION.SDK_INT);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
        ActivityCompat.requestPermissions((Activity)context,new String[]{"android.permission.READ_PHONE_STATE"}, 123);
        GALog.print("come in ");
    }
      
  }

  public static PhoneInfo getInstance(Context context, String opId) {
    if(instance == null)
        instance = new PhoneInfo(context, opId);
    return instance;
  }
  
  //初始化
  private void initInfo() {
    //init netstate
    connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    //init operator special
    operator = "nothing";

    // operator stays "nothing" when there is no telephony service.
    if(context.getSystemService(Context.TELEPHONY_SERVICE) != null) {
        phoManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);/*get operator*/
        
        String IMSI;
        //获取手机IMSI
        try {
          // getSubscriberId throws SecurityException without phone-state permission, and that case
          // is treated like a null id. An id matching none of the listed prefixes also yields
          // "nothing".
          IMSI = phoManager.getSubscriberId();
        } catch (SecurityException e) {
          IMSI = null;
        }
        //分组判断
        if(IMSI == null){
          System.out.println("IMSI is null");
          operator = "nothing";
        }else if(IMSI.startsWith("46000") || IMSI.startsWith("46002")){
          operator = "中国移动";
        }else if(IMSI.startsWith("46001")){
          operator = "中国联通";
        }else if(IMSI.startsWith("46003")){
          operator = "中国电信";
        }else 
          operator = "nothing";
    }

    //初始化display的信息
    DisplayMetrics dm = context.getResources().getDisplayMetrics();
    //获取手机id
    phoId = getId();
    //获取手机操作系统
    phoOS = "Android";
    //获取手机像素
    phoPixX = dm.heightPixels;
    // X holds the height and Y the width in pixels. getJosnInfo reports them as "X*Y", so a
    // 1080x1920 portrait screen gives "1920*1080".
    phoPixY = dm.widthPixels;
    //获取手机操作系统的版本号
    phoVersion = android.os.Build.VERSION.RELEASE; 
    //获取手机型号
    phoType = android.os.Build.MODEL; 
    //初始化当前的联网类型
    InitCurrentnetType(context);
    
  }

  //获取MacAddress
  public static  String macAddress() throws SocketException { 
    // Walks every network interface and formats each non-empty hardware address as upper-case hex
    // pairs joined by colons, so bytes {0x0A, 0x1B} become "0A:1B". Only an interface named wlan0
    // is kept, and null is returned when none exists.
    String address = null; 
    //把当前机器上的访问网络接口的存入 Enumeration集合中 
    Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); 
    while (interfaces.hasMoreElements()) { 
        NetworkInterface netWork = interfaces.nextElement(); 
        //如果存在硬件地址并可以使用给定的当前权限访问，则返回该硬件地址（通常是 MAC）。 
        byte[] by = netWork.getHardwareAddress(); 
        if (by == null || by.length == 0) { 
            continue; 
        } 
        StringBuilder builder = new StringBuilder(); 
        for (byte b : by) { 
            builder.append(String.format("%02X:", b)); 
        } 
        // Drops the trailing colon left by the last "%02X:".
        if (builder.length() > 0) { 
            builder.deleteCharAt(builder.length() - 1); 
        } 
        String mac = builder.toString(); 
        Log.d("mac", "interfaceName=" + netWork.getName() + ", mac=" + mac); 
        if (netWork.getName().equals("wlan0")) { 
            Log.d("mac", " interfaceName =" + netWork.getName() + ", mac=" + mac); 
            address = mac; 
        } 
    } 
    return address; 
  }

  //获取手机id
  private String getId() {
    String id = "";
    //WifiManager获取
    try {
      id = macAddress();
    } catch (SocketException e) {
      e.printStackTrace();
    }

    // The Wi-Fi fallback runs only when macAddress returned null. If it threw SocketException
    // instead, id stays the empty string.
    if(id == null) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        id = wifi.getConnectionInfo().getMacAddress();
        
    }
    return id;
  } 

  public String getDevId() {
    if(phoId == null)
      phoId = getId();

    // Retries the lookup if it failed at construction, and callers get an empty string rather than
    // null.
    return phoId == null? "":phoId;
  }

  //设置现在的联网类型
  private void InitCurrentnetType(Context context){
    
    // Sets netType to null when there is no active network or when a mobile subtype falls outside
    // the listed groups. Connection types other than Wi-Fi and mobile leave netType unchanged.
    NetworkInfo info = connectMgr.getActiveNetworkInfo(); 
    if (info == null) {
        netType = null;
    }else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
        netType = NetType[0];
    }else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
        int subType = info.getSubtype();
        if(subType==TelephonyManager.NETWORK_TYPE_CDMA || subType==TelephonyManager.NETWORK_TYPE_GPRS  
            || subType==TelephonyManager.NETWORK_TYPE_EDGE){
            netType = NetType[1];
        }else if (subType==TelephonyManager.NETWORK_TYPE_UMTS || subType==TelephonyManager.NETWORK_TYPE_HSDPA 
                || subType==TelephonyManager.NETWORK_TYPE_EVDO_A || subType==TelephonyManager.NETWORK_TYPE_EVDO_0
                || subType==TelephonyManager.NETWORK_TYPE_EVDO_B) {
              netType = NetType[2];
        }else if (subType==TelephonyManager.NETWORK_TYPE_LTE) {
            netType = NetType[3];
        }else {
            netType = null;
        }
    }
  }
  
  //获取运营商
  public String getOperator(){
    return operator;
  }
  //获取手机设备
  public String getPhoType(){
    return phoType;
  }
  //获取联网方式
  public String getNetType() {
    return netType;
  }
  //获取手机像素高度
  public int getPhoPixX() {
    return phoPixX;
  }
  //手机像素宽度
  public int getPhoPixY() {
    return phoPixY;
  }
  //获取json格式的手机信息
  public JSONObject getJosnInfo(int timestamp) {
    JSONObject jsonInfo = new JSONObject();
    
    try{
      // Android's JSONObject.put removes the name when the value is null, so fields such as net
      // with no recognised network are left out.
      jsonInfo.put("opid", opId);
      jsonInfo.put("device_id", phoId);
      jsonInfo.put("os", phoOS);
      jsonInfo.put("resolution", "" + phoPixX + "*" + phoPixY);
      jsonInfo.put("operator", operator);
      jsonInfo.put("os_version", phoVersion);
      jsonInfo.put("net", netType);
      jsonInfo.put("ip", netIp);
      jsonInfo.put("timestamp", timestamp);
      jsonInfo.put("device_idfa", phoIdfa);
      jsonInfo.put("device_type", phoType);
    }
    catch (JSONException ex) {
        // JSONException is rethrown unchecked so callers need no try block.
        throw new RuntimeException(ex);
    }
    return jsonInfo;
  }

}
