/*
 * Loads a native library for a plugin and keeps it updated from the network. A singleton first
 * tries a previously downloaded copy, then falls back to the library bundled with the app. At most
 * once a day it asks an upgrade service whether a newer package exists; if so, it downloads a zip,
 * checks its MD5, reads an XML config from it and extracts it. The parsed config is stored as JSON
 * under the "info" preference, and the next loadSoWithCheck call reads it back to decide whether
 * the extracted library may be loaded for the current app version. mApkfileContent, pluginName,
 * pluginPath and apkName are shared between the load, download and unzip steps, so loadSoWithCheck
 * must run first to set the context, directory and plugin name.
 */
package com.lanvenex.remotedevicehelp.sdk.upgrade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.lanvenex.common.MyLog;
import com.lanvenex.remotedevicehelp.sdk.utils.MtaReportMng;
import com.lanvenex.remotedevicehelp.sdk.utils.NetworkUtils;
import com.lanvenex.remotedevicehelp.sdk.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PluginTools {
    private static final String TAG = "PluginTools";
    /**
     * Sent as the guid query parameter. When empty, makeUrl sends DEFALUT_GUID instead.
     */
    private String mGuid = "";
    private String apkVersion;
    private int apkVerCode;
    /**
     * Directory that both the download and the extraction use. loadSoWithCheck defaults it to the
     * file root plus "rt_core/" when it is still null.
     */
    public static String mApkfileContent;
    private Context mContext = null;
    private static PluginTools pluginTools;

    /**
     * Config of the downloaded library chosen at load time. getSoVersionCode reports its
     * versionCode upstream so the server can judge whether an update is needed.
     */
    private PluginConfig mUsePluginConfig = null;
    /**
     * Set to true by either load path once a load succeeds. It is never reset to false here.
     */
    public boolean isLoadso = false;
    public String DEFALUT_GUID = "0A091D8A00E081E142ED026B564F8BD7";
    private static String updateUrl = "https://upgrade.example/i-tvbin/upgrade_apk/get_app_upgrade_info?tv_cgi_ver=2.0&";
    private static String pluginName = "remotesdk";
    /**
     * Assigned only when a stored config passes the host version check. Otherwise it keeps any
     * earlier value or stays null.
     */
    private static String pluginPath;
    /**
     * Last path segment of the download URL. The zip is saved under this name and unzipFile reads
     * it from there.
     */
    protected String apkName;

    private PluginTools() {}

    /**
     * Lazily creates the single instance under a class lock. The inner null check stops two racing
     * callers from each building one.
     */
    public static PluginTools getInstance() {
        if (pluginTools == null) {
            synchronized (PluginTools.class) {
                if (pluginTools == null) {
                    pluginTools = new PluginTools();
                }
            }
        }
        return pluginTools;
    }

    /**
     * Returns "0" when no downloaded library was chosen or its versionCode is not positive. For
     * example, versionCode 3 gives "3", while versionCode 0 or a null config gives "0".
     */
    private String getSoVersionCode(Context context) {
        int version = -1;
        if (mUsePluginConfig != null) {
            version = mUsePluginConfig.versionCode;
            if (version > 0)
                return "" + version;
        }
        return "0";
    }

    /**
     * Decides which library to load, then always goes on to the daily update check. The downloaded
     * library is used only if the stored "info" JSON parses, the app's versionCode falls in its
     * host range, and lib<plugin>.so exists in mApkfileContent. Any failure along that chain
     * leaves loadResult at -1 and loads the bundled library instead.
     */
    public void loadSoWithCheck(Context context, String _pluginName, String guid) {
        // Must be stored before checkAppVersionValid runs, because that method reads the package
        // info through mContext.
        mContext = context;
        mGuid = guid;
        pluginName = _pluginName;

        int loadResult = -1;
        String defaultSo = "lib" + pluginName + ".so";
        if (mApkfileContent == null) {
            mApkfileContent = Tools.getFileRootPath(context) + "rt_core/";
        }
        String cpuFeature = Tools.getCPUFeature();
        MyLog.log(MyLog.LogType.INFOR, TAG, "filePath" + mApkfileContent + " cpuFeature=" + cpuFeature);
        String configSp = Tools.readStrXml(mContext, "info");
        if (!TextUtils.isEmpty(configSp)) {
            PluginConfig pconf = new PluginConfig();
            if (pconf.fromJson(configSp)) {
                if (checkAppVersionValid(pconf)) {
                    MyLog.log(MyLog.LogType.INFOR, TAG, "plugin use armeabi updatedSo");
                    pluginPath = mApkfileContent + defaultSo;
                    if (canLoadUpdateSo(pluginPath)) {
                        // Set before the load attempt. The stored version is therefore reported
                        // upstream even if System.load later fails and the bundled library is
                        // used.
                        mUsePluginConfig = pconf;
                        loadUpdateSo(pluginPath, pluginName);
                        loadResult = 0;
                    } else {
                        MyLog.log(MyLog.LogType.WARNING, TAG, "load updateSo fail,pluginPath is fail:" + pluginPath);
                    }
                } else {
                    MyLog.log(MyLog.LogType.WARNING, TAG, "load updateSo fail,checkAppVersionValid is fail");
                }
            } else {
                MyLog.log(MyLog.LogType.WARNING, TAG, "load updateSo fail,PluginConfig is fail，use system so");
            }
        } else {
            MyLog.log(MyLog.LogType.WARNING, TAG, "load updateSo fail,configSp is fail,use sysem so");
        }

        if (loadResult != 0) {
            loadSystemSo(pluginName);
        }
        // Runs whichever library was loaded. A downloaded update only takes effect on a later
        // call.
        requestSofromNet(context, pluginName);
    }

    /**
     * Loads the bundled library by name. Failures are reported with "Exception" or "Throwable"; an
     * UnsatisfiedLinkError is an Error, so it reaches the second branch. isLoadso stays false on
     * any failure.
     */
    private void loadSystemSo(String plugin) {
        // 系统默认库
        MyLog.log(MyLog.LogType.INFOR, TAG, "plugin defaultSo:" + plugin);
        try {
            System.loadLibrary(plugin);
            isLoadso = true;
        } catch(Exception e) {
            Map<String, String> m = new HashMap<>();
            m.put("msg", "Exception");
            MtaReportMng.onMtaReport("t_remote_load_system_so_fail", m);
            MyLog.log(MyLog.LogType.ERROR, TAG, "plugin defaultSo err: " + e.getMessage());
        } catch (Throwable t) {
            Map<String, String> m = new HashMap<>();
            m.put("msg", "Throwable");
            MtaReportMng.onMtaReport("t_remote_load_system_so_fail", m);
            MyLog.log(MyLog.LogType.ERROR, TAG, "plugin defaultSo fail: " + t.getMessage());
        }
    }

    /**
     * The host range is inclusive at both ends. For example, with min 100 and max 200, versionCode
     * 100 and 200 pass, 201 fails, and an exception from the package manager also returns false.
     */
    private boolean checkAppVersionValid(PluginConfig config) {
        if (config == null) {
            MyLog.error(TAG,"config is illegal");
            return false;
        }
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            MyLog.info(TAG, "checkAppVersionValid app versionCode:" + info.versionCode + " hostMin:" + config.hostMinVersion + " hostMax:" + config.hostMaxVersion);
            if (info.versionCode >= config.hostMinVersion && info.versionCode <= config.hostMaxVersion) {
                return true;
            }
        }catch (Exception e) {
            MyLog.error(TAG, "checkAppVersionValid error " + e.getMessage());
        }
        return false;
    }

    /**
     * Only checks that the file exists. It does not check whether the file is a loadable library.
     */
    protected boolean canLoadUpdateSo(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return Tools.isFileExist(path);
    }

    /**
     * Limits update checks to one per 86,400,000 ms (24 × 60 × 60 × 1000). Math.abs also lets the
     * check run if the clock moved backwards by a day. A missing timestamp reads as "0", so the
     * first run always checks.
     */
    private void requestSofromNet(final Context context, final String plugin) {
        String key = "LastUpdateTime";
        long time = Long.parseLong(Tools.readStrXml(context,key,"0"));
        if(Math.abs(System.currentTimeMillis() - time) >= 24 * 60 * 60 * 1000) {
            // The timestamp is saved before the request is made. A failed or empty check still
            // waits a full day before the next attempt.
            Tools.saveStrXml(context, key, System.currentTimeMillis() + "");
            checkNeedUpdate(context, plugin, getSoVersionCode(context));
        } else {
            MyLog.log(MyLog.LogType.INFOR, TAG, "plugin upgrade time has not arrived----------");
        }
    }

    /**
     * Expects JSON of the form {"result":{"ret":0},"data":{"download_link":...,"md5":...}}. A
     * missing "result" leaves ret at -1 and is logged as a failure. A missing "data" ends the
     * check silently, and malformed JSON is caught and logged.
     */
    protected void checkNeedUpdate(final Context context, final String plugin, String pluginVersionCode) {
        setUrlParams(Tools.getVerName(context), Tools.getVersionCode(context));
        String url = makeUrl(plugin, pluginVersionCode);
        NetworkUtils.getInstance(context).requestJsonStr(url, new NetworkUtils.CallbackData<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int ret = -1;
                        JSONObject res = json.optJSONObject("result");
                        if (res != null) {
                            ret = res.optInt("ret", -1);
                        }
                        if (ret == 0) {
                            JSONObject data = json.optJSONObject("data");
                            if (data == null) {
                                return;
                            }
                            String downloadLink = data.optString("download_link");
                            String md5File = data.optString("md5");
                            if (!TextUtils.isEmpty(downloadLink)) {
                                downloadPlugin(context, downloadLink, md5File);
                            } else {
                                MyLog.log(MyLog.LogType.INFOR, TAG, "result no plugin udate");
                            }
                        } else {
                            MyLog.log(MyLog.LogType.INFOR, TAG, "checkUpdateFailed ret=" + ret);
                        }
                    } catch (Exception e) {
                        MyLog.log(MyLog.LogType.ERROR, TAG, "checkNeedUpdate error: " + e.getMessage());
                    }
                } else {
                    MyLog.log(MyLog.LogType.WARNING, TAG, "result plugin onSuccess is null");
                }
            }
            @Override
            public void onFailed(int errCode, String msg) {
                MyLog.log(MyLog.LogType.WARNING, TAG, "result plugin onFailed:" + errCode + " msg:" + msg);
            }
        });
    }

    /**
     * Downloads into mApkfileContent under the URL's last segment, and unzipFile then verifies and
     * extracts it. On failure with code 1 from NetworkUtils, extraction is still tried when no
     * library file exists at pluginPath. Any other failure code clears the stored "apkName"
     * preference.
     */
    protected void downloadPlugin(final Context context, String downloadUrl, final String md5File) {

        apkName = getApkName(downloadUrl);
        NetworkUtils.getInstance(context).downloadFile(downloadUrl, mApkfileContent, apkName, new NetworkUtils.CallbackData<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                unzipFile(md5File);
            }

            @Override
            public void onFailed(int errCode, String msg) {
                MyLog.log(MyLog.LogType.INFOR, TAG, "download file failed");
                if(errCode == 1) {
                    if(!Tools.isFileExist(pluginPath)) {
                        unzipFile(md5File);
                    }
                } else {
                    Tools.saveStrXml(context, "apkName", "");
                }
            }
        });
    }


    /**
     * Loads the library from an absolute path, reporting each kind of failure under
     * "t_remote_load_so_fail". The finally block falls back to the bundled library whenever
     * isLoadso is still false.
     */
    @SuppressLint("UnsafeDynamicallyLoadedCode")
    protected void loadUpdateSo(String pluginPath, String pluginName) {
        try {
            System.load(pluginPath);
            isLoadso = true;
            MyLog.log(MyLog.LogType.INFOR, TAG, "load local so success");
        }catch (SecurityException e) {
            Map<String, String> m = new HashMap<>();
            m.put("msg", "SecurityException");
            MtaReportMng.onMtaReport("t_remote_load_so_fail", m);
            MyLog.log(MyLog.LogType.INFOR, TAG, "load local so failed1=" + e.getMessage());
        } catch (UnsatisfiedLinkError e) {
            Map<String, String> m = new HashMap<>();
            m.put("msg", "UnsatisfiedLinkError");
            MtaReportMng.onMtaReport("t_remote_load_so_fail", m);
            MyLog.log(MyLog.LogType.INFOR, TAG, "load local so failed2=" + e.getMessage());
        } catch (Exception e) {
            Map<String, String> m = new HashMap<>();
            m.put("msg", "Exception");
            MtaReportMng.onMtaReport("t_remote_load_so_fail", m);
            MyLog.log(MyLog.LogType.INFOR, TAG, "load local so failed3=" + e.getMessage());
        } catch (Throwable t) {
            Map<String, String> m = new HashMap<>();
            m.put("msg", "Throwable");
            MtaReportMng.onMtaReport("t_remote_load_so_fail", m);
            MyLog.log(MyLog.LogType.INFOR, TAG, "load local so failed4=" + t.getMessage());
        } finally {
            // Because isLoadso is only ever set to true, a success from an earlier load skips this
            // fallback even if this attempt failed.
            if (!isLoadso) {
                loadSystemSo(pluginName);
            }
        }
    }

    /**
     * Sets url params.
     *
     * @param _versionName the version name
     * @param _versionCode the version code
     */
    public void setUrlParams(String _versionName, int _versionCode) {
        apkVersion = _versionName;
        apkVerCode = _versionCode;
    }


    /**
     * updateUrl already ends in "&", so the first parameter is appended without a separator.
     * apkVersion defaults to "1.0.0" when setUrlParams supplied nothing. For plugin "remotesdk" at
     * version "0", the URL ends with
     * "&plug_name=remotesdk&plug_version=0&wired_mac=&wireless_mac=".
     */
    private String makeUrl(String plugin, String pluginVersionCode) {
        if (TextUtils.isEmpty(apkVersion))
            apkVersion = "1.0.0";

        StringBuilder sb = new StringBuilder(updateUrl);
        sb.append("version=1");

        if (TextUtils.isEmpty(mGuid)) {
            sb.append("&guid=");
            sb.append(DEFALUT_GUID);
        } else {
            sb.append("&guid=");
            sb.append(mGuid);
        }

        sb.append("&openid=");
        sb.append("");
        sb.append("&access_token=");
        sb.append("");
        sb.append("&appid=");
        sb.append("YOUR_APP_ID");
        sb.append("&Q-UA=");
        sb.append("QV%3D1%26PR%3DVIDEO%26PT%3DSNMAPP%26CHID%3D15104%26RL%3D1920*1080%26VN%3D");
        // apkVersion and apkVerCode are appended as they are, inside the already-encoded Q-UA
        // value.
        sb.append(apkVersion);
        sb.append("%26VN_CODE%3D");
        sb.append(apkVerCode);
        sb.append("&pkg_tag=");
        sb.append("0");
        sb.append("&upgrade_type=1");
        sb.append("&plug_name=" + plugin);
        sb.append("&plug_version=" + pluginVersionCode);
        sb.append("&wired_mac=");
        sb.append("&wireless_mac=");
        MyLog.log(MyLog.LogType.INFOR, TAG, "get upgrade.url=" + sb.toString());
        return sb.toString();
    }

    /**
     * Splits on File.separator, which is "/" on Android, and keeps the last piece. For example,
     * ".../pkg/remotesdk_3.zip" gives "remotesdk_3.zip", and a URL ending in "/" gives an empty
     * string.
     */
    private static String getApkName(String downloadUrl) {
        String[] urls = downloadUrl.split(File.separator);
        return urls[urls.length - 1];
    }

    /**
     * Acts only if the downloaded file's MD5 matches the server's value and the zip holds
     * "<pluginName>.xml". The config is also required to have a positive hostMinVersion, which
     * readPluginXml sets only from a host_info block with at least one host.
     */
    protected void unzipFile(String md5File) {
        if (Tools.checkFileMD5(mApkfileContent + apkName, md5File)) {
            PluginConfig pconf = readConfigFromZip(mApkfileContent + apkName, pluginName + ".xml");
            if (pconf == null) {
                MyLog.error(TAG, "unzipFile getConfig fail,no " + pluginName + ".xml in the zip");
                return;
            }
            String config = pconf.toJson().toString();
            MyLog.info(TAG,"unzipFile getConfig:" + pconf.toJson().toString());

            if (pconf.hostMinVersion > 0) {
                // The config is stored before extraction. If unZipFolder then throws, the new
                // "info" JSON stays saved while the files may be incomplete.
                Tools.saveStrXml(mContext, "info", config);

                try {
                    // Extracts into the same directory where loadSoWithCheck looks for
                    // lib<plugin>.so.
                    Tools.unZipFolder(mApkfileContent + apkName, mApkfileContent);
                } catch (Exception e) {
                    MyLog.log(MyLog.LogType.INFOR, TAG, "unzip file error");
                    e.printStackTrace();
                }
            } else {
                MyLog.error(TAG, "unzipFile getConfig fail,can't get hostMinVersion");
            }

        } else {
            MyLog.log(MyLog.LogType.INFOR, TAG, "download file md5 not match");
        }
    }

    /**
     * 从压缩包中读取配置文件
     * @param file 压缩包路径
     * @param config  配置文件路径
     */
    private PluginConfig readConfigFromZip(String file, String config) {
        // Returns null when the entry is missing, when its stream is null, or when opening or
        // parsing throws. The stream and zip file are closed in every case.
        PluginConfig pconf = null;
        ZipFile zipFile = null;
        InputStream in = null;
        try {
            File zFile = new File(file);
            zipFile = new ZipFile(zFile);

            ZipEntry ze = zipFile.getEntry(config);
            // 读取配置文件
            if (ze == null) {
                return pconf;
            }
            in = zipFile.getInputStream(ze);
            if (in == null) {
                return pconf;
            }

            pconf = readPluginXml(in);
        } catch (Exception e) {
            MyLog.error(TAG, "readConfigFromZip Exception " + e.getMessage());
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (zipFile != null)
                        zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return pconf;
    }

    /**
     * 从xml文件中读取配置信息
     */
    public PluginConfig readPluginXml(InputStream in) {
        // Walks the document with a pull parser. START_DOCUMENT is the first event, so pconf
        // exists before any tag is handled. Unrecognised top-level tags are skipped. A parse error
        // such as a non-numeric patch_ver is caught, and the partly filled pconf is returned
        // rather than null.
        PluginConfig pconf = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xmlParser = factory.newPullParser();
            xmlParser.setInput(in, "utf-8");
            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {

                switch (evtType) {
                    case XmlPullParser.START_DOCUMENT: {
                        pconf = new PluginConfig();
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        String tag = xmlParser.getName();
                        if (tag.equalsIgnoreCase("patch_ver")) {
                            pconf.versionCode = Integer.parseInt(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase("patch_ver_name")) {
                            pconf.versionName = xmlParser.nextText();
                        } else if (tag.equalsIgnoreCase("patch_name")) {
                            pconf.name = xmlParser.nextText();
                        } else if (tag.equalsIgnoreCase("type")) {
                            pconf.type = Integer.parseInt(xmlParser.nextText());
                        } else if (tag.equalsIgnoreCase("host_info")) {
                            // read 'host_info'
                            List<PluginDepend> dependList = new ArrayList<>();
                            // Each child of host_info must be a <host> element, and require throws
                            // otherwise. nextTag skips whitespace and ends the loop at
                            // </host_info>.
                            while (xmlParser.nextTag() != XmlPullParser.END_TAG) {
                                PluginDepend depend = new PluginDepend();

                                xmlParser.require(XmlPullParser.START_TAG, null, "host");
                                // nextText reads the child's text and leaves the parser on its end
                                // tag. The following require confirms this before nextTag moves on
                                // to the next sibling.
                                while (xmlParser.nextTag() != XmlPullParser.END_TAG) {
                                    tag = xmlParser.getName();
                                    String value = xmlParser.nextText();

                                    if ("name".equalsIgnoreCase(tag)) {
                                        depend.name = value;
                                    } else if ("min_ver".equalsIgnoreCase(tag)) {
                                        depend.hostMinVersion = Integer.parseInt(value);
                                    } else if ("max_ver".equalsIgnoreCase(tag)) {
                                        depend.hostMaxVersion = Integer.parseInt(value);
                                    }
                                    xmlParser.require(XmlPullParser.END_TAG, null, tag);
                                }
                                xmlParser.require(XmlPullParser.END_TAG, null, "host");
                                // add 'host'
                                dependList.add(depend);
                            }
                            pconf.pluginDependList = dependList;

                            // Only the first host element sets the range that checkAppVersionValid
                            // uses. For example,
                            // <host><min_ver>100</min_ver><max_ver>200</max_ver></host> gives 100
                            // to 200, and any later hosts are kept only in the list.
                            if (pconf.pluginDependList.size() > 0) {
                                pconf.hostMinVersion = pconf.pluginDependList.get(0).hostMinVersion;
                                pconf.hostMaxVersion = pconf.pluginDependList.get(0).hostMaxVersion;
                            }
                        } else if (tag.equalsIgnoreCase("files")) {
                            // read 'files'
                            while (xmlParser.nextTag() != XmlPullParser.END_TAG) {
                                // read 'file'
                                xmlParser.require(XmlPullParser.START_TAG, null, "file");

                                // The list is created on first use, so a config without a files
                                // element leaves pluginFiles as it was.
                                if (pconf.pluginFiles == null) {
                                    pconf.pluginFiles = new ArrayList<>();
                                }
                                PluginFile file = new PluginFile();

                                while (xmlParser.nextTag() != XmlPullParser.END_TAG) {
                                    tag = xmlParser.getName();
                                    String value = xmlParser.nextText();

                                    if ("file_name".equalsIgnoreCase(tag)) {
                                        file.fileName = value;
                                    } else if ("file_md5".equalsIgnoreCase(tag)) {
                                        file.fileMD5 = value;
                                    }
                                    xmlParser.require(XmlPullParser.END_TAG, null, tag);
                                }
                                pconf.pluginFiles.add(file);
                                xmlParser.require(XmlPullParser.END_TAG, null, "file");
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        break;
                    }
                }
                evtType = xmlParser.next();
            }
        } catch (Exception e) {
            MyLog.error(TAG, "readPluginXml error:" + e.getMessage());
        }
        return pconf;
    }

    /**
     * Affects only URLs built afterwards by makeUrl. An empty value makes the next request send
     * DEFALUT_GUID.
     */
    public void updateGUID(String guid) {
        mGuid = guid;
    }

}
