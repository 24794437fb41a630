/*
 * Turns an encrypted asset into text. InputStreamToByte reads the whole asset into a byte array;
 * decrypt passes those bytes and the key's bytes to AESEncryptTools and builds a String from the
 * result; getKey assembles a key string from string resources and a literal in a fixed index
 * order. The single shared instance from getInstance holds no state, so every method depends only
 * on its arguments and the app resources.
 */
package com.valsario.arabic.dictionary.Modules;

import android.content.Context;

import com.valsario.arabic.dictionary.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 解密离线词库工厂
 */
public class DecryptFactory {
	// 单例类
	private static DecryptFactory instance;

	/**
	 * 私有构造函数
	 */
	private DecryptFactory(){
		super();
	}

	/**
	 * 返回单例
	 * @return
	 */
	public static DecryptFactory getInstance(){
		// Created on the first call; later calls return the same object.
		if(instance == null){
			instance = new DecryptFactory();
		}
		return instance;
	}

	/**
	 * 从xml配置文件中获取arabic key的配置
	 * @param context
	 * @return
	 */
	private String getArabicKey(Context context){
		return context.getResources().getString(R.string.arabic_key);
	}

	/**
	 * 获取a与b的最小公倍数
	 * @param a
	 * @param b
	 * @return
	 */
	private int getLeastCommonMultiple(int a, int b){
		// Returns the first i from 1 up to a*b that both divide, or a*b if none is found earlier.
		// Example: (3, 4) tests 1 to 11 without a match and returns 12. With a zero argument the
		// product is 0, the loop never runs and 0 is returned.
		int product = a * b;
		int result = product;
		for(int i = 1; i <= product; i++){
			if(i % a == 0 && i % b == 0){
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * 输入流转化为Byte字符串
	 * @param context
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	public byte[] InputStreamToByte(Context context, String fileName) throws IOException{
		// 打开资源文件
		InputStream is = context.getAssets().open(fileName);
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;	// 输入流参数
		// 64M读取缓存
		byte buffer[] = new byte[64 * 1024 * 1024];
		// 将输入流中数据按照ch码存入缓存
		while((ch = is.read(buffer)) != -1){
			// Each read returns how many bytes it filled, and only that many are copied, so a
			// short final read does not add stale buffer bytes.
			bytestream.write(buffer, 0, ch);
		}
		// 刷新
		bytestream.flush();
		// 转化为字节数组
		byte bytes[] = bytestream.toByteArray();
		bytestream.close();
		is.close();
		return bytes;
	}

	/**
	 * 解密资源文件内容，并以字符串返回
	 * @param context   打开资源文件
	 * @param key       AES解密key
	 * @param fileName  要解密的资源文件路径
	 */
	public String decrypt(Context context, String key, String fileName) {
		try {
			byte[] originalBytes = InputStreamToByte(context, fileName);
			// The key string is turned into bytes with the platform default charset, and the
			// decrypted bytes are decoded with the same default charset below.
			byte[] bytes = AESEncryptTools.decrypt(originalBytes, key.getBytes());
			return new String(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Only an IOException from reading the asset is caught, and it gives null.
		return null;
	}

	/**
	 * 由配置资源按索引序列拼出解密用的key
	 * @param context
	 * @return
	 */
	public String getKey(Context context){

		String arabicKey = getArabicKey(context);
		// The characters at positions 2 and 3 of the resource must be single decimal digits from 1
		// to 9, because they become 1-based indexes below; the resource must have at least four
		// characters.
		String sk1 = arabicKey.substring(2, 3);
		String sk2 = arabicKey.substring(3, 4);
		// Always 12 for these arguments.
		int sk3 = getLeastCommonMultiple(3, 4);
		String key1 = "IMHO3";
		char ikey[] = key1.toCharArray();
		int index[] = new int[16];
		// Each index is 1-based into key[], so every value must lie in 1..14; an entry can be
		// chosen more than once, as index[5] and index[11] both use sk1.
		index[0] = 1; index[1] = 9; index[2] = 5; index[3] = 6; index[4] = 2; index[5] = Integer.valueOf(sk1); index[6] = 13; index[7] = 8;
		index[8] = 7; index[9] = 11; index[10] = 14; index[11] = Integer.valueOf(sk1); index[12] = 3; index[13] = Integer.valueOf(sk2); index[14] = 10; index[15] = sk3;
		String key[] = new String[14];
		key[0] = sk2;
		key[1] = context.getResources().getString(R.string.ll);
		key[2] = sk1;
		key[3] = context.getResources().getString(R.string.nn);
		key[4] = context.getResources().getString(R.string.mm);
		key[5] = context.getResources().getString(R.string.ff);
		key[6] = context.getResources().getString(R.string.ee);
		key[7] = context.getResources().getString(R.string.dd);
		key[8] = context.getResources().getString(R.string.aa);
		key[9] = context.getResources().getString(R.string.bb);
		key[10] = context.getResources().getString(R.string.cc);
		key[11] = ikey[2] + "";
		key[12] = context.getResources().getString(R.string.jj);
		key[13] = ikey[3] + "";
		StringBuilder ukey = new StringBuilder("");
		// The result joins the 16 chosen pieces in index order; resource pieces may be longer than
		// one character, so the key length follows from the resources.
		for(int i = 0; i < 16; i++){
			ukey.append(key[index[i] - 1]);
		}
		return ukey.toString();
	}
}
