// Stand-in for the maker's native library "remotesdk" (its Java half: stubs/native/remotesdk.c forwards
// the natives here), not the real library.
package com.lanvenex.stubs.remotesdk;

import com.lanvenex.remotedevicehelp.sdk.core.ConnectCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.InstallCallBack;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

/**
 * tvengine.Manager's natives: the native install of the TV app (device types 1 and 3) and the
 * answers to its pairing and confirm dialogs. Not supported by this stand-in: an install ends at
 * once with ConnectedCode.fail and InstalledCode.fail and says so; the answers are only logged.
 */
public final class Installer {
    static final String NOT_SUPPORTED = "install is not supported by the remotesdk stand-in";

    private Installer() {
    }

    public static void install(Object manager, DeviceInfo device, ConnectCallBack connectCallBack,
                               InstallCallBack installCallBack) {
        RemoteSdk.log(3, NOT_SUPPORTED + ": " + device);
        if (connectCallBack != null) {
            connectCallBack.connected(ConnectCallBack.ConnectedCode.fail, NOT_SUPPORTED);
        }
        if (installCallBack != null) {
            installCallBack.onInstalled(InstallCallBack.InstalledCode.fail, NOT_SUPPORTED);
        }
    }

    public static void confirmDialogCode(Object manager, String code) {
        RemoteSdk.log(3, NOT_SUPPORTED + ": confirmDialogCode " + code);
    }

    public static void confirmInstallCode(Object manager, String code) {
        RemoteSdk.log(3, NOT_SUPPORTED + ": confirmInstallCode " + code);
    }

    public static void dismissInstallCode(Object manager) {
        RemoteSdk.log(3, NOT_SUPPORTED + ": dismissInstallCode");
    }
}
