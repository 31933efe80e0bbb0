/*
 * Runs the startup hot update of the game's code bundle. checkNewVersion reads the server address
 * and packaged version from an asset, loads or creates the local version record, and fetches the
 * server's version list with OkHttp. If the best eligible entry is newer than both the record and
 * the apk version, the user confirms, FileDownloader fetches the zip, its MD5 is checked, and it
 * is unpacked into ClientRes and the record rewritten. Progress and results reach the loading
 * screen as MsgTool messages, and SET_UPDATE_FINISH_FLAG lets startup continue. init must receive
 * an activity first, since the paths, assets and dialog all use it.
 */
package cn.pridalor.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import cn.pridalor.tool.AssetFile;
import cn.pridalor.tool.Format;
import cn.pridalor.tool.JsonTool;
import cn.pridalor.tool.MD5;
import cn.pridalor.tool.Msg.MsgID;
import cn.pridalor.tool.Msg.MsgTool;
import cn.pridalor.tool.OkHttpTool;
import cn.pridalor.tool.ZipUtil;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class ApkUpdateTool {
    private static String TAG = "ApkUpdateTool";
    /**
     * Created when the class loads, so instance never returns null and all state lives in this one
     * object across calls.
     */
    private static ApkUpdateTool mInstance = new ApkUpdateTool();

    public static ApkUpdateTool instance() {
        return mInstance;
    }

    private Activity activity;
    /**
     * Filled by ReadResAddressVersion from the asset's localVersion entry; it stays null when the
     * asset or that entry is missing.
     */
    private String apkVersionStr;
    private String localDllPath;
    private String localTempDllPath;
    private String localVersionPath;
    /**
     * checkMd5Url and downloadUrl are rebuilt by initPath on every check; downloadUrl is a folder
     * prefix, and the chosen entry's fileName is appended to it.
     */
    String checkMd5Url;
    String downloadUrl;

    private ApkUpdateTool() {

    }

    /**
     * A null activity leaves the earlier activity and downloader setup untouched.
     */
    public void init(Activity activity) {
        if (activity != null) this.activity = activity;
        if (activity != null) FileDownloader.setup(activity);
    }

    /**
     * Order matters here. initPath sets localVersionPath and, through ReadResAddressVersion,
     * apkVersionStr, and getLocalVersion needs both when it creates a fresh record. The HTTP
     * callbacks run on an OkHttp thread, so the dialog is posted with runOnUiThread.
     */
    public void checkNewVersion() {
        // init txt
        MsgTool.SendMsg(MsgID.UPDATE_START_LOADING_TXT, "检查更新中···");

        initPath();
        final VersionData localVersion = getLocalVersion(localVersionPath);

        Log.d(TAG, "localVersion:" + localVersion);

        // network
        Request request = new Request.Builder().url(checkMd5Url).build();
        OkHttpTool.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MsgTool.SendMsg(MsgID.UPDATE_START_LOADING_TXT, "检查更新失败，请检查网络!");
                Log.e("checkNewVersion", e.toString());

                skipUpdate();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    String respJson = response.body().string();
                    VersionList versions = JsonTool.toObj(respJson, VersionList.class);
                    // A body JsonTool cannot parse gives null versions; getNewVersion then returns
                    // null and control reaches the parse-error branch.
                    final VersionData serverVersion = getNewVersion(versions != null ? versions.datas : null, isTestClient());

                    if (serverVersion != null && localVersion != null) {
                        int latestVersion = serverVersion.getVersion();
                        int localVer = localVersion.getVersion();

                        // apk 版本高于本地 dll 版本时删除旧 dll，以 apk 版本为准
                        int apkVersion = VersionData.getVersionFromStr(apkVersionStr);
                        // Example: the record says 3, the packaged apk says 5, and the server's
                        // best is 4. The two dll files are deleted, localVer becomes 5, and 4 is
                        // not greater, so nothing is downloaded.
                        if (apkVersion > localVer) {
                            delLocalDllFile();
                            Log.d(TAG, "del local old version dll apk:" + apkVersion + "  local:" + localVer);
                            localVer = apkVersion;
                        }

                        // Compares with localVer, which may have been raised to the apk version,
                        // while the dialog text still shows the record's version string.
                        if (latestVersion > localVer) {
                            MsgTool.SendMsg(MsgID.UPDATE_START_LOADING_TXT, "准备下载更新");

                            final String _downloadUrl = downloadUrl + serverVersion.fileName;

                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("更新提示");
                            builder.setMessage(String.format("检测到最新版本 %s, 当前版本%s,总共需要下载%s,是否更新？", serverVersion.version, localVersion.version, Format.sizeBytesToStr(serverVersion.size)));
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    downloadFile(_downloadUrl, localTempDllPath, serverVersion);
                                }
                            });
                            // Declining finishes the activity and ends the process;
                            // setCancelable(false) leaves no other way out of the dialog.
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                    //退出当前应用虚拟机
                                    System.exit(0);
                                }
                            });
                            builder.setCancelable(false);

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                }
                            });
                        } else {
                            // Nothing newer: only the finish flag is sent, with no delayed text
                            // from skipUpdate.
                            MsgTool.SendMsg(MsgID.SET_UPDATE_FINISH_FLAG);
                            Log.d(TAG, "Skip Update server:" + latestVersion + "  local：" + localVer);
                        }
                    } else {
                        Log.e(TAG, "Json Parse Error:" + respJson);
                        skipUpdate();
                    }
                } else {
                    // The body is closed here because it was never read; on the 200 path, string()
                    // reads and closes it.
                    Log.e(TAG, "Resp Code Err" + response.code());
                    response.close();

                    skipUpdate();
                }
            }
        });
    }

    /**
     * Recomputed on every check. The t parameter carries the current time, so each request URL
     * differs and a cache cannot serve an old version list.
     */
    private void initPath() {
        String resAddress = ReadResAddressVersion();
        checkMd5Url = resAddress + "code_update/latest_version.txt?t=" + System.currentTimeMillis();
        downloadUrl = resAddress + "code_update/";
        // The version record and unpacked bundle live under ClientRes in internal storage; the
        // download goes to update.zip in the cache folder.
        localVersionPath = activity.getFilesDir().toString() + "/ClientRes/dllLocalVersion.dat";
        localTempDllPath = activity.getCacheDir().toString() + "/update.zip";
        localDllPath = activity.getFilesDir().toString() + "/ClientRes/";
    }

    // 下载文件并比较md5
    private void downloadFile(String remotePath, final String savefilePath, final VersionData newVersion) {
        Log.d(TAG, "downloadFile:" + remotePath + "  " + newVersion);

        if (newVersion == null) {
            Log.e(TAG, "downloadFile versionData == null");
            return;
        }

        // 如果文件存在，就先删一下，避免影响进度
        File tempFile = new File(savefilePath);
        if (tempFile.exists()) {
            tempFile.delete();
        }

        // The task below saves to savefilePath as a single file (setPath's false flag) and retries
        // up to three times before error is called.
        FileDownloader.disableAvoidDropFrame();
        // 下载文件
        FileDownloader.getImpl().create(remotePath)
                .setPath(savefilePath, false)
                .setAutoRetryTimes(3)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Example: 524288 of 2097152 bytes gives 524288 × 100 / 2097152 = 25
                        // percent, shown after the two sizes.
                        String txt = "更新下载中 " + Format.sizeBytesToStr(soFarBytes) + "/" + Format.sizeBytesToStr(totalBytes) + "   " +
                                Format.floatToStr((float) soFarBytes * 100f / (float) totalBytes) + "%";
                        MsgTool.SendMsg(MsgID.UPDATE_START_LOADING_TXT, txt);
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        MsgTool.SendMsg(MsgID.UPDATE_START_LOADING_TXT, "更新下载完毕，资源解压中···");

                        // check md5
                        File tempFile = new File(savefilePath);
                        String downLoadMd5 = MD5.getFile(tempFile);

                        // Only the server value is lowercased, so a match needs downLoadMd5 in
                        // lowercase too; a null download hash never matches.
                        if (newVersion.md5.toLowerCase().equals(downLoadMd5)) {
                            Log.d(TAG, "Doload Success:Check down file md5 Success");

                            // 解压到本地 dll 目录并记录新版本
                            try {
                                //todo 失败后提示可以选择不更新直接进游戏还是继续更新
                                ZipUtil.UnZipFolder(savefilePath, localDllPath);
                                // Written only after UnZipFolder returns without throwing, so an
                                // unpack failure keeps the old record and skipUpdate runs instead.
                                saveStrToFile(localVersionPath, newVersion.toString());
                                tempFile.delete();

                                Log.d(TAG, "Copy Update Success");
                                MsgTool.SendMsg(MsgID.SET_UPDATE_FINISH_FLAG);
                            } catch (Exception e) {
                                Log.d(TAG, "Zip Or Del Err " + e);
                                skipUpdate();
                            }
                        } else {
                            // On mismatch nothing is unpacked and the record is unchanged; the zip
                            // stays in the cache until the next downloadFile deletes it.
                            MsgTool.SendMsg(MsgID.UPDATE_START_LOADING_TXT, "更新下载完毕，资源解压中···");
                            MsgTool.SendMsg(MsgID.SET_UPDATE_FINISH_FLAG);
                            Log.e(TAG, "File md5 not Match down:" + downLoadMd5 + "  latest:" + newVersion.toString());
                        }
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d(TAG, "downloadFile paused");
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        // Reached once FileDownloader has used up its retries; startup then
                        // continues without the update.
                        MsgTool.SendMsg(MsgID.UPDATE_START_LOADING_TXT, "更新下载失败，请检查网络");

                        skipUpdate();

                        Log.d(TAG, "downloadFile error" + e.toString());
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        Log.d(TAG, "downloadFilewarn");
                    }
                })
                .start();
    }

    // 读取本地资源服务器地址, 获取本地apk版本号
    private String ReadResAddressVersion() {
        String resAddress = "http://192.168.1.119/ANDROID/";

        InputStream inputStream = AssetFile.readFile(activity, "ClientRes/Android/xml/localVersion.xml");
        if (inputStream != null) {
            String allTxt = null;
            try {
                StringBuilder result = new StringBuilder();
                byte[] buffer = new byte[1024];

                int len;
                // Appends each chunk read until read reports no more bytes.
                while ((len = inputStream.read(buffer)) > 0)
                    result.append(new String(buffer, 0, len));

                inputStream.close();
                allTxt = result.toString();
            } catch (Exception e) {
                Log.e(TAG, "ReadResAddressVersion " + e.toString());
            }

            try {
                String star = "<String name=\"resServer\">";
                String end = "</String>";
                int ind1 = allTxt.indexOf(star);
                // Searching from ind1 picks the closing tag that belongs to this entry, not an
                // earlier one.
                int ind2 = allTxt.indexOf(end, ind1);
                if (ind1 != -1) {
                    resAddress = allTxt.substring(ind1 + star.length(), ind2);
                }

                // The same cut for localVersion; its only effect is to set apkVersionStr.
                star = "<String name=\"localVersion\">";
                end = "</String>";
                ind1 = allTxt.indexOf(star);
                ind2 = allTxt.indexOf(end, ind1);
                if (ind1 != -1) {
                    apkVersionStr = allTxt.substring(ind1 + star.length(), ind2);
                }
            } catch (Exception e) {
                Log.e(TAG, "ReadResAddressVersion Err:" + e.toString());
            }

            Log.d(TAG, "ReadResAddressVersion:" + resAddress);
        }

        return resAddress;
    }

    /**
     * Lets startup continue at once, then after three seconds replaces the loading text from a
     * Timer thread.
     */
    private void skipUpdate() {
        MsgTool.SendMsg(MsgID.SET_UPDATE_FINISH_FLAG);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MsgTool.SendMsg(MsgID.UPDATE_START_LOADING_TXT, "解压资源中，不消耗流量···");
            }
        }, 3000);
    }

    /**
     * Deletes only these two files directly inside localDllPath, skipping missing ones and
     * directories; initPath must have set localDllPath first.
     */
    public void delLocalDllFile() {
        String[] delFileNames = new String[]{
                "Game.bin",
                "Assembly-CSharp.bin",
        };
        for (String name : delFileNames) {
            final File file = new File(localDllPath + name);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Parses the saved record as JSON. If the file is missing or JsonTool returns null, a record
     * holding only apkVersionStr is built and saved, so the first run treats the packaged version
     * as local. It returns null only when an exception is thrown before a record exists.
     */
    private VersionData getLocalVersion(String filePath) {
        VersionData result = null;
        try {
            File file = new File(filePath);
            if (file.exists()) {
                FileInputStream in = new FileInputStream(file);

                int len = in.available();
                byte[] buffer = new byte[len];
                in.read(buffer);
                String resultStr = new String(buffer);
                in.close();

                result = JsonTool.toObj(resultStr, VersionData.class);
            }

            if (result == null) {
                result = new VersionData();
                result.version = apkVersionStr;
                saveStrToFile(filePath, JsonTool.toStr(result));
            }

        } catch (Exception e) {
            Log.e("getLocalVersion", e.toString());
        }

        return result;
    }

    /**
     * Sorts the array in place from newest to oldest, with null entries last, and returns the
     * first entry of type 1. A test client also accepts type 2. Example: for (v3, type 2) and (v2,
     * type 1), a test client gets v3 and a normal client gets v2; with no match or a null array,
     * the result is null.
     */
    private VersionData getNewVersion(VersionData[] datas, boolean isTestClient) {
        VersionData data = null;

        if (datas != null) {
            // 从大到小排序
            Arrays.sort(datas, new Comparator<VersionData>() {
                @Override
                public int compare(VersionData o1, VersionData o2) {
                    if (o1 == null && o2 != null) return 1;
                    if (o1 != null && o2 == null) return -1;
                    // Negating the difference puts the higher version first.
                    if (o1 != null && o2 != null) return -(o1.getVersion() - o2.getVersion());
                    return 0;
                }
            });

            // 取最新版本，测试客户端也可取测试版本
            for (int i = 0; i < datas.length; i++) {
                VersionData temp = datas[i];
                if (temp != null) {
                    if (isTestClient) {
                        if (temp.type == 2) {
                            data = temp;
                            break;
                        }
                    }

                    if (temp.type == 1) {
                        data = temp;
                        break;
                    }
                }
            }
        }

        Log.d(TAG, "getNewVersion:" + data);
        return data;
    }

    /**
     * Creates missing parent folders and the file, then replaces the whole content using the
     * platform's default charset. Null arguments do nothing, and write errors are only logged.
     */
    private void saveStrToFile(String fileName, String content) {
        if (fileName == null || content == null) return;

        File file = new File(fileName);
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes());
            out.close();
        } catch (Exception e) {
            Log.e(TAG, "saveFile" + e.toString());
        }
    }

    /**
     * Test mode is switched on just by a testVersion.txt file in the external cache folder; an
     * exception while checking counts as not a test client.
     */
    private boolean isTestClient() {
        boolean isTest = false;
        if (activity != null) {
            try {
                String filePath = activity.getExternalCacheDir() + File.separator + "testVersion.txt";
                File file = new File(filePath);
                isTest = file.exists();
            } catch (Exception e) {

            }
        }
        return isTest;
    }
}
