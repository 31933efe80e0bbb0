/*
 * Copies a folder of packaged assets onto disk on a background thread and reports to Unity through
 * UnitySendMessage. A CountDownTimer sends the running count every second while the copy runs;
 * when the thread ends, the timer is cancelled on the UI thread, the final count is sent, then a
 * success or failure message. The count is a static field that the recursive copy increments for
 * every file and directory it handles, and the timer is static so a new copy cancels the previous
 * timer. A separate helper opens a single asset as a stream.
 */
package cn.pridalor.tool;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import cn.pridalor.platform.PlatformStr;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetFile {

    /**
     * Static so the copy thread's completion step, and the next call, can cancel it.
     */
    private static android.os.CountDownTimer timer;
    /**
     * Counts files and directories handled so far; written by the copy thread and read by the
     * timer on the UI thread.
     */
    private static int copyFinishFileNum = 0;

    //对等拷贝资源到硬盘
    public static void CopyAssetsPath(final Activity activity, final String dirInAssetsPath, final String destDirPath){
        copyFinishFileNum = 0;
        //保留Timer的引用，拷贝结束时取消并置空
        if(timer!=null)
            timer.cancel();
        // 1,000,000 ms with 1,000 ms ticks gives about 16.7 minutes of per-second progress
        // messages; onFinish does nothing, so reports stop after that if the copy is still
        // running.
        timer = new android.os.CountDownTimer(1000000, 1000){

            public void onTick(long millisUntilFinished) {
                // The message is the NowNum prefix followed by the count, e.g. the prefix then
                // "12" after 12 entries.
                UnityPlayer.UnitySendMessage(PlatformStr.UnityObjName, PlatformStr.AsyncFunctionCallback ,PlatformStr.CopyAssetFile_NowNum + copyFinishFileNum);
            }

            public void onFinish() {

            }
        }.start();

        Thread copyThread = new Thread(new Runnable() {
            public void run() {
                AssetManager am = activity.getAssets();
                String msg ;
                boolean result = true;
                try {
                    copyFolder(am, dirInAssetsPath, destDirPath);
                }
                catch(Exception ex){
                    result = false;
                    Log.d("copyFolder", ex.toString());
                }
                finally {
                    // Set in finally so Unity always receives either the success or the failure
                    // message, even when copyFolder throws.
                    msg = result?PlatformStr.CopyAssetFile_Success:PlatformStr.CopyAssetFile_Fail;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Cancelling on the UI thread before the final messages keeps a late
                            // tick from arriving after the result.
                            if(timer!=null)
                                timer.cancel();
                            timer = null;
                            UnityPlayer.UnitySendMessage(PlatformStr.UnityObjName, PlatformStr.AsyncFunctionCallback ,PlatformStr.CopyAssetFile_NowNum + copyFinishFileNum);
                            UnityPlayer.UnitySendMessage(PlatformStr.UnityObjName, PlatformStr.AsyncFunctionCallback ,msg);
                        }
                    });
                }

            }
        });
        copyThread.start();
    }

    // 判断是否为目录
    private static boolean isAssetsDirs(AssetManager am, String fileOrDirName) {
        String[] files;
        boolean bReturnDirs = false;
        try {
            files = am.list(fileOrDirName);
            // A non-empty listing means a directory; an empty listing is treated as a file, so an
            // empty asset directory is opened as a file.
            if(files.length > 0){ // 如果大于0，说明传入的文件夹
                bReturnDirs = true;
            }
            else{// 说明传入的是文件
                bReturnDirs = false;
            }
        } catch (FileNotFoundException e) {// 此时按文件处理
            bReturnDirs = false;
        } catch (IOException e) {
            bReturnDirs = false; // 出现IOException异常，按文件处理
            e.printStackTrace();
        }
        return bReturnDirs;
    }

    // 遍历所有目录
    private static void copyFolder(AssetManager am, String srcStr,String destStr) throws IOException {
        String[] entryNames; // 所有入口名字
        if (!isAssetsDirs(am, srcStr)) {
            // File branch: streams the asset in 1 KB chunks and closes both streams in finally
            // even if a write fails.
            InputStream in = am.open(srcStr);
            File outFile = new File(destStr);
            if(!outFile.exists()){
                outFile.createNewFile();
            }
            OutputStream out = new FileOutputStream(outFile);
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            try {
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            // Each copied file adds one to the progress count.
            copyFinishFileNum ++;
            return;
        } else {// 如果是目录就创建文件夹
            File dest = new File(destStr);
            if (!dest.exists()) {
                dest.mkdirs();
                Log.d("mkdirs", destStr);
            }
            // Directories count too, so a folder holding 2 files reports 3 when done.
            copyFinishFileNum ++;
        }

        entryNames = am.list(srcStr); // 取得目录下所有入口
        for (String entryName : entryNames) {
            // 拷贝入口的from 和to
            copyFolder(am, srcStr + File.separator + entryName, destStr + File.separator + entryName);
        }
    }


    //一次性读取
    public static InputStream readFile(Activity activity, String filePath) {
        // Returns null for a null Activity or path, or when the asset cannot be opened; the caller
        // owns and must close the stream.
        if(activity!=null && filePath!=null){
            AssetManager am = activity.getAssets();
            InputStream in = null;
            try {
                in = am.open(filePath);
            }
            catch(Exception ex){
                Log.d("readFile", ex.toString());
            }
            return in;
        }
        else
            return null;
    }
}
