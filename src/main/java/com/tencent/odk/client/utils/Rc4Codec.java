/*
 * Implements RC4 with two fixed keys and combines it with GzipUtil to turn encoded payloads back
 * into text. rc4Crypt XORs the input with a keystream derived only from the key. The encrypt and
 * decrypt methods for one key therefore produce the same transform, and applying either twice
 * restores the input. Each call rebuilds the cipher state, so every buffer starts at the beginning
 * of the keystream and calls are independent.
 */
package com.tencent.odk.client.utils;

public class Rc4Codec {
	
	// 编解码需要用到的参数
	final static byte[] primaryKey = "PRIMARY_RC4_KEY_PLACEHOLDER".getBytes();
	/**
	 * Both keys are the default-charset bytes of fixed strings; each must stay between 1 and 256
	 * bytes long or rc4Crypt throws.
	 */
	final static byte[] secondaryKey = "SECONDARY_RC4_KEY_PLACEHOLDER".getBytes();
	
	/**
	 * 按encodings值指定的方式对数据进行解码
	 * 
	 * @param encodings 解码方式: 'gzip,rc4'---'rc4,gzip'---'gzip'---'rc4'
	 * @param data 数据
	 * @return 解码后的数据
	 */
	public static String decodeWithEncodings(String encodings, byte[] data) {
		// Steps run in the order written, compared case-insensitively: "gzip,rc4" decompresses and
		// then applies RC4 with the primary key, while "rc4,gzip" does the reverse. A null or
		// unrecognised value leaves data unchanged, and the bytes are decoded with the platform
		// default charset.
		if (encodings != null) {
			if (encodings.equalsIgnoreCase("gzip,rc4")) {
				data = GzipUtil.decompress(data);
				data = Rc4Codec.rc4DecryptPrimary(data);
			} else if (encodings.equalsIgnoreCase("rc4,gzip")) {
				data = rc4DecryptPrimary(data);
				data = GzipUtil.decompress(data);
			} else if (encodings.equalsIgnoreCase("gzip")) {
				data = GzipUtil.decompress(data);
			} else if (encodings.equalsIgnoreCase("rc4")) {
				data = rc4DecryptPrimary(data);
			}
		}
		return new String(data);
	}
	/**
	 * 按encodings值指定的方式对数据进行解码
	 * 
	 * @param encodings 解码方式: 'gzip,rc4'---'rc4,gzip'---'gzip'---'rc4'
	 * @param data 数据
	 * @return 解码后的数据
	 */
	public static String encodeWithEncodings(String encodings, byte[] data) {
		// Same dispatch and step order as decodeWithEncodings, except every RC4 step uses the
		// secondary key; the gzip steps decompress here too.
		if (encodings != null) {
			if (encodings.equalsIgnoreCase("gzip,rc4")) {
				data = GzipUtil.decompress(data);
				data = Rc4Codec.rc4DecryptSecondary(data);
			} else if (encodings.equalsIgnoreCase("rc4,gzip")) {
				data = rc4DecryptSecondary(data);
				data = GzipUtil.decompress(data);
			} else if (encodings.equalsIgnoreCase("gzip")) {
				data = GzipUtil.decompress(data);
			} else if (encodings.equalsIgnoreCase("rc4")) {
				data = rc4DecryptSecondary(data);
			}
		}
		return new String(data);
	}
	
	public static byte[] rc4EncryptSecondary(byte[] buf) {
		return rc4Crypt(buf, secondaryKey);
	}
	
	public static byte[] rc4DecryptSecondary(byte[] buf) {
		return rc4Process(buf, secondaryKey);
	}
	
	public static byte[] rc4EncryptPrimary(byte[] buf) {
		return rc4Crypt(buf, primaryKey);
	}
	
	public static byte[] rc4DecryptPrimary(byte[] buf) {
		return rc4Process(buf, primaryKey);
	}
	
	static byte[] rc4Process(byte[] buf, byte[] key) {
		return rc4Crypt(buf, key);
	}
	
    //RC4加密
    static byte[] rc4Crypt(byte[] buf, byte key[]) {
        // Key scheduling: s starts as the identity permutation and k repeats the key. A 3-byte
        // key, for example, fills k with key[0], key[1], key[2], key[0] and so on. The next loop
        // then swaps entries of s, driven by j.
        int s[] = new int[256];
        int k[] = new int[256];
        int temp;
        int i;
        int len = key.length;
        //密钥s即S盒
        if(len>=1 && len<=256) {
            for(i=0; i<256; i++) {
                s[i] = i;
                k[i] = key[i%len];
            }
        } else {
            throw new IllegalArgumentException("key must be between 1 and 256 bytes");
        }
        int j = 0;
        for(i=0; i<256; i++) {
            j = (j+s[i]+k[i]) & 0xff;
            temp = s[i];
            s[i] = s[j];
            s[j] = temp;
        }
        byte[] cipher = new byte[buf.length];
        int t;
        i = 0; j=0;
        // Keystream generation: each step advances i, updates j, swaps the two entries and XORs
        // the byte at s[i]+s[j] into the output, so the output is always as long as the input.
        for(int counter=0; counter<buf.length; counter++) {
            i = (i+1) & 0xff;
            j = (j+s[i]) & 0xff;
            temp = s[i];
            s[i] = s[j];
            s[j] = temp;
            t = (s[i]+s[j]) & 0xff;
            cipher[counter] = (byte)(s[t]^buf[counter]);
        }
        return cipher;
    }    

}
