/*
 * Encrypts data with single DES in ECB mode without padding, returning null instead of throwing.
 */
package zenmeza.qpos.Controller;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 单DES加密（ECB，无填充），用于报文MAC计算
 */
public final class DES {

	private DES() {
	}

	/**
	 * @param key  8字节密钥
	 * @param data 长度为8的整数倍的数据
	 * @return 密文，失败返回null
	 */
	public static byte[] encrypt(byte[] key, byte[] data) {
		// NoPadding needs whole 8-byte blocks, so a 12-byte input is refused here. A key longer
		// than 8 bytes passes, and DESKeySpec uses its first 8 bytes.
		if (key == null || data == null || key.length < 8 || data.length % 8 != 0) {
			return null;
		}
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(key)));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return null;
		}
	}
}
