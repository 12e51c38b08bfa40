/*
 * Builds and reads the tickets of a key-exchange scheme. The client draws a random key with
 * secureRandString and sends guidBigTicket, which carries guid, random and sysTime under a
 * truncated SHA-256 check. The server reads that ticket with parseClientTicket and answers with
 * serverTicket, which hides tvskey under a SHA-256 keystream built from the same random and guid.
 * decGuidSkey runs that keystream again to recover tvskey, so it needs the random and guid used
 * for the ticket.
 */
package stubnative.tvticket;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Stand-in for the maker's native library "tv-ticket-tool" (its JNI layer,
 * stubs/native/tv-ticket-tool.c, forwards here), not the real one. It uses a scheme of its own,
 * made up for the stand-ins and shared with the server stand-in (stubserver.HistoryServer):
 * <ul>
 * <li>random key: 32 hex digits from SecureRandom;</li>
 * <li>client ticket: "T1." + base64url("guid\nrandom\nsysTime") + "." + the first 16 hex digits of
 * the SHA-256 of that text;</li>
 * <li>server ticket: hex of the bytes of ("SK1:" + tvskey) XOR a keystream of SHA-256 blocks of
 * (random + "\n" + guid + "\n" + block number); only the holder of the random key decodes it.</li>
 * </ul>
 */
public final class TicketScheme {
    private static final String SKEY_MARK = "SK1:";
    private static final SecureRandom RANDOM = new SecureRandom();

    private TicketScheme() {
    }

    /** getSecureRandString(). */
    public static String secureRandString() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return hex(bytes);
    }

    /** getGuidBigTicket(guid, secret, random, sysTime); the scheme leaves the secret out. */
    public static String guidBigTicket(String guid, String secret, String random, int sysTime) {
        String text = guid + "\n" + random + "\n" + sysTime;
        return "T1." + Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8))
                + "." + hex(sha256(text)).substring(0, 16);
    }

    /** The server's reading of a client ticket: {guid, random, sysTime}, or null if it is not one. */
    public static String[] parseClientTicket(String ticket) {
        String[] parts = ticket == null ? new String[0] : ticket.split("\\.");
        if (parts.length != 3 || !"T1".equals(parts[0])) {
            return null;
        }
        String text;
        try {
            text = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String[] fields = text.split("\n", -1);
        if (fields.length != 3 || !hex(sha256(text)).substring(0, 16).equals(parts[2])) {
            return null;
        }
        return fields;
    }

    /** The server's ticket carrying tvskey to the holder of random. */
    public static String serverTicket(String tvskey, String random, String guid) {
        return hex(xor((SKEY_MARK + tvskey).getBytes(StandardCharsets.UTF_8), random, guid));
    }

    /** decGuidSkey(serverTicket, random, guid): the tvskey, or "" when the ticket does not decode. */
    public static String decGuidSkey(String serverTicket, String random, String guid) {
        if (serverTicket == null || serverTicket.isEmpty() || serverTicket.length() % 2 != 0) {
            return "";
        }
        byte[] bytes = new byte[serverTicket.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(serverTicket.charAt(2 * i), 16);
            int lo = Character.digit(serverTicket.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return "";
            }
            bytes[i] = (byte) (hi << 4 | lo);
        }
        String text = new String(xor(bytes, random, guid), StandardCharsets.UTF_8);
        return text.startsWith(SKEY_MARK) ? text.substring(SKEY_MARK.length()) : "";
    }

    private static byte[] xor(byte[] data, String random, String guid) {
        byte[] out = new byte[data.length];
        byte[] block = new byte[0];
        for (int i = 0; i < data.length; i++) {
            if (i % 32 == 0) {
                block = sha256(random + "\n" + guid + "\n" + i / 32);
            }
            out[i] = (byte) (data[i] ^ block[i % 32]);
        }
        return out;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit(b >> 4 & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
