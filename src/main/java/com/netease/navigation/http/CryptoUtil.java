/*
 * Encrypts request parameters with AES in CBC mode. deriveKeyAndIv stretches a passphrase and an
 * optional salt into a 16-byte key and a block-sized IV by repeated MD5 hashing, and aesEncrypt
 * uses them. encrypt runs aesEncrypt on its input with the passphrase constant it holds and no
 * salt, then passes the bytes to ByteEncoder.encode. encryptParams and encryptMap first flatten
 * their name=value pairs into one '&'-joined string and encrypt that.
 */
package com.netease.navigation.http;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CryptoUtil {
	/**
	 * Each round hashes the previous digest (from round two onward), then the passphrase, then the
	 * first 8 salt bytes, and rehashes count-1 more times. Digest bytes fill the key first, then
	 * the IV. With MD5, keySize 16 and ivSize 16, round one's 16 bytes all go to the key, round
	 * two's go to the IV, and the loop ends.
	 */
	private static byte[][] deriveKeyAndIv(int keySize, int ivSize,
			MessageDigest md, byte[] saltData, byte[] passData, int count) {
		byte[][] both = new byte[2][];
		byte[] key = new byte[keySize];
		int keyOff = 0;
		byte[] iv = new byte[ivSize];
		int ivOff = 0;
		both[0] = key;
		both[1] = iv;
		byte[] result = null;
		if (passData == null)
			return both;
		int loopCount = 0;
		while (true) {
			md.reset();
			loopCount++;

			if (loopCount > 1)
				md.update(result);

			md.update(passData);

			// Only the first 8 bytes are read, so a salt shorter than 8 bytes makes update throw.
			if (saltData != null)
				md.update(saltData, 0, 8);

			result = md.digest();

			// With count 1, as aesEncrypt passes, this rehash loop does not run.
			for (int index = 1; index < count; index++) {
				md.reset();
				md.update(result);
				result = md.digest();
			}

			int i = 0;
			if (keySize > 0) {
				// keyOff and ivOff carry across rounds, so when a digest is shorter than the key,
				// the next round continues filling where this one stopped.
				while ((keySize != 0) && (i != result.length)) {
					key[keyOff] = result[i];
					keySize--;
					i++;
					keyOff++;
				}
			}
			if (ivSize > 0) {
				// The IV gets only the digest bytes left over after the key; if the key used them
				// all, the IV waits for the next round.
				if (i != result.length) {
					while (ivSize != 0) {
						if (i == result.length) {
							break;
						}
						iv[ivOff] = result[i];
						ivSize--;
						i++;
						ivOff++;
					}
				}
			}
			if ((keySize == 0) && (ivSize == 0)) {
				break;
			}
		}
		// Overwrites the last digest so it does not stay in this array; only key and iv go back to
		// the caller.
		for (int i = 0; i < result.length; i++) {
			result[i] = 0;
		}
		return both;
	}

	private static byte[] aesEncrypt(byte[] saltData, byte[] clearData,
			String passwd) throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// PKCS5 padding rounds output up to whole 16-byte blocks; e.g. 20 input bytes give 32
		// bytes of ciphertext.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		MessageDigest md = MessageDigest.getInstance("MD5");

		// cipher.getBlockSize() is 16 for AES, so the key and the IV both come out 16 bytes long.
		byte[][] keyAndIv = deriveKeyAndIv(16, cipher.getBlockSize(), md,
				saltData, passwd.getBytes(), 1);

		SecretKeySpec key = new SecretKeySpec(keyAndIv[0], "AES");
		IvParameterSpec iv = new IvParameterSpec(keyAndIv[1]);

		cipher.init(Cipher.ENCRYPT_MODE, key, iv);

		return cipher.doFinal(clearData);
	}

	public static String encrypt(String input)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// getBytes uses the platform default charset, so non-ASCII input encrypts to different
		// bytes under different charsets.
		byte[] raw = aesEncrypt(null, input.getBytes(), "PASSPHRASE_PLACEHOLDER");
		return ByteEncoder.encode(raw);
	}

	public static void encryptParams(List nvps) {
		StringBuilder sb = new StringBuilder();
		// Names and values are joined without URL-encoding, so any '=' or '&' inside a value stays
		// literal in the plaintext.
		for (NameValuePair nvp : (List<NameValuePair>) nvps) {
			sb.append(nvp.getName()).append("=").append(nvp.getValue())
					.append("&");
		}
		// An empty list is left as it is.
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
			try {
				// Every pair is replaced by a single data pair that holds the encrypted string;
				// exceptions from encrypt are ignored.
				nvps.clear();
				nvps.add(new BasicNameValuePair("data", encrypt(sb.toString())));
			} catch (Exception e) {
				// ignore.
			}
		}
	}

	public static String encryptMap(HashMap map) {
		StringBuilder sb = new StringBuilder();
		Set<Map.Entry> entries = map.entrySet();
		for (Map.Entry entry : entries) {
			// HashMap iteration order is unspecified, so two maps with equal content can produce
			// plaintext with the pairs in different order.
			sb.append((String) entry.getKey()).append("=").append(entry.getValue()).append("&");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
			try {
				return CryptoUtil.encrypt(sb.toString());
			} catch (Exception e) {
				// ignore.
			}
		}
		// Reached for an empty map or when encryption throws.
		return null;
	}
}
