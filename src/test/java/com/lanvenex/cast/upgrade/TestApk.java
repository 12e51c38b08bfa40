/*
 * Builds a signed APK for the upgrade tests and lets the Android classes under Robolectric read
 * it. build writes a manifest with the requested version and packages it with aapt. signV2 then
 * digests the unsigned zip in 1 MiB chunks, signs that digest with the keystore's "stub" key, and
 * splices a signing block in front of the central directory. certificate() and the signer read the
 * same PKCS12 store, named by the stub.keystore system property, so an installed app given that
 * certificate carries the APK's signer. The two shadows replace the platform's memory-mapped reads
 * of the APK during the signature check.
 */
package com.lanvenex.cast.upgrade;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;

/**
 * A small real APK of the app for the upgrade tests: a manifest compiled by aapt (as the build
 * does) and an APK Signature Scheme v2 signature made with the stand-ins' key (stub.keystore), so
 * that the platform's own parser and signature check read it as a device would.
 */
final class TestApk {

    private TestApk() {
    }

    /** The certificate the APKs are signed with. */
    static X509Certificate certificate() throws Exception {
        return (X509Certificate) keyStore().getCertificate("stub");
    }

    static File build(File dir, int versionCode, String versionName) throws Exception {
        // Registered first so it is deleted last: deleteOnExit works in reverse order of
        // registration, and the directory can only be removed once the files below are gone.
        dir.deleteOnExit();
        File manifest = new File(dir, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.lanvenex.cast\" android:versionCode=\"" + versionCode + "\""
                + " android:versionName=\"" + versionName + "\"><application /></manifest>")
                .getBytes(StandardCharsets.UTF_8));
        File unsigned = new File(dir, "unsigned-" + versionCode + ".apk");
        // Needs aapt on the PATH and framework-res.apk at this fixed path; -f overwrites an
        // earlier unsigned APK of the same version.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(),
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", unsigned.getPath())
                .redirectErrorStream(true).start();
        // Errors are merged into stdout and read in full before waitFor, so aapt cannot stall on a
        // full pipe while this thread waits; the text goes into the failure message.
        String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (aapt.waitFor() != 0) {
            throw new IOException("aapt failed: " + output);
        }
        File apk = new File(dir, "cast-" + versionCode + ".apk");
        for (File file : new File[]{manifest, unsigned, apk}) {
            file.deleteOnExit();
        }
        // The unsigned file is kept only until exit; the returned APK is the signed copy, e.g.
        // cast-2.apk for version 2.
        Files.write(apk.toPath(), signV2(Files.readAllBytes(unsigned.toPath())));
        return apk;
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        // With the stub.keystore property unset the path is null and the stream cannot be opened,
        // so the property must be set for any test using this class.
        try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            store.load(in, "changeit".toCharArray());
        }
        return store;
    }

    /** Inserts an APK Signing Block with one v2 signer (RSA PKCS#1 v1.5, SHA-256) before the central directory. */
    private static byte[] signV2(byte[] zip) throws Exception {
        // 22 bytes is the smallest end-of-central-directory record, one with no comment; the scan
        // walks back one byte at a time to its signature, so a zip comment is skipped.
        int eocd = zip.length - 22;
        while (le32(zip, eocd) != 0x06054b50) {
            eocd--;
        }
        // The central directory's offset sits at byte 16 of that record.
        int cdOffset = le32(zip, eocd + 16);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        ByteArrayOutputStream chunkDigests = new ByteArrayOutputStream();
        int chunks = 0;
        // The three regions are digested separately, as the v2 scheme requires. The end record is
        // taken before its offset is rewritten; a verifier reads that offset as the signing
        // block's start, which is the same value as cdOffset here.
        int[][] sections = {{0, cdOffset}, {cdOffset, eocd}, {eocd, zip.length}};
        for (int[] section : sections) {
            // Each region is cut into 1 MiB chunks: a 2.5 MiB region gives chunks of 1, 1 and 0.5
            // MiB, and an empty region gives none.
            for (int start = section[0]; start < section[1]; start += 1 << 20) {
                int length = Math.min(1 << 20, section[1] - start);
                // A chunk digest covers a prefix byte, the chunk length and the bytes; digest()
                // also resets sha for the next chunk.
                sha.update((byte) 0xa5);
                sha.update(u32(length));
                sha.update(zip, start, length);
                chunkDigests.write(sha.digest());
                chunks++;
            }
        }
        // The top-level digest covers another prefix byte, the chunk count and all chunk digests
        // in order.
        sha.update((byte) 0x5a);
        sha.update(u32(chunks));
        byte[] contentDigest = sha.digest(chunkDigests.toByteArray());

        KeyStore store = keyStore();
        PrivateKey key = (PrivateKey) store.getKey("stub", "changeit".toCharArray());
        X509Certificate cert = (X509Certificate) store.getCertificate("stub");
        // Signed data is a sequence with one digest (algorithm ID, digest), a sequence with one
        // certificate, and an empty attribute sequence; every level carries its own length prefix.
        byte[] signedData = concat(
                prefixed(prefixed(concat(u32(0x0103), prefixed(contentDigest)))),
                prefixed(prefixed(cert.getEncoded())),
                prefixed(new byte[0]));
        Signature rsa = Signature.getInstance("SHA256withRSA");
        rsa.initSign(key);
        rsa.update(signedData);
        // A signer is the signed data, one signature under the same algorithm ID, and the encoded
        // public key.
        byte[] signer = concat(prefixed(signedData),
                prefixed(prefixed(concat(u32(0x0103), prefixed(rsa.sign())))),
                prefixed(cert.getPublicKey().getEncoded()));
        byte[] value = prefixed(prefixed(signer));
        // The pair length counts the 4-byte ID plus the value.
        byte[] pair = concat(u64(4 + value.length), u32(0x7109871a), value);
        byte[] magic = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);
        // The size field leaves itself out: for a pair of P bytes it is P + 24 (pair, trailing
        // size, 16-byte magic), and the whole block takes P + 32 bytes.
        long blockSize = pair.length + 8 + magic.length;
        byte[] block = concat(u64(blockSize), pair, u64(blockSize), magic);

        byte[] endOfCd = java.util.Arrays.copyOfRange(zip, eocd, zip.length);
        // The copied end record now points past the inserted block, e.g. a directory at 4000 with
        // a 1200-byte block gives 5200.
        ByteBuffer.wrap(endOfCd).order(ByteOrder.LITTLE_ENDIAN).putInt(16, cdOffset + block.length);
        // Order: entries, signing block, central directory, end record; the block has to sit
        // directly before the central directory.
        return concat(java.util.Arrays.copyOfRange(zip, 0, cdOffset), block,
                java.util.Arrays.copyOfRange(zip, cdOffset, eocd), endOfCd);
    }

    private static int le32(byte[] b, int at) {
        return ByteBuffer.wrap(b, at, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static byte[] u32(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private static byte[] u64(long value) {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array();
    }

    /**
     * A 4-byte little-endian length before the data, the framing every nested sequence of the
     * block uses; an empty array becomes four zero bytes.
     */
    private static byte[] prefixed(byte[] data) {
        return concat(u32(data.length), data);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * The platform reads an APK's signed contents through a memory map, which the JVM's module rules
     * deny the Android classes here; the shadows below read the same bytes through a FileChannel.
     */
    @Implements(className = "android.os.incremental.IncrementalManager", isInAndroidSdk = false)
    public static class ShadowIncrementalManager {
        @Implementation
        protected static boolean isIncrementalFileFd(FileDescriptor fd) {
            // Returning false keeps the platform from treating the APK's descriptor as an
            // incremental file.
            return false;
        }
    }

    @Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
    public static class ShadowMemoryMappedFileDataSource {
        /**
         * The descriptor and window given to the constructor; every read is relative to position.
         */
        private FileDescriptor fd;
        private long position;
        private long size;

        @Implementation
        protected void __constructor__(FileDescriptor fd, long position, long size) {
            this.fd = fd;
            this.position = position;
            this.size = size;
        }

        @Implementation
        protected long size() {
            return size;
        }

        @Implementation
        protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester,
                long offset, int length) throws Exception {
            // Reads exactly length bytes at position + offset with positional reads, which leave
            // the descriptor's own offset alone; a short read resumes at buffer.position(), and
            // end of file before the buffer is full throws.
            ByteBuffer buffer = ByteBuffer.allocate(length);
            FileChannel channel = new FileInputStream(fd).getChannel();
            while (buffer.hasRemaining()) {
                if (channel.read(buffer, position + offset + buffer.position()) < 0) {
                    throw new IOException("end of file");
                }
            }
            buffer.flip();
            // DataDigester is not in the SDK, so consume is looked up by name; the flip makes the
            // buffer start at its first byte.
            Method consume = Class.forName("android.util.apk.DataDigester").getMethod("consume", ByteBuffer.class);
            consume.setAccessible(true);
            consume.invoke(digester, buffer);
        }
    }
}
