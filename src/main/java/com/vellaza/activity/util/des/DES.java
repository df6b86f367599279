/*
 * Decrypts a byte stream with DES in CBC mode and PKCS5 padding, and copies files. The decryption
 * wraps the output in a cipher stream, then hands both streams to the generic copy loop, which
 * closes them. The file copy moves a whole file through channels. Every method catches and logs
 * its own errors instead of throwing, so callers cannot tell whether a copy or decryption
 * finished.
 */
package com.vellaza.activity.util.des;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DES {
	
	private final static String KEY = "KEY_PLACEHOLDER";
	/**
	 * The eight-byte initialization vector shared by every decryption call; CBC needs exactly one
	 * 8-byte block here.
	 */
	private static byte DES_IV[] = { 1, 2, 3, 4, 5, 6, 7, 8 };

	/**
	 * 解密文件
	 * */
	public static void decryptDES(InputStream is, OutputStream os, String decryptKey){
		
		IvParameterSpec zeroIv = new IvParameterSpec(DES_IV);// 加密初始化向量,用位要8byte整数倍
		// The key bytes come from the platform default charset; a DES key must be 8 bytes, or init
		// throws InvalidKeyException, which is caught below and only logged.
		SecretKeySpec key = new SecretKeySpec(decryptKey.getBytes(), "DES");// 密钥必须是8byte整数倍
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
			
			// Plaintext is produced as bytes are written through this stream, and the final padded
			// block is only flushed out when the stream is closed.
			CipherOutputStream cos = new CipherOutputStream(os, cipher);
			
			// doCopy closes the cipher stream, which finishes decryption and closes os, and it
			// also closes is.
			doCopy(is, cos);
			
		} catch (NoSuchAlgorithmException e) {
			Log.d("解密", "解密<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
			e.printStackTrace();
			
		}catch (NoSuchPaddingException e) {
			Log.d("解密", "解密<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
			e.printStackTrace();
		}catch (InvalidKeyException e) {
			Log.d("解密", "解密<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
			e.printStackTrace();
		}catch (InvalidAlgorithmParameterException e) {
			Log.d("解密", "解密<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
			e.printStackTrace();
		}finally {
			// Runs even when cipher setup fails before doCopy, so the caller's streams are still
			// closed; on success they are closed a second time here.
			closeStreams(is, os);
		}
		
		
		
	}
	/**
	 * Each stream is closed in its own try, so a failure closing os still lets is be closed.
	 */
	private static void closeStreams(InputStream is, OutputStream os) {
		try { os.close(); } catch (IOException e) { e.printStackTrace(); }
		try { is.close(); } catch (IOException e) { e.printStackTrace(); }
	}
	/**
	 * 读二进制流，存入文件
	 * */
	public static void doCopy(InputStream is, OutputStream os){
        
        // 64 is a multiple of the 8-byte DES block, though the cipher stream buffers partial
        // blocks itself.
        final byte[] bytes = new byte[64];  //8的倍数（Encryptor是8个字节一组）
        int numBytes;
        try{
        	
	        // read returns -1 only at end of stream; a short read writes just numBytes, not the
	        // whole buffer.
	        while ((numBytes = is.read(bytes)) != -1)
	        {
	            os.write(bytes, 0, numBytes);
	        }
	        
        }catch(Throwable e){
        	Log.d("解密", "解密~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        	e.printStackTrace();
        	 
        }finally{
        	// Flushing and closing os must happen even after a read error, because closing a
        	// cipher stream emits its last block.
        	try {
        		os.flush();
        		os.close();
			} catch (IOException e) {
				Log.d("解密", "解密==================================");
				e.printStackTrace();
			} finally {
				try { is.close(); } catch (IOException e) { e.printStackTrace(); }
			}
        }
	}
	
	
	//利用文件通道的transferTo复制文件
	public static void fileChannelCopy( File s, File t ) {
        FileInputStream fi = null;
        FileOutputStream fo = null;
        FileChannel in = null;
        FileChannel out = null;
        try {
             fi = new FileInputStream( s );
             fo = new FileOutputStream( t );
             in = fi.getChannel();//得到对应的文件通道
             out = fo.getChannel();//得到对应的文件通道
             // Copies from offset 0 through the source's size at the time of this call.
             in.transferTo( 0, in.size(), out );//连接两个通道，并且从in通道读取，然后写入out通道
        } catch ( IOException e ) {
             e.printStackTrace();
        } finally {
             // All four close calls share one try.
             try{
                  if (fi != null) {
                       fi.close();
                  }
                  if (in != null) {
                       in.close();
                  }
                  if (fo != null) {
                       fo.close();
                  }
                  if (out != null) {
                       out.close();
                  }
             } catch ( IOException e ) {
                  e.printStackTrace();
             }
        }
   }

}
