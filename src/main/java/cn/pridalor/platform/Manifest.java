/*
 * Holds a custom push-message permission name as a constant.
 */
package cn.pridalor.platform;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.yy1758.aibei.zhul.permission.JPUSH_MESSAGE";
    }
}
