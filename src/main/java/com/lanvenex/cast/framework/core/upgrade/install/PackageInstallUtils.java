package com.lanvenex.cast.framework.core.upgrade.install;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.framework.core.upgrade.install.adb.AdbConnection;
import com.lanvenex.cast.framework.core.upgrade.install.adb.KeyFileLocator;
import com.tananaev.adblib.AdbBase64;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

public class PackageInstallUtils {

  private static Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Returns false without starting anything when the path is missing, is not a regular file, or is
   * empty.
   */
  public static boolean launchInstaller(Context context, String filePath) {
    Intent intent = new Intent(Intent.ACTION_VIEW);

    File file = new File(filePath);
    if (file.exists() && file.isFile() && file.length() > 0) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = FileProvider.getUriForFile(context.getApplicationContext(),
                context.getPackageName() + ".fileProvider", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
      } else {
        intent.setDataAndType(Uri.parse("file://" + filePath),
                "application/vnd.android.package-archive");
      }

      // NEW_TASK is required because the context may not be an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
      return true;
    } else {
      PLog.warn("PackageInstallUtils", "file not exist");
      return false;
    }
  }

  /**
   * Adapts Android's Base64 to the encoder interface that adblib takes when loading or generating
   * key pairs.
   */
  private static AdbBase64 createEncoder() {
    return new AdbBase64() {
      @Override
      public String encodeToString(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
      }
    };
  }

  /**
   * Failure codes are -111 for a missing file and -112 when no open connection can be made. Code
   * -113 comes from runAdbInstall once retries are exhausted.
   */
  @SuppressLint({"SetWorldReadable", "SetWorldWritable"})
  public static void installWithAdb(Context mContext, int tryCount, final String filePath,
                                    InstallResultListener listener) {
    PLog.info("PackageInstallUtils", "install, filePath=" + filePath);
    File file = new File(filePath);
    if (!file.exists()) {
      PLog.error("PackageInstallUtils", "install, " + filePath + " is not exsit");
      if (listener != null) {
        listener.onFailure(-111);
      }
      return;
    }
    // Set permissions.
    file.getParentFile().setExecutable(true, false);
    // An adb shell command runs as the shell user rather than as this app. The directory and file
    // are therefore made readable and executable for everyone, while writing stays owner-only.
    file.getParentFile().setReadable(true, false);
    file.getParentFile().setWritable(true, true);
    file.setExecutable(true, false);
    file.setReadable(true, false);
    file.setWritable(true, true);

    AdbConnection adbConnection = connectAdb(mContext);
    if (adbConnection == null || adbConnection.isClosed()) {
      PLog.error("PackageInstallUtils", "adb socket connect fail ");
      if (listener != null) {
        listener.onFailure(-112);
      }
      try {
        if (adbConnection != null) {
          adbConnection.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return;
    }
    runAdbInstall(adbConnection, tryCount, mContext, listener, filePath);
  }

  /**
   * tryCount counts attempts starting at 1. After a failed attempt with count c, the method
   * retries with c + 1 while c is at most 5, so a call starting at 1 makes at most six attempts
   * before reporting -113.
   */
  private static void runAdbInstall(AdbConnection adbConnection, int tryCount, Context mContext,
                                    InstallResultListener listener, final String filePath) {
    int count = tryCount;
    // Success is inferred by comparing this app's version code before and after the command, not
    // from the command output. Installing a package with the same version code therefore counts as
    // a failed attempt.
    int start = PackageUtils.getAppVersionCode(mContext);
    try {
      String command = "pm install -r " + shellQuote(filePath);
      PLog.debug("PackageInstallUtils", "CommandLine:" + command);
      AdbStream adbStream = adbConnection.open("shell:" + command);
      // The stream is closed as soon as any non-empty output arrives, which ends the loop. Read
      // errors are logged, and reading continues while the stream stays open.
      while (!adbStream.isClosed()) {
        try {
          byte[] data = adbStream.read();
          if (data != null) {
            String string = new String(data, Charset.forName("UTF-8"));
            if (!TextUtils.isEmpty(string)) {
              PLog.debug("PackageInstallUtils", "CommandLine result:" + string);
              adbStream.close();
            }
          }
        } catch (IOException e) {
          PLog.debug("PackageInstallUtils", "IOException:" + e.getMessage());
        }
      }
    } catch (Exception e) {
      PLog.error("PackageInstallUtils", "install exception -----  " + e.getMessage());
    } finally {
      if (PackageUtils.getAppVersionCode(mContext) > start) {
        PLog.error("PackageInstallUtils", "install success");
        if (listener != null) {
          listener.onSuccess();
        }
      } else {
        if (count > 5) {
          // Close connection.
          try {
            adbConnection.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
          PLog.error("PackageInstallUtils", "install fail");
          if (listener != null) {
            listener.onFailure(-113);
          }
        } else {
          PLog.error("PackageInstallUtils", "install retry ");
          // A closed connection is discarded and a new one is built through installWithAdb; an
          // open one is reused for the next attempt.
          if (adbConnection.isClosed()) {
            try {
              adbConnection.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
            installWithAdb(mContext, count + 1, filePath, listener);
          } else {
            runAdbInstall(adbConnection, count + 1, mContext, listener, filePath);
          }
        }
      }
    }
  }

  /**
   * Wraps the path in single quotes for the shell and turns each embedded quote into '\'' so it
   * cannot end the quoting; for example, a'b.apk becomes 'a'\''b.apk'.
   */
  private static String shellQuote(String value) {
    return "'" + value.replace("'", "'\\''") + "'";
  }

  /**
   * Returns null when either key file cannot be located, or when the socket or ADB handshake
   * throws, closing any half-built connection first.
   */
  private static AdbConnection connectAdb(Context mContext) {
    File pubKeyFile = KeyFileLocator.locate("adbkey.pub", mContext);
    if (pubKeyFile == null) {
      PLog.debug(
              "PackageInstallUtils",
              "pubKeyFile is empty");
      return null;
    }
    PLog.debug(
            "PackageInstallUtils",
            "pubKeyFile:" + pubKeyFile.getAbsolutePath());

    File privateKeyFile = KeyFileLocator.locate("adbkey", mContext);
    if (privateKeyFile == null) {
      PLog.debug(
              "PackageInstallUtils",
              "privateKeyFile is empty");
      return null;
    }
    PLog.debug(
            "PackageInstallUtils",
            "privateKeyFile:" + privateKeyFile.getAbsolutePath());

    AdbConnection connection = null;
    try {
      AdbCrypto keyPair =
              loadKeyPair(
                      pubKeyFile.getAbsolutePath(),
                      privateKeyFile.getAbsolutePath());

      PLog.debug("PackageInstallUtils", "Socket connecting...");
      Socket socket = new Socket("127.0.0.1", 5555);
      PLog.debug("PackageInstallUtils", "Socket connected");

      connection = AdbConnection.create(socket, keyPair);
      PLog.debug("PackageInstallUtils", "ADB connecting...");
      connection.connect(() -> {
      });
      PLog.debug("PackageInstallUtils", "ADB connected");
      return connection;
    } catch (Exception e) {
      PLog.debug(
              "PackageInstallUtils", "connect Exception:" + e.getMessage());
      try {
        if (connection != null) {
          connection.close();
        }
      } catch (Exception e2) {
        e2.printStackTrace();
      }
      return null;
    }
  }

  /**
   * Loads the key pair from both files when they exist. If loading fails or a file is missing, it
   * generates a new pair and writes it to the same paths so later runs reuse it. The result is
   * null only if generation itself fails.
   */
  private static AdbCrypto loadKeyPair(String pubKeyPath, String priKeyPath) {
    File pubKeyFile = new File(pubKeyPath);
    File priKeyFile = new File(priKeyPath);
    AdbCrypto keyPair;
    keyPair = null;
    if (pubKeyFile.exists() && priKeyFile.exists()) {
      try {
        keyPair = AdbCrypto.loadAdbKeyPair(createEncoder(), priKeyFile, pubKeyFile);
      } catch (InvalidKeySpecException | IOException e) {
        PLog.debug(
                "PackageInstallUtils",
                "load key pair failed:" + e);
      } catch (NoSuchAlgorithmException e) {
        PLog.debug(
                "PackageInstallUtils",
                "NoSuchAlgorithmException:" + e.getMessage());
      }
    }
    if (keyPair == null) {
      try {
        keyPair = AdbCrypto.generateAdbKeyPair(createEncoder());
      } catch (NoSuchAlgorithmException e) {
        PLog.debug(
                "PackageInstallUtils",
                "NoSuchAlgorithmException:" + e.getMessage());
      }
      if (keyPair != null) {
        try {
          keyPair.saveAdbKeyPair(priKeyFile, pubKeyFile);
        } catch (IOException e) {
          PLog.debug("PackageInstallUtils", "IOException:" + e.getMessage());
        }
      }
      PLog.debug("PackageInstallUtils", "Generated new keypair");
    } else {
      PLog.debug("PackageInstallUtils", "Loaded existing keypair");
    }
    return keyPair;
  }

  public interface InstallResultListener {
    void onSuccess();

    void onFailure(int i);
  }
}
