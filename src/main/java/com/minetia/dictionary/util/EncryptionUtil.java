/*
 * Encrypts or decrypts a whole file with AES, using a key derived from a password string, and
 * writes the result to another path. getFileByte reads the entire file into memory, builds the key
 * and runs the cipher in a single doFinal call. doFile writes those bytes out, and encryptfile and
 * decriptfile call it with mode 0 or 1.
 */
package com.minetia.dictionary.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对文件进行AES加密
 * 
 */
public class EncryptionUtil {

	private static final int ZERO = 0;
	private static final int ONE =1;
	
	public static byte[] getFileByte(int EN, File fis, String ky)
			throws Exception {

		/**
		 * 读取文件内容到file字节数组中
		 */
		BufferedInputStream bis = new BufferedInputStream(
				new FileInputStream(fis));
		// The whole file is buffered, so its length must fit in an int.
		byte[] file = new byte[(int) fis.length()];
		try {
			bis.read(file);
		} finally {
			bis.close();
		}

		/**
		 * 获取密钥
		 */
		KeyGenerator kgen = KeyGenerator.getInstance("AES");
		// The key comes from the Crypto provider's SHA1PRNG seeded with the password bytes;
		// decryption works only if the same password yields the same 128-bit key.
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		random.setSeed(ky.getBytes());
		kgen.init(128, random);
		SecretKey secretKey = kgen.generateKey(); 
		byte[] enCodeFormat = secretKey.getEncoded();

		SecretKeySpec key = new SecretKeySpec(enCodeFormat, "AES");
		Cipher cipher = Cipher.getInstance("AES");

		/**
		 * 根据设置，完成文件加密
		 */
		if(ZERO == EN){
			cipher.init(Cipher.ENCRYPT_MODE, key);
		} else if(ONE == EN){
			cipher.init(Cipher.DECRYPT_MODE, key);
		}
		
		return cipher.doFinal(file);
	}

	/**
	 * 执行加密或解密动作
	 * 
	 * @param EN
	 *            设置为0时进行加密操作，设置为1时进行解密操作
	 * @param fis
	 *            输入文件
	 * @param fosPath
	 *            输出文件路径
	 * @param password
	 *            密钥种子
	 * @throws Exception
	 */
	public static void doFile(int EN, File fis, String fosPath,
			String password) throws Exception {
		byte[] finalResultByte = getFileByte(EN, fis, password);
		File ff = null;
		ff = new File(fosPath);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(ff));
		try {
			bos.write(finalResultByte);
		} finally {
			bos.close();
		}
	}
	
	public static void encryptfile(File fis, String fosPath,
			String password) throws Exception{
		doFile(ZERO, fis,	fosPath, password);
	}

	public static void decriptfile(File fis, String fosPath,
			String password) throws Exception{
		doFile(ONE, fis,	fosPath, password);
	}

}
