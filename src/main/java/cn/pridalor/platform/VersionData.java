/*
 * Holds one version record (version string, size, md5, file name, type) that serialises to JSON
 * through Gson, and derives an integer from the version string for comparing versions.
 */
package cn.pridalor.platform;

import android.util.Log;

import cn.pridalor.tool.JsonTool;

public class VersionData {
    public String version;
    public int size;
    public String md5;
    public String fileName;
    public int type;

    public String toString(){
        return JsonTool.toStr(this);
    }

    //版本号 用于比较
    private int versionCode =-1;
    public int getVersion(){
        if(versionCode == -1||versionCode == 0){
            versionCode = getVersionFromStr(version);
        }
        return versionCode;
    }

    /**
     * Keeps only the digits and parses them, for example "1.2.10" becomes "1210" and then 1210,
     * and "v2.0" becomes 20; no digits, or more digits than an int holds, makes parseInt throw and
     * -1 is returned.
     */
    public static int getVersionFromStr(String versionStr){
        int versionCode = -1;
        if(versionStr!=null){
            String result="";
            for(int i=0; i<versionStr.length(); i++){
                char ch = versionStr.charAt(i);
                if( ch >= '0'  && ch<='9'){
                    result+=ch;
                }
            }
            try{
                versionCode = Integer.parseInt(result);
            }
            catch(Exception ex){
                Log.e("ApkUpdateTool", "getVersionFromStr:" + result );
            }
        }
        return versionCode;
    }
}
