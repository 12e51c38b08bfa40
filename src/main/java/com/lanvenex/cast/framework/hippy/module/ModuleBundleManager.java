/*
 * Keeps a registry of Hippy JS bundle modules and builds the on-device paths for them under the
 * app files directory at hippy/bundle/<module>/<version>/. initialize first builds the registry.
 * It merges four sources: the list persisted under "module_infos", the assets index, the
 * ModuleListConfig names and the version directories found on disk. Modules whose files are
 * missing are restored from assets, and the merged list is saved. It then submits one update
 * request for every module name, with updateSource as the receiver. Update results come back
 * through updateModuleInfo, which changes the in-memory entry and the persisted list. The getters
 * return empty results until initialize has run.
 */
package com.lanvenex.cast.framework.hippy.module;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.AppFileUtils;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.base.utils.pipeline.datasource.DataSourceSubscriber;
import com.lanvenex.cast.framework.hippy.update.ModuleListRequest;
import com.lanvenex.cast.framework.hippy.update.ModuleLoader;
import com.lanvenex.cast.framework.hippy.update.ModuleUpdateInfo;
import com.lanvenex.cast.framework.hippy.HippyStorageAdapter;
import com.lanvenex.cast.framework.hippy.HippyStorage;
import com.lanvenex.cast.framework.hippy.engine.EngineRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理预置包和下载包的管理类。所谓预置包就指把一些bundle文件放到assets中去，可以直接放bundle文件，也可以放一个文件夹的zip压缩包。
 * 本地缺失的模块文件会在初始化时从assets中恢复。
 * {@link #getMainModule} ---获取主模块的信息
 * {@link ModuleInfo#getModuleName} ---获取模块的名字
 * {@link ModuleInfo#getVersion} ---获取模块的版本
 */
public class ModuleBundleManager {

    private static final String TAG = "Hippy_ModuleBundleManager";
    /**
     * Keyed by module name. It is filled by initModuleInfo and updateModuleInfo, read by
     * getModuleInfo and loadModules, and saved whole at the end of initModuleInfo.
     */
    private final ConcurrentHashMap<String, ModuleInfo> moduleMap = new ConcurrentHashMap<>();
    /**
     * Set only while the assets index is parsed. It is then re-pointed to the matching moduleMap
     * entry, so later version changes made through the map show in the main-module getters.
     */
    private ModuleInfo mainModule; // 主模块
    /**
     * Chosen in initModuleInfo and null before it runs. Until then, updateModuleInfo changes only
     * the in-memory map.
     */
    private HippyStorage store;
    /**
     * Passed to ModuleLoader with each update request from loadModules. It is built with this
     * manager.
     */
    private DataSourceSubscriber<ModuleUpdateInfo> updateSource = new ModuleUpdateListener(this);

    /**
     * Asset name of a JSON array index. Each object in it describes one preset module.
     */
    public static final String HIPPY_MODULE_INDEX = "hippy_modules.index";

    /**
     * volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile ModuleBundleManager instance;

    private ModuleBundleManager() {
    }

    /**
     * The first unlocked check avoids locking once the instance exists. The second check, inside
     * the lock, stops two threads that both saw null from creating two instances.
     */
    public static ModuleBundleManager getInstance() {
        if (instance == null) {
            synchronized (ModuleBundleManager.class) {
                if (instance == null) {
                    instance = new ModuleBundleManager();
                }
            }
        }
        return instance;
    }

    /**
     * Ends with a slash so callers can append "bundle", "zip" or "tmp" directly.
     */
    private static String getHippyRootDir(Context context) {
        // data/data/包名/files/hippy
        return context.getFilesDir().getAbsolutePath() + "/hippy/";
    }

    /**
     * 获取bundle包根路径
     *
     * @param context Context
     * @return 根路径
     */
    public static String getBundleRootDir(Context context) {
        // A null context gives an empty path instead of an exception. Every path helper below
        // inherits this.
        if (context == null) {
            return "";
        }
        return getHippyRootDir(context) + "bundle" + File.separator;
    }

    /**
     * 获取某个模块的根路径
     *
     * @param context 上下文context
     * @param module  模块名
     * @return 模块根目录
     */
    public static String getModuleDir(Context context, String module) {
        if (context == null || module == null) {
            return "";
        }
        return getBundleRootDir(context) + module + File.separator;
    }

    /**
     * 获取某个模块的某个版本号的根目录，带上版本号
     *
     * @param context 上下文
     * @param module  模块名称
     * @param version 这个模块的版本号
     * @return 模块版本目录
     */
    public static String getModuleVersionDir(Context context, String module, int version) {
        // Negative versions are rejected. For module "home" and version 3 the result is
        // <filesDir>/hippy/bundle/home/3/.
        if (context == null || module == null || version < 0) {
            return "";
        }
        return getModuleDir(context, module) + version + File.separator;
    }

    /**
     * 获取某个模块指定版本号的index.android.jsbundle文件路径
     *
     * @param context 上下文
     * @param module  模块名
     * @param version 版本号
     * @return 文件路径
     */
    public static String getBundleFilePath(Context context, String module, int version) {
        // Same guards as the version directory. For "home" and 3 this gives
        // .../bundle/home/3/index.android.jsbundle, the file parseLocalModules requires.
        if (context == null || module == null || version < 0) {
            return "";
        }
        return getModuleVersionDir(context, module, version) + "index.android.jsbundle";
    }

    /**
     * 获取某个模块指定版本号的config.json文件路径
     *
     * @param context 上下文
     * @param module  模块名
     * @param version 版本号
     * @return config.json 路径
     */
    public static String getConfigFilePath(Context context, String module, int version) {
        // The config.json beside the bundle. parseLocalModules reads its "module" and "version"
        // keys to validate the directory.
        if (context == null || module == null || version < 0) {
            return "";
        }
        return getModuleVersionDir(context, module, version) + "config.json";
    }

    /**
     * 获取某个模块指定版本号的zip文件路径
     *
     * @param context 上下文
     * @param module  模块名
     * @param version 版本号
     * @return zip 路径
     */
    public static String getZipFilePath(Context context, String module, int version) {
        if (context == null || module == null || version < 0) {
            return "";
        }
        // The zip sits outside the bundle tree, at hippy/zip/<module>_<version> plus zipSuffix.
        // For "home" and 3 the name is home_3 plus that suffix.
        String fileName = module + "_" + version;
        return getHippyRootDir(context) + "zip" + File.separator + fileName + AppFileUtils.zipSuffix;
    }


    /**
     * 获取某个模块名和版本号的临时文件夹
     *
     * @param context 上下文
     * @param module  模块名
     * @param version 版本号
     * @return 临时目录的路径
     */
    public static String getTmpDirPath(Context context, String module, int version) {
        // Unlike the other helpers, this one does not reject a negative version.
        if (context == null || module == null) {
            return "";
        }
        // The name is the int sum of the name's hash code and the version, written in decimal. The
        // sum wraps on int overflow, so the name can start with a minus sign.
        String tempFileName = String.valueOf(module.hashCode() + version);
        return getHippyRootDir(context) + "tmp" + File.separator + tempFileName + AppFileUtils.tmpSuffix;
    }

    /**
     * Reads the assets index into a map of name to ModuleInfo. The main module is recorded as a
     * side effect. Missing, empty or malformed index text gives an empty map.
     */
    private Map<String, ModuleInfo> parseAssetsModuleInfos(Context context) {
        String indexText = AppFileUtils.readAssetText(context, HIPPY_MODULE_INDEX);
        if (TextUtils.isEmpty(indexText)) {
            return Collections.emptyMap();
        }

        Map<String, ModuleInfo> modulesFromAssets = Collections.emptyMap();
        try {
            JSONArray array = new JSONArray(indexText);
            int len = array.length();
            // An empty array keeps the immutable empty map.
            if (len > 0) {
                modulesFromAssets = new HashMap<>(len);
                for (int i = 0; i < len; i++) {
                    JSONObject json = array.optJSONObject(i);
                    // Array items that are not JSON objects are skipped instead of failing the
                    // whole index.
                    if (json == null) {
                        continue;
                    }
                    ModuleInfo info = new ModuleInfo();
                    // optString yields an empty string when "moduleName" is absent, so such an
                    // entry is stored under an empty key.
                    info.moduleName = json.optString("moduleName");
                    info.version = json.optInt("version", 0);
                    info.isPlugin = json.optBoolean("isPlugin", false);
                    info.waitRefresh = json.optBoolean("waitRefresh", false);
                    // Points at the version directory in internal storage, not at the asset.
                    // restoreModule later fills that path from assets.
                    info.bundlePath = getBundleFilePath(context, info.moduleName, info.version);

                    if (json.optBoolean("isMain", false)) {
                        // mainModule is taken only from assets. If several entries are marked
                        // isMain, the last one in the index wins. Without any such entry, the
                        // main-module getters return 0, "" or null.
                        mainModule = info;
                    }

                    PLog.info(TAG, "### parseAssetsModuleInfos: " + info);
                    // With duplicate names, the later entry replaces the earlier one.
                    modulesFromAssets.put(info.moduleName, info);
                }
            }
        } catch (JSONException e) {
            // Only the JSONArray constructor can throw here, because the opt* reads do not, so a
            // failure leaves mainModule untouched.
            e.printStackTrace();
            return Collections.emptyMap();
        }

        return modulesFromAssets;
    }

    /**
     * 解析本地文件夹中的bundle包的信息，此过程会删除老版本bundle
     */
    private Map<String, ModuleInfo> parseLocalModules(Context context) {
        // Keeps at most one valid version directory per module and deletes the rest from disk. It
        // returns the survivors as name to ModuleInfo.
        String bundlePath = getBundleRootDir(context);
        PLog.info(TAG, "start parse local bundle from bundle path:" + bundlePath);

        if (!TextUtils.isEmpty(bundlePath)) {
            File bundleRootDir = new File(bundlePath);
            if (bundleRootDir.exists() && bundleRootDir.isDirectory()) {
                // Only subdirectories of the bundle root count as modules. Stray files there are
                // not examined.
                File[] moduleNameDirs = bundleRootDir.listFiles(File::isDirectory);
                if (moduleNameDirs != null) {
                    final Map<String, ModuleInfo> localModules = new HashMap<>(moduleNameDirs.length);
                    for (File moduleNameDir : moduleNameDirs) {
                        String moduleName = moduleNameDir.getName();
                        // listFiles gives no order, so the loop cannot assume versions arrive
                        // sorted. Version directories 2, "abc" and 5 end with only 5 kept,
                        // whichever comes first.
                        File[] verDirs = moduleNameDir.listFiles();
                        PLog.info(TAG, "### parse local module : " + moduleName);
                        // resultVer -1 means no valid version yet. maxVerIndex is the index in
                        // verDirs of the directory currently kept.
                        int resultVer = -1;
                        if (verDirs != null) {
                            int maxVerIndex = -1;
                            for (int i = 0; i < verDirs.length; i++) {
                                File verDir = verDirs[i];
                                if (!verDir.isDirectory()) {
                                    PLog.warn(TAG, "###### clear trash file: " + verDir.getPath());
                                    FileUtils.deleteQuietly(verDir);
                                    continue;
                                }
                                int dirVer;
                                try {
                                    // The directory name must parse as an integer. "12" passes,
                                    // while "12a" makes the directory be deleted.
                                    dirVer = Integer.valueOf(verDir.getName());
                                } catch (NumberFormatException e) {
                                    PLog.warn(TAG, "###### clear invalid dir: " + verDir.getPath());
                                    FileUtils.deleteQuietly(verDir);
                                    continue;
                                }
                                File bundleFile = new File(verDir, "index.android.jsbundle");
                                File configFile = new File(verDir, "config.json");
                                // A version directory is usable only when both files are present.
                                if (!bundleFile.exists() || !configFile.exists()) {
                                    // 文件不全，直接删除
                                    PLog.warn(TAG, "###### bundleFile or config file is missing, clear dir: " + verDir.getPath());
                                    FileUtils.deleteQuietly(verDir);
                                    continue;
                                }
                                // 校验配置文件的正确性
                                int configVer = readVersionFromConfig(configFile);
                                String configModuleName = readModuleNameFromConfig(configFile);
                                // readModuleNameFromConfig returns "" on any read or parse
                                // failure, which differs from any directory name, so the directory
                                // is deleted.
                                if (!TextUtils.equals(configModuleName, moduleName)) {
                                    PLog.warn(TAG, "###### configModule is " + configModuleName + ", not the same as " + moduleName + ", clear dir: " + verDir.getPath());
                                    FileUtils.deleteQuietly(verDir);
                                    continue;
                                }

                                PLog.info(TAG, "###### module configVer = " + configVer + ", dirVer = " + dirVer);
                                
                                // The version in config.json decides. A directory named 4 whose
                                // config says 6 is renamed to 6 and treated as version 6.
                                if (configVer != dirVer) { // 文件夹版本没有跟配置文件版本同步，以配置文件为准
                                    PLog.warn(TAG, "###### rename verDir to " + configVer);
                                    File renameDir = new File(verDir.getParentFile(), "" + configVer);
                                    verDir.renameTo(renameDir);
                                    verDir = renameDir;
                                } else {
                                    configVer = dirVer;
                                }

                                // readVersionFromConfig gives -1 for an unreadable config. Such a
                                // directory is first renamed to "-1" by the branch above, then
                                // deleted here.
                                if (configVer < 0) {
                                    // 版本非法了，直接删了
                                    PLog.warn(TAG, "###### version invalid, clear dir " + verDir.getPath());
                                    FileUtils.deleteQuietly(verDir);
                                    continue;
                                }

                                // Only strictly lower versions are dropped here. An equal version
                                // goes on and replaces the previously kept directory.
                                if (configVer < resultVer) {
                                    // 这个不是最新版本的，删除
                                    PLog.warn(TAG, "###### delete old version:" + verDir.getPath());
                                    FileUtils.deleteQuietly(verDir);
                                    continue;
                                }

                                // Reaching this point means the current version is at least
                                // resultVer, so the previously kept directory is deleted and this
                                // one is kept.
                                if (maxVerIndex >= 0) {
                                    // 更新版本的只能有一个，所以直接删了旧版本，留下最新版本
                                    PLog.warn(TAG, "###### delete old max version:" + verDirs[maxVerIndex].getPath());
                                    FileUtils.deleteQuietly(verDirs[maxVerIndex]);
                                }

                                maxVerIndex = i;
                                resultVer = configVer;
                            }
                        }
                        // 如果查找到了可用的版本，就记录下来
                        if (resultVer >= 0) {
                            ModuleInfo info = new ModuleInfo();
                            info.moduleName = moduleName;
                            info.version = resultVer;
                            // Modules found only on disk are marked as neither plugin nor waiting
                            // for refresh.
                            info.isPlugin = false;
                            info.waitRefresh = false;
                            info.bundlePath = getBundleFilePath(context, info.moduleName, info.version);

                            PLog.info(TAG, "### find local module: " + info);
                            localModules.put(moduleName, info);
                        } else {
                            PLog.warn(TAG, "### can not found bundle for: " + moduleName);
                        }
                    }
                    return localModules;
                } else {
                    PLog.info(TAG, "local bundle path is empty");
                }
            }
        }
        // Reached when the bundle root is missing, is not a directory or cannot be listed.
        return Collections.emptyMap();
    }

    private void initModuleInfo(Context context, ModuleListConfig moduleListConfig) {
        PLog.info(TAG, "start to initialize module info...");
        long start = System.currentTimeMillis();
        // A storage adapter from the engine config takes priority over the default
        // HippyStorageAdapter.
        if (EngineRegistry.getConfig() != null) {
            store = EngineRegistry.getConfig().getStorageAdapter();
        }
        if (store == null) {
            store = new HippyStorageAdapter(context);
        }

        // When PackageUtils reports a first start, the downloaded bundles and the persisted list
        // are wiped. The disk scan further down is skipped, so assets and the config list decide
        // the start state.
        boolean isFirstStart = PackageUtils.isFirstStart(context);
        if (isFirstStart) {
            PLog.warn(TAG, "current version first start, clear cached bundles");
            clearCachedModules(context);
        }

        // Cleared so that calling initialize again rebuilds the map from scratch instead of mixing
        // in older entries.
        moduleMap.clear();

        // 加载已存储的模块信息
        List<ModuleInfo> savedModules = store.loadList("module_infos", ModuleInfo.class);
        for (ModuleInfo info : savedModules) {
            PLog.info(TAG, "### local module: " + info);
            moduleMap.put(info.moduleName, info);
        }

        // 解析assets中的模块信息
        Map<String, ModuleInfo> assetsModuleInfos = parseAssetsModuleInfos(context);

        // 合并assets中和local中的模块
        if (!assetsModuleInfos.isEmpty()) {
            // An assets entry is added when unknown. Otherwise it replaces only the version and
            // path, and only when higher. For example, stored "home" at 2 and assets at 4 become
            // 4, and the stored isPlugin and waitRefresh are kept.
            for (Map.Entry<String, ModuleInfo> entry : assetsModuleInfos.entrySet()) {
                ModuleInfo stored = moduleMap.get(entry.getKey());
                if (stored == null) {
                    PLog.info(TAG, "### add assets module :" + entry.getValue());
                    moduleMap.put(entry.getKey(), entry.getValue());
                } else {
                    // 以版本号比较为准
                    if (entry.getValue().version > stored.version) {
                        PLog.info(TAG, "### upgrade module " + stored + " to version " + entry.getValue().version + " by assets!");
                        stored.version = entry.getValue().version;
                        stored.bundlePath = entry.getValue().bundlePath;
                    }
                }
            }
            // 主模块指向map中的实际条目
            if (mainModule != null) {
                ModuleInfo mergedMain = moduleMap.get(mainModule.moduleName);
                if (mergedMain != null) {
                    mainModule = mergedMain;
                }
            }
        }

        // 加入配置文件指定的模块信息，如果列表中没有的话
        if (moduleListConfig != null && moduleListConfig.moduleList != null) {
            for (ModuleListConfig.Module module : moduleListConfig.moduleList) {
                if (!moduleMap.containsKey(module.module)) {
                    ModuleInfo info = new ModuleInfo();
                    PLog.info(TAG, "### add config module :" + module.module);
                    info.moduleName = module.module;
                    info.version = 0;
                    info.isPlugin = false;
                    info.waitRefresh = false;
                    info.bundlePath = getBundleFilePath(context, info.moduleName, info.version);
                    moduleMap.put(module.module, info);
                }
            }
        }

        Map<String, ModuleInfo> parsedModuleInfos = new HashMap<>();
        // On first start the bundle root was just deleted, so an empty map stands in for the disk
        // scan.
        if (!isFirstStart) {
            // 解析保存在本地的模块信息
            parsedModuleInfos = parseLocalModules(context);
        }

        // Compares each entry with the version found on disk. Registry 4 and disk 6 adopt 6. Disk
        // 3 or no directory restores version 4 from assets. Equal versions need nothing.
        for (Map.Entry<String, ModuleInfo> entry : moduleMap.entrySet()) {
            ModuleInfo module = entry.getValue();
            PLog.info(TAG, "### handle module:" + module);
            ModuleInfo parsed = parsedModuleInfos.get(module.moduleName);
            // 如果版本号比存储的版本号还高，说明更新过文件夹，这里做个同步
            if (parsed != null && parsed.version > module.version) {
                PLog.info(TAG, "### stored module verison has not update to:" + module.version);
                module.version = parsed.version;
                module.bundlePath = parsed.bundlePath;
            } else if (parsed == null || parsed.version < module.version) {
                PLog.info(TAG, "### stored module's file is missing, try to restore from assets");
                restoreModule(context, module);
            } else {
                PLog.info(TAG, "### no upgrade for " + module.moduleName);
            }
        }

        // Version directories on disk that no other source knows are kept as well.
        for (Map.Entry<String, ModuleInfo> entry : parsedModuleInfos.entrySet()) {
            if (!moduleMap.containsKey(entry.getKey())) {
                PLog.info(TAG, "### append local module info:" + entry.getValue());
                moduleMap.put(entry.getKey(), entry.getValue());
            }
        }

        // 将最新的module info保存在本地
        store.saveList("module_infos", new ArrayList<>(moduleMap.values()));
        PLog.info(TAG, "initialize module info finished, time cost:" + (System.currentTimeMillis() - start));
    }

    // 清除本地已经下载的模块
    private void clearCachedModules(Context context) {
        // The bundle root is empty only for a null context, and then nothing is deleted.
        String bundlePath = getBundleRootDir(context);
        PLog.info(TAG, "clearCachedModule:" + bundlePath);
        if (!TextUtils.isEmpty(bundlePath)) {
            AppFileUtils.forceDeleteSafely(bundlePath);
        }
        // Writes an empty list under the key that initModuleInfo loads right after.
        if (store != null) {
            store.saveList("module_infos", new ArrayList<>());
        }
    }

    /**
     * The order matters: loadModules sends the names collected by initModuleInfo.
     */
    public void initialize(Context context, ModuleListConfig moduleListConfig) {
        initModuleInfo(context, moduleListConfig);
        loadModules(context);
    }

    private void loadModules(Context context) {
        // Copies the key set, so the request holds a fixed list of names even if the map changes
        // later.
        List<String> moduleNames = new ArrayList<>(moduleMap.keySet());
        ModuleListRequest request = new ModuleListRequest(moduleNames);
        // Results are delivered to updateSource, not returned here.
        ModuleLoader.getInstance().submitUpdateRequest(context, request, updateSource);
    }

    private void restoreModule(Context context, ModuleInfo moduleInfo) {
        if (moduleInfo == null) {
            PLog.warn(TAG, "nothing to copy!");
            return;
        }
        // A plain <name>.jsbundle asset is tried first and copied straight to bundlePath.
        // Otherwise a <name> zip asset is unpacked into the version directory.
        final String bundleAssetsName = moduleInfo.moduleName + ".jsbundle";
        if (AppFileUtils.assetExists(context, bundleAssetsName)) {
            PLog.info(TAG, "try copyAssetsBundle " + bundleAssetsName + " from assets to " + moduleInfo.bundlePath);
            try {
                AppFileUtils.copyAssetToFile(context, bundleAssetsName, moduleInfo.bundlePath);
            } catch (IOException e) {
                // Removes a partly copied bundle so no truncated file is left behind.
                AppFileUtils.forceDeleteSafely(moduleInfo.bundlePath);
            }
        } else {
            String bundleZipAssetsName = moduleInfo.moduleName + AppFileUtils.zipSuffix;
            // Despite the name, this is the final version directory, not the temporary path from
            // getTmpDirPath.
            String bundleTmpPath = getModuleVersionDir(context, moduleInfo.moduleName, moduleInfo.version);
            PLog.info(TAG, "try unzip bundle content " + bundleZipAssetsName + " from assets to " + bundleTmpPath);
            // With neither asset present, nothing is written, and the config step below is skipped
            // because no bundle file exists.
            if (AppFileUtils.assetExists(context, bundleZipAssetsName)) {
                AssetManager assetManager = context.getAssets();
                try (InputStream inputStream = assetManager.open(bundleZipAssetsName)) {
                    //解压缩文件
                    AppFileUtils.unzipStream(inputStream, bundleTmpPath);
                } catch (IOException e) {
                    PLog.error(TAG, "unZipFile failed:" + e);
                    AppFileUtils.forceDeleteSafely(bundleTmpPath);
                }
            }
        }

        // 创建应该有的config文件
        String configPath = getConfigFilePath(context, moduleInfo.getModuleName(), moduleInfo.getVersion());
        if (AppFileUtils.isFile(moduleInfo.bundlePath) && !AppFileUtils.isFile(configPath)) {
            JSONObject configJSON = new JSONObject();
            try {
                configJSON.put("packType", "hippy");
                configJSON.put("module", moduleInfo.getModuleName());
                // Stored as a string, which readVersionFromConfig parses back with
                // Integer.valueOf.
                configJSON.put("version", String.valueOf(moduleInfo.getVersion()));
                configJSON.put("versionname", "0");

                PLog.info(TAG, "start create config file:" + configPath);
                File configFile = new File(configPath);
                // The bundle file already sits in this directory, so createNewFile has an existing
                // parent.
                if (!configFile.exists() && configFile.createNewFile()) {
                    PLog.info(TAG, "mkdirs for config file " + configPath);
                }
                FileUtils.writeStringToFile(configFile, configJSON.toString());
            } catch (IOException | JSONException e) {
                PLog.info(TAG, "can not create config.json for module " + moduleInfo.getModuleName());
            }
        } else {
            PLog.info(TAG, "config file already found at: " + configPath);
        }
    }

    /**
     * Returns "" when the file cannot be read, is empty, is not a JSON object or has no "module"
     * key.
     */
    private String readModuleNameFromConfig(File configFile) {
        String module = "";
        String jsonContent = "";
        try {
            jsonContent = FileUtils.readFileToString(configFile, "UTF-8");
        } catch (IOException e) {
            PLog.error(TAG, "readModuleFromConfigFile failed with exception: " + e);
        }
        if (!TextUtils.isEmpty(jsonContent)) {
            try {
                JSONObject configJsonObj = new JSONObject(jsonContent);
                module = configJsonObj.optString("module");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return module;
    }

    /**
     * Returns -1 on any failure. {"version":"7"} gives 7, a missing key gives -1, and "x" throws
     * NumberFormatException, which is caught, so -1 is returned.
     */
    private int readVersionFromConfig(File configFile) {
        int configVer = -1;
        String jsonContent = "";
        try {
            jsonContent = FileUtils.readFileToString(configFile, "UTF-8");
        } catch (IOException e) {
            PLog.error(TAG, "readVersionFromConfigFile failed with exception: " + e);
        }
        if (!TextUtils.isEmpty(jsonContent)) {
            try {
                JSONObject configJsonObj = new JSONObject(jsonContent);
                String version = configJsonObj.optString("version");
                if (!TextUtils.isEmpty(version)) {
                    configVer = Integer.valueOf(version);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return configVer;
    }

    /**
     * 获取主模块的版本
     *
     * @return 主模块的版本，没有主模块时为0
     */
    public int getMainModuleVersion() {
        // Returns 0 when no main module is set, for example before initialize or when the assets
        // index marks none.
        return mainModule != null ? mainModule.version : 0;
    }

    /**
     * 获取主模块的名字
     *
     * @return 主模块的名字
     */
    public String getMainModuleName() {
        return mainModule != null ? mainModule.moduleName : "";
    }

    /**
     * 获取主模块信息
     *
     * @return 主模块
     */
    public ModuleInfo getMainModule() {
        return mainModule;
    }

    /**
     * 获取某个指定模块的信息
     *
     * @param moduleName 模块名
     * @return 指定模块的信息
     */
    public ModuleInfo getModuleInfo(String moduleName) {
        // null and "" both return null without looking up the map.
        if (TextUtils.isEmpty(moduleName)) {
            return null;
        }
        return moduleMap.get(moduleName);
    }

    /**
     * 更新模块信息
     *
     * @param updateInfo 变更过的模块信息
     */
    public void updateModuleInfo(ModuleUpdateInfo updateInfo) {
        // Called with update results. It sets the module's version and path in memory and mirrors
        // the entry into the persisted list.
        if (updateInfo == null) {
            return;
        }
        PLog.info(TAG, "updateModuleInfo:" + updateInfo);
        final String moduleName = updateInfo.getModuleName();
        ModuleInfo target = moduleMap.get(moduleName);
        // A module not yet in the registry is created and marked as a plugin waiting for refresh.
        if (target == null) {
            target = new ModuleInfo();
            target.moduleName = moduleName;
            target.isPlugin = true;
            target.waitRefresh = true;
            moduleMap.put(moduleName, target);
        }
        target.version = updateInfo.getLatestVersion();
        // The path is built with the global AppContext because no context is passed in. Version 5
        // of "home" points to .../bundle/home/5/index.android.jsbundle.
        target.bundlePath = getBundleFilePath(AppContext.getContext(), target.getModuleName(), target.getVersion());

        // Before initialize there is no store, so the change lives only in memory.
        if (store != null) {
            List<ModuleInfo> values = store.loadList("module_infos", ModuleInfo.class);
            int index = 0;
            // Linear search by name through the persisted list. It ends at values.size() when the
            // name is absent.
            while (index < values.size() && !values.get(index).getModuleName().equals(moduleName)) {
                index++;
            }
            // Appends the entry when the name was not found and otherwise replaces it in place, so
            // each name appears once.
            if (index >= values.size()) {
                values.add(target);
            } else {
                values.set(index, target);
            }
            store.saveList("module_infos", values);
        }
    }
}
