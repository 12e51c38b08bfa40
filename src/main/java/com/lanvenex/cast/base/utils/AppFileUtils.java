/*
 * Static file helpers built on commons-io FileUtils, whose inherited methods such as iterateFiles
 * and forceDelete are called through this class. Asset reads go through readAssetInternal, and
 * readAssetText retries them once. Zipping walks files recursively in addToZip, which zipDirectory
 * and zipFiles share. Unzipping reads a ZipInputStream entry by entry into a target folder. Many
 * failures are logged through Logger and swallowed, while bad arguments to the zip and unzip entry
 * points surface as NullPointerException or IOException.
 */
package com.lanvenex.cast.base.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class AppFileUtils extends FileUtils {
    public static String tmpSuffix = ".tmp";
    public static String zipSuffix = ".zip";
    private static Pattern whitespacePattern = Pattern.compile("\\s*|\t|\r|\n");

    /**
     * Never returns null. A null or empty first read is retried once, but only when assetExists
     * confirms the asset opens, and a remaining null becomes the empty string.
     */
    public static String readAssetText(Context context, String path) {
        String result = readAssetInternal(context, path);
        if (TextUtils.isEmpty(result) && assetExists(context, path)) {
            result = readAssetInternal(context, path);//如果读取到空，并且asset文件存在，做一次重试
        }
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * 否存在assets中的文件
     */
    public static boolean assetExists(Context context, String fileName) {
        // Opening the asset is the existence test. The stream is closed at once, and any
        // IOException, such as one for a missing asset, is logged and gives false.
        AssetManager manager = context.getAssets();
        try {
            InputStream in = manager.open(fileName);
            if (in != null) {
                in.close();
            }
            return true;
        } catch (IOException e) {
            Logger.logError("FileUtils", "open asset file " + fileName + "failed with exception:" + e);
            return false;
        }
    }

    public static boolean isFile(String filePath) {
        // False for a null or empty path and for directories; true only for an existing regular
        // file.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    /**
     * 判断文件是否存在
     */
    public static boolean exists(String filePath) {
        // Unlike isFile, this is also true for directories.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        File file = new File(filePath);
        return file.exists();
    }

    private static String readAssetInternal(Context context, String path) {
        // Returns the whole asset as text decoded by IOUtils.toString, or null when context or
        // path is null or reading fails. Try-with-resources closes the stream in every case.
        if (context != null && path != null) {
            try (InputStream is = context.getAssets().open(path)) {
                return IOUtils.toString(is);
            } catch (IOException e) {
                Logger.logError("FileUtils", "failed to read from assets <" + path + "> : " + e.getMessage());
            }
        }
        return null;
    }

    public static void cleanDirectoryBySuffix(String path, String[] suffix) {
        // Recursively deletes files under path whose extension is in suffix. commons-io matches
        // extensions written without the leading dot, and a null array matches every file.
        // Directories are left in place, and delete results are not checked.
        Logger.logInfo("FileUtils", "cleanDirectoryQuietly path=" + path + ", suffix=" + Arrays.toString(suffix));
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            final Iterator<File> iterator = AppFileUtils.iterateFiles(new File(path), suffix, true);
            while (iterator.hasNext()) {
                final File _file = iterator.next();
                if (_file.exists()) {
                    _file.delete();
                }
            }
        } catch (IllegalArgumentException e) {
            Logger.logError("FileUtils", "cleanDirectoryQuietly with suffix failed with exception: " + e.getMessage());
        }
    }

    public static void forceDeleteSafely(String path) {
        // Removes a file or a whole directory tree with forceDelete. An IOException, for example
        // when the path does not exist, is only logged.
        Logger.logInfo("FileUtils", "forceDeleteQuietly path=" + path);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            AppFileUtils.forceDelete(new File(path));
        } catch (IOException e) {
            Logger.logError("FileUtils", "forceDeleteQuietly failed with exception: " + e.getMessage());
        }
    }

    public static boolean zipDirectory(String intputPath, String outputZipFile) throws IOException {
        // Entries are rooted at the input's own name: zipping /a/logs that holds x.txt writes
        // entries logs/ and logs/x.txt. The result is always true; failures either throw here or
        // are logged inside addToZip.
        if (TextUtils.isEmpty(intputPath)) {
            throw new NullPointerException("src file path must not be null");
        }
        if (TextUtils.isEmpty(outputZipFile)) {
            throw new NullPointerException("target file path must not be null");
        }
        File outputFile = new File(outputZipFile);
        File inputFile = new File(intputPath);
        if (!outputFile.exists()) {
            File parent = outputFile.getParentFile();
            if (parent != null) {
                boolean ret = parent.mkdirs();
                // mkdirs returns false when the folder already exists, so an error is raised only
                // if the parent is still not a directory afterwards.
                if (!ret && !parent.isDirectory()) {
                    throw new IOException("Directory '" + parent + "' could not be created");
                }
            }
        }
        // FileOutputStream truncates an existing zip. Closing the ZipOutputStream finishes the
        // archive.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outputFile))) {
            addToZip(inputFile, zos, "");
            zos.flush();
        }
        return true;
    }

    public static void ensureDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        ensureDirectory(file);
    }

    /**
     * Creates dir and any missing parents. The mkdirs result is not checked.
     */
    public static void ensureDirectory(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static boolean zipFiles(String outputZipFile, List<Pair<String, String>> filePaths) throws IOException {
        // Each pair is (source path, entry prefix). The prefix is put before the file name as
        // given, with no separator added, so ("/d/a.log", "logs/") yields entry logs/a.log. A null
        // or empty list returns false without creating the zip, and pairs with an empty source
        // path are skipped.
        if (filePaths == null || filePaths.size() <= 0) {
            return false;
        }
        if (TextUtils.isEmpty(outputZipFile)) {
            throw new NullPointerException("target must not be null");
        }
        File outputFile = new File(outputZipFile);
        if (!outputFile.exists()) {
            File parent = outputFile.getParentFile();
            if (parent != null) {
                boolean ret = parent.mkdirs();
                if (!ret && !parent.isDirectory()) {
                    throw new IOException("Directory '" + parent + "' could not be created");
                }
            }
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outputFile))) {
            for (Pair<String, String> filePathTuple : filePaths) {
                if (!TextUtils.isEmpty(filePathTuple.first)) {
                    File inputFile = new File(filePathTuple.first);
                    addToZip(inputFile, zos, filePathTuple.second);
                }
            }
            zos.flush();
        }
        return true;
    }

    private static void addToZip(File srcFile, ZipOutputStream out, String baseDir) {
        // Writes one entry for srcFile, then recurses into a directory's children with baseDir
        // extended by the directory name and a separator. Sources that do not exist are skipped.
        // Directory entry names end in a separator, which marks them as directories in the zip
        // format. A failed putNextEntry or file read is logged, and the walk continues.
        if (srcFile == null || !srcFile.exists()) {
            return;
        }
        String name;
        if (!TextUtils.isEmpty(baseDir)) {
            name = baseDir + srcFile.getName();
        } else {
            name = srcFile.getName();
        }
        if (srcFile.isDirectory()) {
            name = name + File.separator;
        }
        ZipEntry entry = new ZipEntry(name);
        try {
            out.putNextEntry(entry);
        } catch (IOException e) {
            Logger.logError("FileUtils", "can not put entry to zip output stream: " + e);
        }
        if (srcFile.isDirectory()) {
            File[] files = srcFile.listFiles();
            // listFiles gives null when the directory cannot be listed. Then only the directory's
            // own entry is written.
            if (files == null) {
                return;
            }
            for (File file : files) {
                addToZip(file, out, baseDir + srcFile.getName() + File.separator);
            }
        } else {//zip file
            try (BufferedInputStream origin = new BufferedInputStream(new FileInputStream(srcFile))) {
                int count;
                // File content is copied in 4096-byte chunks into the entry that was just opened.
                byte data[] = new byte[4096];
                while ((count = origin.read(data)) != -1) {
                    out.write(data, 0, count);
                }
            } catch (IOException e) {
                Logger.logError("FileUtils", "zip file " + baseDir + " failed with exception: " + e);
            }
        }
    }

    /**
     * 32 KiB read buffer used by unzipStream.
     */
    private static final int BUFFER_SIZE = 32 * 1024;

    // 解压到文件
    public static void unzipFile(String zipFilePath, String outDirPath) throws IOException {
        // A path that is not an existing regular file is logged and ignored rather than raising an
        // error. The finally block closes the input stream whatever unzipStream does.
        if (!isFile(zipFilePath)) {
            Logger.logInfo("FileUtils", "zip file not exists");
            return;
        }
        FileInputStream zipFileInputStream = null;
        try {
            zipFileInputStream = new FileInputStream(zipFilePath);
            unzipStream(zipFileInputStream, outDirPath);
        } finally {
            AppFileUtils.closeQuietly(zipFileInputStream);
        }
    }

    // 解压流到目录
    public static void unzipStream(InputStream zipStream, String outputFolderPath) throws IOException {
        // Extracts every entry under outputFolderPath; closing the ZipInputStream also closes
        // zipStream. File entries create missing parent folders and overwrite existing files, and
        // directory entries create the folder.
        if (TextUtils.isEmpty(outputFolderPath)) {
            throw new NullPointerException("outputFolderPath must not be null");
        }
        byte[] unzipBuffer = new byte[BUFFER_SIZE];
        try (ZipInputStream zis = new ZipInputStream(zipStream)) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String name = entry.getName();
                // Entries whose name contains ../ are skipped and not extracted.
                if (name.contains("../")) {
                    continue;
                }
                if (!entry.isDirectory()) {
                    File unzipFile = new File(outputFolderPath, entry.getName());
                    File parentFile = unzipFile.getParentFile();
                    parentFile.mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(unzipFile, false)) {
                        int count;
                        // One buffer serves all entries. zis.read returns -1 at the end of the
                        // current entry, not at the end of the archive.
                        while ((count = zis.read(unzipBuffer)) != -1) {
                            fos.write(unzipBuffer, 0, count);
                        }
                    }
                } else {
                    File unzipFile = new File(outputFolderPath, entry.getName());
                    unzipFile.mkdirs();
                }
            }
        }
    }

    public static void copyAssetToFile(Context context, String assetPath, String localFilePath) throws IOException {
        // Copies the asset byte for byte to localFilePath, creating the file and its parent
        // folders when missing and overwriting any existing content. Empty arguments make this a
        // no-op, and a missing asset throws IOException from open.
        if (TextUtils.isEmpty(assetPath) || TextUtils.isEmpty(localFilePath)) {
            return;
        }

        File localFile = new File(localFilePath);
        if (!localFile.exists()) {
            localFile.getParentFile().mkdirs();
            localFile.createNewFile();
        }

        try (InputStream in = context.getAssets().open(assetPath)) {
            try (FileOutputStream out = new FileOutputStream(localFile)) {
                int cnt;
                byte[] buffer = new byte[1024];
                while ((cnt = in.read(buffer)) > 0) {
                    out.write(buffer, 0, cnt);
                }
            }
        }
    }

    // 检测空间
    public static boolean hasEnoughSpace(String dirPath, long length) {
        // Creates dirPath when absent and returns false if that fails. Free space must be strictly
        // greater than length: 4096-byte blocks with 1000 available give 4,096,000, so a length of
        // 4,096,000 returns false.
        File path = new File(dirPath);
        if (!path.exists()) {
            if (!path.mkdirs()) {
                return false;
            }
        }
        StatFs statFs = new StatFs(dirPath);
        //获取block的SIZE
        long blocSize = statFs.getBlockSize();
        //获取可用BLOCK数量
        long totalBlocks = statFs.getAvailableBlocks();
        //可使用的空间大小
        long availaBlock = blocSize * totalBlocks;

        return availaBlock > length;
    }

    // 关闭
    public static void closeQuietly(Closeable closeable) {
        // Null is ignored, and any exception from close is swallowed, so this never throws.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // 忽略
        }
    }
}
