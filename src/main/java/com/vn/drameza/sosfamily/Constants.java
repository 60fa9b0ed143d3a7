package com.vn.drameza.sosfamily;

/**
 * The settings in memory. MainActivity loads them from SharedPreferences, SettingsActivity edits
 * and saves them.
 */
public class Constants {
    public static final String TAG_SOS = "SOSFamily";
    // RTSP stream templates, formatted with username, password, domain, port and channel.
    public static final String txtSampleDahua = "rtsp://%s:%s@%s:%s/cam/realmonitor?channel=%s&subtype=0";
    public static final String txtSampleHikvision = "rtsp://%s:%s@%s:%s/Streaming/Channels/%s01";

    public static String configAddress = "";
    public static String configPhoneNumber = "";
    public static String configUsername = "";
    public static String configPassword = "";
    public static int configCamera = 0;
    public static String configDomain = "";
    public static String configPort = "";
    public static String configChannel = "";
    public static String configRtsp = "";
    public static String configRtsp1 = "";
    public static String configRtsp2 = "";
    public static String configRtsp3 = "";
    public static String configUrl = txtSampleDahua;
}
