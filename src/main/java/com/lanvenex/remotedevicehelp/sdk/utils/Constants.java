/*
 * Shared constants: audio capture settings (16000 Hz, mono, 16-bit PCM from AudioFormat), the
 * names of the download directory and the downloaded APK, the ADB key asset names, and the name
 * and package of the app to install.
 */
package com.lanvenex.remotedevicehelp.sdk.utils;

import android.media.AudioFormat;

public class Constants {

    public static final int AUDIO_FRAME_SIZE = 5120;

    public static final int FREQUENCE = 16000;

    public static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;

    public static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    //下载apk的文件目录名
    public interface FILE_SAVE_NAME {
        String TOP_DIR = "remote_device_help";
        String REMOTE_APK_FILE = "kt.apk";
    }

    //安装的app名字
    public static final String INSTALL_APP_NAME = "云视听极光";

    public interface ASSET_FILE_NAME {
        String ADB_PUB_KEY = "adbkey.pub";
        String ADB_PRIVATE_KEY = "adbkey";
    }


    public static final String INSTALL_PACKAGE_NAME = "com.lanvenex.video";
}
