/*
 * Generates 1024-bit RSA key pairs and encrypts with a public key or decrypts with a private key,
 * passing keys around as strings. Encoded key bytes become strings through
 * FileCryptoUtils.decryptToString, and encrypt and decrypt get bytes back with
 * FileCryptoUtils.encryptToBytes before building X.509 or PKCS#8 key specs. A static initializer
 * creates one pair per class load for the key fields. Both methods call doFinal per chunk and
 * concatenate the results.
 */
package app.support;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import com.welvidor.natives.ivp.common.util.FileCryptoUtils;

public class RsaUtil {

    public final static String ALGORITHM = "RSA";
    private final static String PUBLIC_KEY_NAME = "RSAPublicKey";
    private final static String PRIVATE_KEY_NAME = "RSAPrivateKey";
    /**
     * Encryption feeds at most 117 plaintext bytes to each doFinal; decryption reads 128-byte
     * blocks, the output size of one RSA operation with the 1024-bit keys made here.
     */
    private final static int MAX_ENCRYPT_BLOCK = 117;
    private final static int MAX_DECRYPT_BLOCK = 128;

    /**
     * Filled by the static initializer from a pair generated at class load, so it differs each
     * time the process starts; if that step throws, both key fields stay null.
     */
    public static String publicKey;
    private static String privateKey;

    static {
        try {
            Map<String, Object> keyMap = RsaUtil.generateKeyMap();
            String priKey = FileCryptoUtils.decryptToString(((Key) keyMap.get(PRIVATE_KEY_NAME)).getEncoded());
            String pubKey = FileCryptoUtils.decryptToString(((Key) keyMap.get(PUBLIC_KEY_NAME)).getEncoded());
            privateKey = priKey;
            publicKey = pubKey;
            System.out.println("The public Key is:" + publicKey);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("RSAUtil generate key error:" + e.getMessage());
        }
    }

    /**
     * Demonstrates a round trip: generates a pair, prints both keys, encrypts a JSON-like string
     * with the public key, then decrypts it with the private key and prints the result.
     */
    public static void main(String[] args) throws Exception {
        //【公私钥生成】
        // 1.初始化得到密钥并转化为字符串
        Map<String, Object> keyMap = RsaUtil.generateKeyMap();
        String privateKey = FileCryptoUtils.decryptToString(((Key) keyMap.get(PRIVATE_KEY_NAME)).getEncoded()); // 将密钥转换为字符串
        String publicKey = FileCryptoUtils.decryptToString(((Key) keyMap.get(PUBLIC_KEY_NAME)).getEncoded()); // 解释同上
        System.out.println("privateKey:" + privateKey);
        System.out.println("publicKey:" + publicKey);
        // 2.加/解密
        String es = FileCryptoUtils.decryptToString(encrypt("{uid:100,appId:1,deviceId:'abcd'}".getBytes("utf8"), publicKey)); // 公钥加密
        System.out.println("the encrypt source:" + es);
        byte[] bds = decrypt(FileCryptoUtils.encryptToBytes(es), privateKey); // 私钥解密
        String ns = new String(bds, "utf8");
        System.out.println("source is:" + ns); // 加/解密后内容,与原始内容一致
    }

    public static Map<String, Object> generateKeyMap() throws Exception {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(RsaUtil.ALGORITHM);
        keyPairGen.initialize(1024);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        // The map holds the key objects themselves; callers cast to Key and call getEncoded to get
        // X.509 bytes for the public key and PKCS#8 bytes for the private key.
        Map<String, Object> keyMap = new HashMap<String, Object>(2);
        keyMap.put(PUBLIC_KEY_NAME, publicKey);
        keyMap.put(PRIVATE_KEY_NAME, privateKey);
        return keyMap;
    }

    public static byte[] encrypt(byte[] data, String publicKey) throws Exception {
        byte[] keyBytes = FileCryptoUtils.encryptToBytes(publicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(RsaUtil.ALGORITHM);
        PublicKey publicK = keyFactory.generatePublic(keySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, publicK);
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return encryptedData;
    }

    public static byte[] decrypt(byte[] data, String privateKey) throws Exception {
        // A null key string selects the private key made by the static initializer, the pair whose
        // public half is in publicKey.
        byte[] keyBytes = FileCryptoUtils.encryptToBytes(privateKey == null ? RsaUtil.privateKey : privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(RsaUtil.ALGORITHM);
        PrivateKey privateK = keyFactory.generatePrivate(pkcs8KeySpec);
        // 对数据解密
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, privateK);
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段解密
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        byte[] decryptedData = out.toByteArray();
        out.close();
        return decryptedData;
    }

}
