/*
 * Provides RSA signing, Base64 helpers and MD5 hex digests. rsaSign decodes a Base64 PKCS#8
 * private key, signs the UTF-8 bytes of the data with SHA1withRSA and returns the signature as
 * Base64, or null on any error. Each Base64 helper uses NO_WRAP and returns null for null or empty
 * input. md5File gives uppercase hex through bytesToHex, while md5 builds lowercase hex on its
 * own.
 */
package com.mellevia.sdk.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class CryptoUtil {

    private static final String			RSA_ALGORITHM = "RSA";
    private static final String			SIGN_ALGORITHM = "SHA1WithRSA";
    private static final String			CHARSET_NAME = "UTF-8";

	/**
	 * 用户对应的私钥签名
     */
    public static String rsaSign(String data, String privateKey) {
        try {
            // The key string must be the Base64 form of a PKCS#8 DER key. An empty key decodes to
            // null, and the failure that follows ends in the catch, which returns null.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(base64DecodeToBytes(privateKey));
            // The key factory is requested from the "BC" provider by name. If that provider is not
            // registered, an exception is thrown and the method returns null.
            KeyFactory keyFactory = KeyFactory.getInstance(RSA_ALGORITHM, "BC");
            PrivateKey priKey = keyFactory.generatePrivate(keySpec);
            Signature sig = Signature.getInstance(SIGN_ALGORITHM);
            sig.initSign(priKey);
            // Encoding the data as UTF-8 means the same text always gives the same signature,
            // whatever the default charset.
            sig.update(data.getBytes(CHARSET_NAME));
            return base64EncodeBytes(sig.sign());
        } catch (Exception e) {
            e.printStackTrace();
			return null;
        }
    }


    public static String base64DecodeToString(byte[] in) {
        String out;
        if (in == null || in.length == 0) {
            out = null;
        } else {
            // The decoded bytes are turned into text with the platform default charset. Malformed
            // Base64 throws IllegalArgumentException from Base64.decode, and none of these helpers
            // catch it.
            out = new String(Base64.decode(in, Base64.NO_WRAP));
        }
        return out;
    }

    public static byte[] base64DecodeToBytes(String in) {
        byte[] out;
        if (TextUtils.isEmpty(in)) {
            out = null;
        } else {
            out = Base64.decode(in, Base64.NO_WRAP);
        }
        return out;
    }

    public static String base64DecodeString(String in) {
        String out;
        if (TextUtils.isEmpty(in)) {
            out = null;
        } else {
            out = new String(Base64.decode(in.getBytes(), Base64.NO_WRAP));
        }
        return out;
    }

    public static String base64EncodeBytes(byte[] in) {
        String out;
        if (in == null || in.length == 0) {
            out = null;
        } else {
            // NO_WRAP keeps the output on one line, with no line breaks inside long results.
            out = new String(Base64.encode(in, Base64.NO_WRAP));
        }
        return out;
    }

    public static String base64EncodeString(String in) {
        String out;
        if (TextUtils.isEmpty(in)) {
            out = null;
        } else {
            out = new String(Base64.encode(in.getBytes(), Base64.NO_WRAP));
        }
        return out;
    }

	/**
     * 十六进制字符表
     */

	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };


	/**
	 * Gives two uppercase digits per byte, high half first. Masking removes the sign, so the byte
	 * -1 (0xFF) gives 15 and 15, written "FF", and the byte 0x3C gives "3C".
	 */
	private static String bytesToHex(byte[] bytes) {
		StringBuilder ret = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			ret.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
			ret.append(HEX_DIGITS[(bytes[i] & 0x0f)]);
		}
		return ret.toString();
	}


    public static String md5File(String filePath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            // The file is read in 4096-byte chunks, so large files are never held in memory at
            // once.
            byte[] buffer = new byte[4096];
            int numRead = 0;
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            // The loop stops when read returns 0 or -1. Any exception, such as a missing file,
            // returns null and not a partial hash.
            while ((numRead = inputStream.read(buffer)) > 0) {
                messagedigest.update(buffer, 0, numRead);
            }
            return bytesToHex(messagedigest.digest());

        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

	/**
	 * Writes each digest byte as two lowercase hex digits. The byte -16 becomes 240 and then "f0",
	 * and the byte 5 gives "5", padded to "05". The result is "" if MD5 or UTF-8 is not available,
	 * and a null string throws.
	 */
	public static  String md5(String string) {
        // Logs the default charset on every call, even though the hashed bytes are always UTF-8.
        LogUtil.debugLog("md5", String.valueOf(Charset.defaultCharset()));

        String hex = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes("UTF-8"));
            byte[] digest = md5.digest();
            StringBuffer sb = new StringBuffer();
            int value;
            for (int offset = 0; offset < digest.length; offset++) {
                value = digest[offset];
                if(value<0) value+=256;
                if(Integer.toHexString(value).length()==1)
                    sb.append("0").append(Integer.toHexString(value));
                else
                    sb.append(Integer.toHexString(value));
            }
             hex =sb.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }

        return hex;
    }

}
