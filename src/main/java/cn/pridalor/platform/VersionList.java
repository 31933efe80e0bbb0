package cn.pridalor.platform;

/**
 * The update server's latest_version.txt: every version it offers, filled by Gson.
 */
public class VersionList {
    public VersionData[] datas;
}
