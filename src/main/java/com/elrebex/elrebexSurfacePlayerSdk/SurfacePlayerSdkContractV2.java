/*
 * Names a client needs to reach the TV's surface player service (package, service class, action
 * and permission), plus the tuner type codes passed to scan.
 */
package com.elrebex.elrebexSurfacePlayerSdk;

/**
 * 连接电视端 surface player service 所需的常量
 */
public class SurfacePlayerSdkContractV2 {
    /**
     * 此功能/电视端 需要的 service 所在的包名
     */
    public static final String SERVER_PACKAGE_NAME = "com.elrebex.airialtv_atsc";
    /**
     * 第三方连接此service时的Action
     */
    public static final String ACTION_SURFACE_PLAYER_SDK = "com.elrebex.SurfacePlayerAction";
    /**
     * 第三方连接必须添加的权限
     */
    public static final String PERMISSION_SURFACE_PLAYER_SDK = "com.elrebex.airialtv_atsc.permission.SURFACE_PLAYER";
    /**
     * 电视端用于连接的 surface player service v2 的类名
     */
    public static final String SERVER_SERVICE_V2 = "com.elrebex.airialtv_atsc.livechannel.TunerSurfacePlayerServiceV2";

    /**
     * These codes are the tunerType values accepted by ISurfacePlayerProxy.scan.
     */
    public static class TunerType {
        // ATSC1
        public static final int ATSC1 = 3;
        // ATSC3
        public static final int ATSC3 = 6;

        /**
         * Maps a code to its display name: 3 gives "ATSC1", 6 gives "ATSC3", and any other value
         * gives an empty string.
         */
        public static String getTunerSystemName(int tunerType) {
            String tunerName = "";
            if (tunerType == ATSC1) {
                tunerName = "ATSC1";
            } else if (tunerType == ATSC3) {
                tunerName = "ATSC3";
            }
            return tunerName;
        }
    }
}
