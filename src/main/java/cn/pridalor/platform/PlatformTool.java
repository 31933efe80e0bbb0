/*
 * Exposes Android device and app services to the Unity side through a single shared instance:
 * battery-change listening, Wi-Fi and mobile network quality, toasts, window brightness, APK
 * install, clipboard, asset copying, payment hand-off, a blocking loading dialog, notification
 * permission, and app restart. The Activity is resolved lazily from UnityPlayer.currentActivity
 * and cached, so every method acts on the first Activity seen. Calls that change the window or
 * clipboard are posted with runOnUiThread. The battery receiver and loading dialog are held as
 * instance state; each register or show call first tears down the previous one, so at most one of
 * each is live.
 */
package cn.pridalor.platform;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.pridalor.pay.alipay.AlipayBridge;
import cn.pridalor.pay.mm.WXPayManager;
import cn.pridalor.tool.AssetFile;

import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * 平台相关工具初始化,各种和平台相关的接口模块
 */
public class PlatformTool {
    private static final String TAG = "PlatformTool";
    private Activity activity;
    private static PlatformTool instance;
    /**
     * Created on the first call and the same object is returned afterwards.
     */
    public static PlatformTool getInstance(){
        if(instance==null)
            instance = new PlatformTool();
        return instance;
    }
    private Activity getActivity(){
        if(activity==null){
            // Cached after the first lookup, so later calls keep using this Activity even if
            // Unity's current Activity changes.
            activity = UnityPlayer.currentActivity;
        }
        return activity;
    }

    private BatteryReciver batteryReciver;
    //注册或解注册 电池电量及充电状态的接听
    public void regBatteryReceiver(boolean reg){
        //解注册
        if(batteryReciver!=null){
            // Any existing receiver is removed first, so calling with true twice never leaves two
            // registrations, and calling with false just unregisters.
            getActivity().unregisterReceiver(batteryReciver);
            batteryReciver = null;
        }
        //注册
        if(reg){
            batteryReciver = new BatteryReciver();
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            getActivity().registerReceiver(batteryReciver, batteryFilter);
        }
    }

    //wifi信号强度(0-3)
    public int getWifiSingleLevel(){
        int level = 0;
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager!=null){
            WifiInfo wifiInfo =  wifiManager.getConnectionInfo();
            if(wifiInfo!=null){
                // Maps the connection's RSSI into 4 buckets, giving 0 (weakest) to 3 (strongest);
                // 0 is also returned when no manager or info is available.
                level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 4);
            }
        }
        return level;
    }
    //移动网络类型(0无网络或非移动网络(如wifi)，1unknown, 2 2g, 3 3g, 4 4g)
    public int getMobileNetType(){
        int  type= 0;

        ConnectivityManager manger = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(manger!=null){
            NetworkInfo networkInfo = manger.getActiveNetworkInfo();
            // Only an active mobile connection is classified; Wi-Fi, any other type, or no active
            // network leaves type at 0.
            if(networkInfo!=null && networkInfo.getType()==ConnectivityManager.TYPE_MOBILE)
            {
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        type = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        //~ 3G   不同的运营商不同

                        type = 3;
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = 4;
                        break;
                    // Subtypes not listed above land here; only the three named 3G standards are
                    // promoted to 3, and any other name, for example an NR (5G) subtype, reports
                    // 1.
                    default:
                        // 中国移动 联通 电信 三种3G制式
                        String strSubTypeName = networkInfo.getSubtypeName();
                        if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                || strSubTypeName.equalsIgnoreCase("WCDMA")
                                || strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                            type = 3;
                        } else
                            type = 1;
                        break;
                }
            }
        }

        return type;
    }

    public void showToast(String content, boolean bShort){
        Toast.makeText(getActivity(), content, bShort?Toast.LENGTH_SHORT:Toast.LENGTH_LONG).show();
    }

    //设置屏幕亮度，范围0－1（传入比1大的值则不做处理）
    public void setScreenBrightness(float setValue){
        // Values above 1 are ignored, but negative values pass through; on Android a negative
        // screenBrightness means the window follows the system brightness.
        if(setValue>1)
            return ;
        final Window mWindow = getActivity().getWindow();
        // The parameters are edited on the calling thread but applied on the UI thread, because
        // setAttributes updates the window's views.
        final WindowManager.LayoutParams mParams = mWindow.getAttributes();
        mParams.screenBrightness = setValue;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWindow.setAttributes(mParams);
            }
        });
    }
    public float getScreenBrightness(){
        final Window mWindow = getActivity().getWindow();
        WindowManager.LayoutParams mParams = mWindow.getAttributes();
        // Returns the window's own override value, which is negative when none was set, not the
        // system brightness level.
        return mParams.screenBrightness;
    }

    /**
     * 安装指定目录的Apk
     *
     */
    public boolean installApkAtPath(String strFilePath) {
        // Returns false for a null path, a missing file, or a failed chmod; true means only that
        // the install screen was launched, not that installation succeeded.
        boolean result = false;

        if (strFilePath == null) {
            Log.e("SelfUpdate", "SelfUpdate.installApk strFilePath is null");
            return result;
        }

        File apkFile = new File(strFilePath);
        if (!apkFile.exists()) {
            Log.e("SelfUpdate", "SelfUpdate.installApk file not exist");
            return result;
        }

        // 判断文件是否在data/data目录下
        if (strFilePath.startsWith("/data/data")) {
            // 设置apk文件的属性为可执行的，否则在有些平台会解析安装包失败
            try {
                String cmd = "chmod 755 " + strFilePath;
                // waitFor blocks the calling thread until chmod exits; a non-zero exit status
                // aborts the install.
                Process p = Runtime.getRuntime().exec(cmd);
                int status = p.waitFor();
                if (status != 0) {
                    Log.e("chmod", cmd);
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
        }

        Context mContext = getActivity();
        // 安装
        Intent i = new Intent();
        // NEW_TASK lets the package installer start as its own task from this context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        mContext.startActivity(i);

        result = true;

        return result;
    }


    //拷贝文字到剪切板
    public void copyTextToClipboard(final String txt){
        // The clipboard is written on the UI thread; txt is captured as final for the Runnable.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                // "data" is only the clip's label; txt is the copied content.
                ClipData textCd = ClipData.newPlainText("data", txt);

                cm.setPrimaryClip(textCd);
            }
        });
    }

    //拷贝资源到私有目录(异步执行，结果通过Unity消息回调)：srcDirInAssetsPath:Assets里面的相对路径, destDirPath:目标路径
    public boolean CopyAssetsPath(String srcDirInAssetsPath, String destDirPath){
        // Always returns true at once; the copy runs on a background thread and its progress and
        // outcome reach Unity as messages from AssetFile.
        AssetFile.CopyAssetsPath(getActivity(), srcDirInAssetsPath, destDirPath);
        return true;
    }

    //跳转到支付宝SDK充值
    public void AlipayPay(String payStr){
        AlipayBridge.getInstance().payV2(payStr);
    }
    //调用微信充值
    public void WeiXinPay(String payStr){
        WXPayManager.instance().Pay(payStr);
    }

    //阻塞用户界面时的进度框
    LoadingDialog lodingDialog;
    public void ShowLodingDialog(String msg, boolean cancelOnTouchOutside){
        // Any dialog already shown is dismissed first, so only one loading dialog is ever
        // referenced here.
        if(lodingDialog!=null){
            lodingDialog.dismiss();
        }
        lodingDialog = new LoadingDialog(getActivity(), cancelOnTouchOutside);
        lodingDialog.setMessage(msg);
        lodingDialog.show();
    }
    public void HideLodingDialog(){
        if(lodingDialog!=null){
            lodingDialog.dismiss();
        }
        // Cleared so a second Hide call, or a later Show, does nothing with the dismissed dialog.
        lodingDialog = null;
    }

    //是否开启了推送处理 是否是 打开状态
    public boolean isNotiPushOpen(){
        boolean isOpen = true; //默认是允许通知的
        // Only API 24 and above are queried, because areNotificationsEnabled does not exist
        // earlier; older versions always report true.
        if(Build.VERSION.SDK_INT> Build.VERSION_CODES.M){
            NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            isOpen = manager.areNotificationsEnabled();
        }
        return isOpen;
    }

    //关闭logo引导界面(要注意 CustomUnityPlayerActivity.activity()非空)
    public void RemoveLogoView(){
        CustomUnityPlayerActivity.activity().RemoveStartLogo();
    }

    //重启当前的安卓APP
    public void restarApplication() {
        if(getActivity()!=null ) {
            Log.d(TAG, "restarApplication");
            // The launching intent is read before finish() and reused to start a fresh instance of
            // the same Activity.
            Intent intent = getActivity().getIntent();
            getActivity().finish();
            getActivity().startActivity(intent);
        }
    }

}
