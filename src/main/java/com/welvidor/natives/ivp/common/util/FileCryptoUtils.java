/*
 * Converts between Base64 text and raw bytes and moves those bytes to and from files. The encrypt
 * methods Base64-decode a string into bytes, which encryptToFile writes out. The decrypt methods
 * read bytes and Base64-encode them back to text without line breaks. No cipher is involved, only
 * Base64.
 */
package com.welvidor.natives.ivp.common.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件加密解密工具类
 */
public class FileCryptoUtils {
    private static final int BUFFER_SIZE = 1024;

    /**
     * 加密String生成bytes
     */
    public static byte[] encryptToBytes(String plainStr) {
        // Decodes plainStr's default-charset bytes as Base64 with flag 2, so plainStr must already
        // be Base64 text or decode throws.
        return Base64.decode(plainStr.getBytes(), 2);
    }

    /**
     * 加密String生成bytes
     * 
     * @param flag 加密模式
     */
    public static byte[] encryptToBytesWithMode(String plainStr, int flag) {
        return Base64.decode(plainStr.getBytes(), flag);
    }

    /**
     * 解密bytes生成源String
     */
    public static String decryptToString(byte[] bytes) throws Exception {
        return new String(Base64.encode(bytes, Base64.NO_WRAP));
    }

    /**
     * 解密文件生成源String
     */
    public static String decryptFileToString(String path) throws Exception {
        byte[] bytes = readFileBytes(path);
        return decryptToString(bytes);
    }

    /**
     * 加密String生成文件
     */
    public static void encryptToFile(String path, String plainStr)
            throws Exception {
        byte[] bytes = encryptToBytes(plainStr);
        writeBytesToFile(bytes, path);
    }

    /**
     * 读取文件内容并返回内容的byte数组
     */
    public static byte[] readFileBytes(String path) throws Exception {
        // A missing file yields this empty array rather than an exception. An existing file is
        // copied 1024 bytes at a time into an in-memory buffer.
        byte[] tmp = new byte[0];
        if (new File(path).exists()) {
            InputStream fis = new FileInputStream(new File(path));
            ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
            byte[] buf = new byte[BUFFER_SIZE];
            int len;
            while ((len = fis.read(buf)) != -1) {
                baos.write(buf, 0, len);
                baos.flush();
            }
            baos.close();
            fis.close();
            tmp = baos.toByteArray();
        }
        return tmp;
    }

    /**
     * 写入文件内容
     */
    public static void writeBytesToFile(byte[] bytes, String path)
            throws Exception {
        InputStream is = new ByteArrayInputStream(bytes);
        File file = new File(path);
        // Parent directories are created first. createNewFile leaves an existing file alone, and
        // the FileOutputStream then overwrites its content from the start.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        file.createNewFile();
        OutputStream os = new FileOutputStream(file);
        byte[] buf = new byte[1024];
        int len;
        while ((len = is.read(buf)) != -1) {
            os.write(buf, 0, len);
            os.flush();
        }
        os.close();
        is.close();
    }
}
