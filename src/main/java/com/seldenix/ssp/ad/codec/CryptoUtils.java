/*
 * Static string helpers for RSA and triple-DES encryption, Base64, URL coding, hex decoding and an
 * HMAC-SHA1 based token, converting text through UTF-8. Most helpers return an empty string rather
 * than throwing when ApkNameResolver.areAllNonEmpty rejects the input or a step fails, so callers
 * cannot tell an empty result from an error; hexToString returns null instead. Encrypted output is
 * Base64 with Android's DEFAULT flag, which decryptWithDES3 reads back.
 */
package com.seldenix.ssp.ad.codec;

import android.util.Base64;

import com.seldenix.ssp.ad.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {
    /**
     * Encrypts the UTF-8 bytes with an RSA public key parsed from the embedded Base64 literal as
     * X.509 SubjectPublicKeyInfo; failures are logged and return an empty string.
     */
    public static String encryptWithRSA(String plainText) {
        if (!ApkNameResolver.areAllNonEmpty(plainText)) {
            return "";
        } else {
            try {
                byte[] textBytes = plainText.getBytes("UTF-8");

                byte[] publicKeyBytes = Base64.decode("", 0);

                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PublicKey publicKey = keyFactory.generatePublic(keySpec);

                // With PKCS#1 v1.5 padding one block holds at most the key size in bytes minus 11,
                // so longer text makes doFinal throw and the method return an empty string.
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                byte[] encryptedBytes = cipher.doFinal(textBytes);

                // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the
                // returned text contains line breaks.
                byte[] encodedEncrypted = Base64.encode(encryptedBytes, Base64.DEFAULT);
                if (encodedEncrypted == null) {
                    return "";
                } else {
                    return new String(encodedEncrypted, "UTF-8");
                }
            } catch (Exception e) {
                Logger.logException("CryptoUtils", "encryptWithRSA: ", e);
                return "";
            }
        }
    }

    /**
     * Key and IV arrive as hex: DESedeKeySpec needs at least 24 key bytes (48 hex digits, extra
     * bytes ignored) and CBC needs an 8-byte IV (16 hex digits), otherwise the spec constructor or
     * init throws and an empty string comes back.
     */
    public static String encryptWithDES3(String plainText, String key, String iv) {
        if (!ApkNameResolver.areAllNonEmpty(plainText)) {
            return "";
        } else {
            try {
                byte[] textBytes = plainText.getBytes("UTF-8");

                DESedeKeySpec desedeKeySpec = new DESedeKeySpec(hexToBytes(key));

                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
                SecretKey secretKey = keyFactory.generateSecret(desedeKeySpec);

                Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(hexToBytes(iv)));

                byte[] encryptedBytes = cipher.doFinal(textBytes);

                byte[] encodedEncrypted = Base64.encode(encryptedBytes, Base64.DEFAULT);
                if (encodedEncrypted == null) {
                    return "";
                } else {
                    return new String(encodedEncrypted, "UTF-8");
                }
            } catch (Exception e) {
                Logger.logException("CryptoUtils", "encryptWithDES3: ", e);
                return "";
            }
        }
    }

    public static String decryptWithDES3(String cipherText, String key, String iv) {
        if (!ApkNameResolver.areAllNonEmpty(cipherText)) {
            return "";
        } else {
            try {
                // Decoding with DEFAULT accepts the line breaks that encryptWithDES3 emits, so its
                // output round-trips with the same key and IV; a wrong key usually surfaces as a
                // padding exception and an empty result.
                byte[] encryptedBytes = Base64.decode(cipherText, Base64.DEFAULT);

                DESedeKeySpec desedeKeySpec = new DESedeKeySpec(hexToBytes(key));

                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("desede");
                SecretKey secretKey = keyFactory.generateSecret(desedeKeySpec);

                Cipher cipher = Cipher.getInstance("desede/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(hexToBytes(iv)));

                byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

                if (decryptedBytes == null) {
                    return "";
                } else {
                    return new String(decryptedBytes, "UTF-8");
                }
            } catch (Exception e) {
                Logger.logException("CryptoUtils", "decryptWithDES3: ", e);
                return "";
            }
        }
    }

    /**
     * Plain Base64 encoding, not encryption; the result carries the DEFAULT line breaks.
     */
    public static String encryptBase64(String plainText) {
        if (!ApkNameResolver.areAllNonEmpty(plainText)) {
            return "";
        } else {
            try {
                byte[] textBytes = plainText.getBytes("UTF-8");
                byte[] encodedBytes = Base64.encode(textBytes, Base64.DEFAULT);
                if (encodedBytes == null) {
                    return "";
                } else {
                    return new String(encodedBytes, "UTF-8");
                }
            } catch (Exception e) {
                Logger.logException("CryptoUtils", "encryptBase64: ", e);
                return "";
            }
        }
    }

    /**
     * Input that is not valid Base64 makes decode throw IllegalArgumentException, which is caught
     * and gives an empty result.
     */
    public static String decryptBase64(String encodedText) {
        if (!ApkNameResolver.areAllNonEmpty(encodedText)) {
            return "";
        } else {
            try {
                byte[] decodedBytes = Base64.decode(encodedText, Base64.DEFAULT);
                if (decodedBytes == null) {
                    return "";
                } else {
                    return new String(decodedBytes, "UTF-8");
                }
            } catch (Exception e) {
                Logger.logException("CryptoUtils", "decryptBase64: ", e);
                return "";
            }
        }
    }

    /**
     * Uses form encoding, so a space becomes '+' rather than "%20" and '/' becomes "%2F"; the
     * whole string is encoded, not just a query value.
     */
    public static String encodeURL(String url) {
        if (!ApkNameResolver.areAllNonEmpty(url)) {
            return "";
        } else {
            try {
                return URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.logException("CryptoUtils", "encodeURL: ", e);
                return "";
            }
        }
    }

    /**
     * '+' decodes to a space. Only UnsupportedEncodingException is caught, so an
     * IllegalArgumentException from a malformed % escape reaches the caller.
     */
    public static String decodeURL(String encodedUrl) {
        if (!ApkNameResolver.areAllNonEmpty(encodedUrl)) {
            return "";
        } else {
            try {
                return URLDecoder.decode(encodedUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.logException("CryptoUtils", "decodeURL: ", e);
                return "";
            }
        }
    }

    /**
     * Two hex digits per byte, with i stepping over characters and j over bytes: "0aFF" gives
     * {0x0A, (byte) 0xFF}. Odd length throws IllegalArgumentException, a non-hex pair throws
     * NumberFormatException from parseInt and null throws NullPointerException; the callers' own
     * catch blocks turn all three into an empty string.
     */
    private static byte[] hexToBytes(String hexString) {
        if (hexString.length() % 2 != 0) {
            throw new IllegalArgumentException();
        } else {
            char[] hexChars = hexString.toCharArray();
            byte[] bytes = new byte[hexString.length() / 2];
            int i = 0;

            for (int j = 0; i < hexString.length(); ++j) {
                String byteStr = "" + hexChars[i] + hexChars[i + 1];
                bytes[j] = (byte) (Integer.parseInt(byteStr, 16) & 255);
                i += 2;
            }

            return bytes;
        }
    }

    /**
     * Builds a URL-safe token from the first eight characters of message: an HMAC-SHA1 with key1
     * over part1 masks those eight bytes by XOR, a second HMAC with key2 over the prefix plus
     * part1 supplies a 4-byte check, and part1 follows. Layout before encoding is 8 masked bytes,
     * 4 check bytes, then part1. Any exception, including one from a null message, returns an
     * empty string.
     */
    public static String signWithHmac(String message) {
        try {
            byte[] part1 = "".getBytes();
            SecretKeySpec key1 = new SecretKeySpec("".getBytes(), "HmacSHA1");
            SecretKeySpec key2 = new SecretKeySpec("".getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.reset();
            mac.init(key1);
            mac.update(part1);
            byte[] hashResult = mac.doFinal();
            // HMAC-SHA1 output is exactly 20 bytes, so this copy keeps the whole hash; only its
            // first 8 bytes are used below.
            byte[] firstHash = Arrays.copyOf(hashResult, 20);
            // 取消息前 8 位，不足 8 位时左侧补 0
            String padding = "";
            String prefixStr;
            if (message.length() >= 8) {
                prefixStr = message.substring(0, 8);
            } else {
                for (int i = 0; i < 8 - message.length(); ++i) {
                    padding = padding + "0";
                }

                // For example "123" becomes "00000123", while "123456789" is cut to "12345678".
                prefixStr = padding + message;
            }

            // getBytes uses the platform charset; non-ASCII characters can give more than 8 bytes,
            // and only the first 8 enter the XOR and the check.
            byte[] prefixBytes = prefixStr.getBytes();
            byte[] xorResult = new byte[8];

            for(int i = 0; i < 8; ++i) {
                xorResult[i] = (byte)(firstHash[i] ^ prefixBytes[i]);
            }

            // The check HMAC is computed over the plain prefix bytes, not the masked ones.
            byte[] combinedData = new byte[8 + part1.length];
            System.arraycopy(prefixBytes, 0, combinedData, 0, 8);
            System.arraycopy(part1, 0, combinedData, 8, part1.length);

            mac.reset();
            mac.init(key2);
            mac.update(combinedData);
            byte[] secondHash = Arrays.copyOf(mac.doFinal(),4);

            byte[] finalResult = new byte[8 + 4 + part1.length];
            System.arraycopy(xorResult, 0, finalResult, 0, 8);
            System.arraycopy(secondHash, 0, finalResult, 8, 4);
            System.arraycopy(part1, 0, finalResult, 12, part1.length);

            byte[] base64Encoded = Base64.encode(finalResult, Base64.DEFAULT);
            String base64String = new String(base64Encoded, "");
            // Switches to the URL-safe Base64 alphabet ('+' to '-', '/' to '_') and drops the '='
            // padding.
            return base64String.replace('+', '-').replace('/', '_').replace("==", "").replace("=", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Decodes pairs of hex digits into bytes and reads them as UTF-8, e.g. "41" gives "A". Odd
     * length, a non-hex digit or null input prints the stack trace and returns null, unlike the
     * empty string of the other helpers.
     */
    public static String hexToString(String hexString) {
        try {
            int len = hexString.length();
            if (len % 2 != 0) {
                throw new IllegalArgumentException("error");
            }

            byte[] bytes = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                int high = Character.digit(hexString.charAt(i), 16);
                int low = Character.digit(hexString.charAt(i + 1), 16);
                if (high == -1 || low == -1) {
                    throw new IllegalArgumentException("error: " + hexString.charAt(i) + hexString.charAt(i + 1));
                }
                // high << 4 puts the first digit in the upper nibble; the cast keeps values 128 to
                // 255 as negative bytes without loss.
                bytes[i / 2] = (byte) ((high << 4) + low);
            }
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
