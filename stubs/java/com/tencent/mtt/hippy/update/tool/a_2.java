package com.tencent.mtt.hippy.update.tool;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the Hippy fork's package diff patcher (shipped under the shortened name a_2.a),
 * not the real library. It rebuilds a new package from the old one and a patch, bsdiff-style:
 * the patch is a GZIP stream of the magic "HPATCH01", the new size (long), then control blocks
 * (int diffLength, int extraLength, long oldSeek) each followed by diffLength bytes added to the
 * old bytes at the old position and extraLength bytes taken as they are; after a block the old
 * position moves by diffLength + oldSeek. All numbers are big-endian.
 */
public class a_2 {
    private static final String MAGIC = "HPATCH01";

    /**
     * Checks the patch against md5 (hex, ignored when empty), then writes newFile from oldFile and
     * patchFile. False on any mismatch or error, with no new file left behind.
     */
    public static boolean a(String oldFile, String newFile, String patchFile, String md5) {
        File out = new File(newFile);
        try {
            if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(md5Of(new File(patchFile)))) {
                return false;
            }
            byte[] old = Files.readAllBytes(new File(oldFile).toPath());
            File parent = out.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                return false;
            }
            try (DataInputStream patch = new DataInputStream(new BufferedInputStream(
                    new GZIPInputStream(new FileInputStream(patchFile))));
                 OutputStream target = new FileOutputStream(out)) {
                byte[] magic = new byte[MAGIC.length()];
                patch.readFully(magic);
                if (!MAGIC.equals(new String(magic, "US-ASCII"))) {
                    throw new IOException("not a patch file");
                }
                long newSize = patch.readLong();
                long written = 0;
                int oldPos = 0;
                while (written < newSize) {
                    int diffLength = patch.readInt();
                    int extraLength = patch.readInt();
                    long seek = patch.readLong();
                    if (diffLength < 0 || extraLength < 0 || written + diffLength + extraLength > newSize) {
                        throw new IOException("corrupt patch");
                    }
                    byte[] block = new byte[diffLength];
                    patch.readFully(block);
                    for (int i = 0; i < diffLength; i++) {
                        int at = oldPos + i;
                        if (at >= 0 && at < old.length) {
                            block[i] += old[at];
                        }
                    }
                    target.write(block);
                    block = new byte[extraLength];
                    patch.readFully(block);
                    target.write(block);
                    written += diffLength + extraLength;
                    oldPos += diffLength + seek;
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            out.delete();
            return false;
        }
    }

    private static String md5Of(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
