/*
 * Encrypts and decrypts one file with AES, using a key taken from the file's own path string.
 * Whole-buffer write and read each open and close their own stream. The offset/length overloads
 * instead open a stream lazily and keep it in mOut or mIn across calls until close().
 */
package com.solsatra.android.GAND.GloftSCHP.installer.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

public class EncryptFile
{
	private final String ALGORITHM = "AES";
	String mFilename;
	File mFile;
	SecretKeySpec mKey;
	Cipher mOutCipher,mInCipher;
	CipherInputStream mIn;
	CipherOutputStream mOut;
	
	 public EncryptFile(String filePath)
	 {
		 mFilename = filePath;
		 try {
			// The key is the first 16 bytes of the path's SHA-256, so the same path string always
			// yields the same key. Data must be read back under exactly the path it was written
			// with. Setup exceptions are printed and leave the fields null.
			mKey = new SecretKeySpec(getRawKey(filePath.getBytes()), ALGORITHM);
			mOutCipher = Cipher.getInstance(ALGORITHM);
			
			mOutCipher.init(Cipher.ENCRYPT_MODE, mKey);
			
			// A Cipher keeps the mode it was initialized with, so each direction gets its own
			// instance over the one key.
			mInCipher = Cipher.getInstance(ALGORITHM);
			mInCipher.init(Cipher.DECRYPT_MODE, mKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
	 }
	 
	 // Derives the key deterministically from the seed; a seeded SHA1PRNG is no longer
	 // repeatable on Android 7 and later, so the key is the seed's digest.
	 private byte[] getRawKey(byte[] seed) throws Exception {
	      return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
	 }	 
	
	public void Open ()
	{
		 // Only builds the File object; no stream is opened here.
		 mFile = new File(mFilename);
	}
	// Ends the streams that the offset/length overloads keep open between chunks.
	public void close () throws IOException
	{
		if (mOut != null)
			mOut.close();
		if (mIn != null)
			mIn.close();
		mOut = null;
		mIn = null;
	}
	
	public void write(byte data[])throws FileNotFoundException, IOException
	{
		if (mFile == null)
		{
			Open();
		}
		// Each call opens a new FileOutputStream, which truncates the file, and the finally block
		// always closes it.
		FileOutputStream os = new FileOutputStream(mFile);
		mOut = new CipherOutputStream(os, mOutCipher);
		try {
			mOut.write(data);
			mOut.flush();
		} finally {
			mOut.close();
			mOut = null;
		}
	}
	
	public void write(byte data[],int off , int len) throws FileNotFoundException, IOException
	{
		if (mFile == null)
		{
			Open();
		}
		// The first chunk opens the stream and later chunks reuse it, so consecutive calls append
		// to the same file until close().
		if (mOut == null)
		{
			FileOutputStream os = new FileOutputStream(mFile);
			mOut = new CipherOutputStream(os, mOutCipher);
		}
		mOut.write(data,off,len);
		mOut.flush();
	}
	
	public int read(byte[] b, int off, int len) throws FileNotFoundException, IOException
	{
		if (mFile == null)
		{
			Open();
		}
		if (mIn == null)
		{
			FileInputStream is = new FileInputStream(mFile);
			mIn = new CipherInputStream(is, mInCipher);
		}
		// Keeps reading until len bytes are in or the stream ends. For example, with len 100 and a
		// first read of 64, the next read asks for 36 at off + 64. If the first read returns -1,
		// that value is returned.
		int res = mIn.read(b,off,len), n;
		while (res >= 0 && res < len && (n = mIn.read(b,off + res,len - res)) > 0) res += n;
	    return res;
	}
	
	public int read(byte[] b) throws FileNotFoundException, IOException
	{
		if (mFile == null)
		{
			Open();
		}
		// A fresh stream per call means reading always starts at the beginning of the file; it is
		// closed after one buffer-filling read.
		FileInputStream is = new FileInputStream(mFile);
		mIn = new CipherInputStream(is, mInCipher);
		try {
			return read(b, 0, b.length);
		} finally {
			mIn.close();
			mIn = null;
		}
	}
	
}
