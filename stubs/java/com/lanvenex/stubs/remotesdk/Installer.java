// Stand-in for the maker's native library "remotesdk" (its Java half: stubs/native/remotesdk.c forwards
// the natives here), not the real library.
package com.lanvenex.stubs.remotesdk;

import com.lanvenex.remotedevicehelp.sdk.core.ConnectCallBack;
import com.lanvenex.remotedevicehelp.sdk.core.InstallCallBack;
import com.lanvenex.remotedevicehelp.sdk.tvengine.Manager;
import com.lanvenex.remotedevicehelp.sdk.upgrade.UpgradeManager;
import com.lanvenex.transmissionsdk.api.model.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * tvengine.Manager's natives: the install of the TV app on device types 1 and 3 and the answers to
 * the dialogs it asks the app to show. On its own thread it reaches the TV's install service (port
 * {@link #PORT}, text lines), has the TV show a pairing code and asks the app for it
 * (Manager.showDialog; the answer comes back through confirmInstallCode or dismissInstallCode). A
 * code the TV refuses asks whether to try again (Manager.showConfirmDialog, answered through
 * confirmDialogCode "1" or "0"). Once paired: ConnectCallBack.connected(success), then the APK that
 * UpgradeManager downloaded goes to the TV (InstallCallBack.onInstalling started, then progress) and
 * the TV's result ends the install (onInstalled; Manager.showToast on success). No answer within
 * {@link #ANSWER_TIMEOUT_MS} ends it with time_out.
 */
public final class Installer {
    /** The TV's install service (placeholder: the library's own port is not known). */
    public static final int PORT = 5556;
    static final long ANSWER_TIMEOUT_MS = 60_000;
    static final String DISMISS = "dismiss";

    /** Answers of the dialogs: "code:<digits>", "confirm:<1|0>" or DISMISS. */
    private static final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

    private Installer() {
    }

    public static void install(Object manager, final DeviceInfo device, final ConnectCallBack connectCallBack,
                               final InstallCallBack installCallBack) {
        // The queue is static and shared, so stale answers from an earlier install are dropped
        // before they can pair or confirm this one.
        answers.clear();
        Thread thread = new Thread(() -> run(device, connectCallBack, installCallBack), "remotesdk-install");
        thread.setDaemon(true);
        thread.start();
    }

    public static void confirmDialogCode(Object manager, String code) {
        answers.offer("confirm:" + code);
    }

    public static void confirmInstallCode(Object manager, String code) {
        answers.offer("code:" + code);
    }

    public static void dismissInstallCode(Object manager) {
        answers.offer(DISMISS);
    }

    private static void run(DeviceInfo device, ConnectCallBack connectCallBack, InstallCallBack installCallBack) {
        boolean paired = false;
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(device.ipAddr, PORT), 5000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            request(out, in, "PAIR");
            Manager.showDialog();
            while (!paired) {
                // Each wait lasts up to 60 s, and a null poll means time-out; a stray confirm
                // answer here is skipped by the startsWith check below.
                String answer = answers.poll(ANSWER_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                if (answer == null || DISMISS.equals(answer)) {
                    boolean timeOut = answer == null;
                    connected(connectCallBack, timeOut ? ConnectCallBack.ConnectedCode.connect_time_out
                            : ConnectCallBack.ConnectedCode.cancel_by_user, timeOut ? "time_out" : "cancel_by_user");
                    installed(installCallBack, timeOut ? InstallCallBack.InstalledCode.time_out
                            : InstallCallBack.InstalledCode.cancel_input_session, "no pairing code");
                    return;
                }
                if (!answer.startsWith("code:")) {
                    continue;
                }
                // substring(5) drops the "code:" prefix, so "code:1234" is sent as CODE 1234; only
                // the reply OK counts as paired.
                paired = "OK".equals(request(out, in, "CODE " + answer.substring(5)));
                if (!paired) {
                    Manager.showConfirmDialog("配对码错误，是否重新输入？");
                    String again = answers.poll(ANSWER_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                    if (!"confirm:1".equals(again)) {
                        connected(connectCallBack, ConnectCallBack.ConnectedCode.fail, "wrong pairing code");
                        installed(installCallBack, InstallCallBack.InstalledCode.wrong_session, "wrong pairing code");
                        return;
                    }
                    request(out, in, "PAIR");
                    Manager.showDialog();
                }
            }
            connected(connectCallBack, ConnectCallBack.ConnectedCode.success, "succ");

            String apkPath = UpgradeManager.getApkFilePath();
            if (apkPath == null || !new File(apkPath).isFile()) {
                installed(installCallBack, InstallCallBack.InstalledCode.no_install_apk, "need install apk");
                return;
            }
            byte[] apk = Files.readAllBytes(new File(apkPath).toPath());
            if (installCallBack != null) {
                installCallBack.onInstalling(InstallCallBack.InstallingCode.started, 0, null);
            }
            out.write(("PUSH " + apk.length + "\n").getBytes(StandardCharsets.UTF_8));
            // Ten progress steps: a 1000-byte APK goes in chunks of 100, reporting 10, 20 … 100.
            // max(1, …) keeps the step positive for APKs under 10 bytes, which then report once
            // per byte.
            int step = Math.max(1, apk.length / 10);
            for (int off = 0; off < apk.length; off += step) {
                int n = Math.min(step, apk.length - off);
                out.write(apk, off, n);
                if (installCallBack != null) {
                    installCallBack.onInstalling(InstallCallBack.InstallingCode.updateProgressBar,
                            (int) ((off + n) * 100L / apk.length), null);
                }
            }
            String result = readLine(in);
            if ("Success".equals(result)) {
                Manager.showToast("安装成功");
                installed(installCallBack, InstallCallBack.InstalledCode.success, "succ");
            } else {
                installed(installCallBack, InstallCallBack.InstalledCode.fail, result);
            }
        } catch (IOException | InterruptedException e) {
            RemoteSdk.log(4, "install: " + e);
            // After pairing, connected has already reported success, so only onInstalled carries
            // the failure.
            if (!paired) {
                connected(connectCallBack, ConnectCallBack.ConnectedCode.fail, e.toString());
            }
            installed(installCallBack, InstallCallBack.InstalledCode.fail, e.toString());
        }
    }

    private static String request(OutputStream out, InputStream in, String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        return readLine(in);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("the TV closed the connection");
            }
            line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8.name());
    }

    private static void connected(ConnectCallBack callBack, int code, String msg) {
        if (callBack != null) {
            callBack.connected(code, msg);
        }
    }

    private static void installed(InstallCallBack callBack, int code, String msg) {
        if (callBack != null) {
            callBack.onInstalled(code, msg);
        }
    }
}
