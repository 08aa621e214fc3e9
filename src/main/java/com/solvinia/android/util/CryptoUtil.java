/*
 * Hashes strings and files to hex text and encrypts bytes with an RSA public key, splitting the
 * input into blocks that fit one RSA operation. The hex forms differ: md5 and fileMd5 give
 * lowercase digits, while sha1 goes through toHexString, which gives uppercase.
 */
package com.solvinia.android.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.solvinia.android.websocket.codec.BytesCodec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

public class CryptoUtil {

    /**
     * PKCS#1 v1.5 padding takes 11 bytes of each block, so 117 is the largest plaintext chunk for
     * a 128-byte (1024-bit) key.
     */
    private static final int    RSA_BLOCK_SIZE = 117;
    
    public static String md5( String source ) throws NoSuchAlgorithmException {

        if( source == null || TextUtils.isEmpty( source ) ) {
            throw new IllegalArgumentException( "source string empty." );
        }
        final MessageDigest md = MessageDigest.getInstance( "MD5" );
        // getBytes() uses the platform default charset, so non-ASCII input hashes differently on
        // devices whose default charset differs.
        md.update( source.getBytes() );
        final byte[] b = md.digest();
        int i;
        final StringBuffer builder = new StringBuffer( "" );
        for( int offset = 0; offset < b.length; offset++ ) {
            i = b[offset];
            // Bytes are signed, so -1 becomes 255 and is written as "ff".
            if( i < 0 ) {
                i += 256;
            }
            // Pads single hex digits, so 0x0a becomes "0a" and the result is always 32 characters.
            if( i < 16 ) {
                builder.append( "0" );
            }
            builder.append( Integer.toHexString( i ) );
        }
        return builder.toString();
    }

    @SuppressLint("TrulyRandom")
    public static List<String> rsaEncrypt(byte[] data, String publicPEMKey) throws Exception {
        
        // The key text is decoded by BytesCodec into X.509 SubjectPublicKeyInfo bytes.
        byte[] publicKeyBytes = BytesCodec.decode(publicPEMKey);
        X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);

        // Encrypt the data using the public key
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        
        int len = data.length;
        int offset = 0; // 起始偏移
        int flag = 0;
        
        // 密文可能会被分成了几段密文，需要分别解密
        List<String> encodedEncrypted = new ArrayList<String>(); 

        // Each pass encrypts at most 117 bytes and adds one encoded block, so 300 bytes of data
        // give blocks of 117, 117 and 66. Empty data gives an empty list.
        while (len - offset> 0 ) {
            if (len - offset > RSA_BLOCK_SIZE) {
                encodedEncrypted.add(BytesCodec.encode(cipher.doFinal(data, offset, RSA_BLOCK_SIZE)));
            } else {
                encodedEncrypted.add(BytesCodec.encode(cipher.doFinal(data, offset, len - offset)));
            }
            // Offset is recomputed from the block count rather than accumulated; the value is the
            // same.
            offset = (++flag) * RSA_BLOCK_SIZE;
        }
        
        return encodedEncrypted;
    }
    
    private static String toLowerHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = bytes.length; i < length; i++) {
            int val = ((int) bytes[i] >>> 4) & 0x0f;
            if (val >= 0 && val <= 9) {
                sb.append((char) ('0' + val));
            }
            else {
                sb.append((char) ('a' + (val - 10)));
            }

            val = (int) bytes[i] & 0x0f;
        }
        return sb.toString();
    }
    
    /**
     * 进行SHA编码 sha算法不可逆
     */
    public static String sha1( String inStr ) {

        MessageDigest md = null;
        String outStr = "";
        try {
            md = MessageDigest.getInstance( "SHA1" );
            byte[] digest = md.digest( inStr.getBytes() );
            // If SHA1 is not available the exception is swallowed and "" is returned.
            outStr = toHexString( digest );

        } catch ( NoSuchAlgorithmException ignored ) {}

        return outStr;
    }
    
    public static String toHexString( byte[] bytes ) {

        String retVal = "";

        for( int i = 0; i < bytes.length; i++ ) {

            // Masking with 0xFF turns a negative byte such as -16 into 240, which is "f0".
            String temp = Integer.toHexString( 0xFF & bytes[i] );
            if( temp.length() == 1 ) {
                retVal += "0" + temp;
            }
            else {
                retVal += temp;
            }

            if( i < bytes.length - 1 ) {
                retVal += "";
            }
        }

        // The result is uppercase, so bytes 5 and -16 give "05F0".
        retVal = retVal.toUpperCase();
        return retVal;
    }
    
    public static String fileMd5(File file) throws FileNotFoundException {
        String value = null;
        // The stream is opened outside the try, so a missing file throws FileNotFoundException to
        // the caller.
        FileInputStream in = new FileInputStream(file);
        try {
            // Maps the whole file read-only and hashes it in one update call.
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            BigInteger bi = new BigInteger(1, md5.digest());
            value = bi.toString(16);
        } catch (Exception e) {
            // Any failure after the open is only printed, and the method returns null.
            e.printStackTrace();
        } finally {
            if(null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
    
}
