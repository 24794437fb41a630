/*
 * Static helpers that encrypt and decrypt byte arrays with AES in ECB mode with PKCS5 padding.
 * They also convert between bytes and uppercase hex text, so that ciphertext can be carried as a
 * string and turned back into bytes before it is decrypted.
 */
package com.valsario.arabic.dictionary.Modules;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/*
* Cipher.getInstance("AES/ECB/PKCS5Padding");其中AES代表要使用AES算法进行加密,ECB代表加密模式,PKCS5Padding代表补码方式
*/

public class AESEncryptTools {

	private static final String ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * The key must be 16, 24 or 32 bytes or init throws. Any failure, including a padding error
	 * from the wrong key, is printed and gives null, so callers must check for null.
	 */
	public static byte[] decrypt(byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			SecretKeySpec sk = new SecretKeySpec(key, ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, sk, new SecureRandom());
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The output length is the input rounded up to the next 16-byte block. For example, 20 bytes
	 * become 32 and 16 become 32, because padding always adds at least one byte.
	 */
	public static byte[] encrypt(byte[] data, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			SecretKeySpec sk = new SecretKeySpec(key, ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, sk, new SecureRandom());
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 *	byte[]型转换成16进制的字符串形式
	 * @param buf byte[]
	 * @return String
	 */
	public static String parseByte2HexStr(byte buf[]) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// Masking with 0xFF maps a signed byte to 0..255. For example, -1 becomes 255, giving
			// "ff" rather than "ffffffff".
			String hex = Integer.toHexString(buf[i] & 0xFF);
			// A single digit is padded so each byte takes exactly two characters: 10 gives "a" and
			// then "0A".
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 *	将16进制的字符串形式的byte[]转换成byte[]
	 * @param hexStr string
	 * @return byte[]
	 */
	public static byte[] parseHexStr2Byte(String hexStr) {
		// An empty string gives null, not an empty array.
		if (hexStr.length() < 1)
			return null;
		// With odd length, the last character is dropped. A character outside 0-9, a-f and A-F
		// makes parseInt throw.
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < hexStr.length() / 2; i++) {
			int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
			int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2),
					16);
			// "FF" gives 15*16+15 = 255, which the cast stores as -1, matching parseByte2HexStr.
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}

}
