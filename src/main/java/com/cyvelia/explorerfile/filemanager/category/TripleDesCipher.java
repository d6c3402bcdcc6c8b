package com.cyvelia.explorerfile.filemanager.category;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class TripleDesCipher
{
	SecretKey secretKey;
	
	public TripleDesCipher(String password)
	{
		try {
			DESedeKeySpec keySpec = new DESedeKeySpec(java.util.Arrays.copyOf(password.getBytes("UTF8"), 24)); // a short string is padded to the 24 key bytes //$NON-NLS-1$
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede"); //$NON-NLS-1$
			secretKey = keyFactory.generateSecret(keySpec);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when encryption fails, so the secret is never stored in clear.
	 */
	public String encrypt(String unencrypted)
	{
		String res = null;
		try
		{
			byte[] plainTextBytes = unencrypted.getBytes("UTF8"); //$NON-NLS-1$
			Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding"); //$NON-NLS-1$
			c.init(Cipher.ENCRYPT_MODE, secretKey);
			
			byte[] encryptedBytes = c.doFinal(plainTextBytes);
			// now, convert from binary to Base64
			res= Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public String decrypt(String encrypted)
	{
		String res = encrypted;
		try
		{
			// Decode string into its binary form
			byte[] encryptedBytes = Base64.decode(encrypted, Base64.DEFAULT);

			Cipher c = Cipher.getInstance("DESede/ECB/PKCS5Padding"); //$NON-NLS-1$
			c.init(Cipher.DECRYPT_MODE, secretKey);

			byte[] plainTextBytes = c.doFinal(encryptedBytes);
			res = new String(plainTextBytes, "UTF8"); //$NON-NLS-1$
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
