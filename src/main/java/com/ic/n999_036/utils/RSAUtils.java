/*
 * Provides RSA encryption, decryption, key generation and SHA256withRSA signing over Base64
 * strings. Public keys travel as Base64 X.509 encodings and private keys as Base64 PKCS#8
 * encodings. The private parsers rebuild key objects on every call, so no key state is kept
 * between calls. The strings that generateKeyPairWithStrings produces are exactly the form that
 * encrypt, decrypt, sign and verify accept.
 */
package com.ic.n999_036.utils;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Java RSA加密解密工具类
 */
public class RSAUtils {
    /**
     * 加密解密算法
     */
    public static final String KEY_ALGORITHM = "RSA";
    /**
     * ECB with PKCS#1 v1.5 padding handles a single block. With a 2048-bit key, one call takes at
     * most 245 input bytes (256 minus 11 bytes of padding), and longer data makes doFinal throw
     * IllegalBlockSizeException.
     */
    public static final String CIPHER_INSTANCE = "RSA/ECB/PKCS1Padding";
    
    /**
     * 密钥长度
     */
    public static final int KEY_SIZE = 2048;
    
    /**
     * 使用公钥加密数据
     *
     * @param publicKey 公钥字符串（Base64编码）
     * @param data      待加密的数据
     * @return 加密后的数据（Base64编码）
     */
    public static String encrypt(String publicKey, String data) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PublicKey pubKey = getPublicKey(publicKey);
        Cipher cipher = Cipher.getInstance(CIPHER_INSTANCE);
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        // getBytes uses the platform default charset, and decrypt rebuilds the string with that
        // same default, so round trips hold when both sides share it.
        byte[] encryptedBytes = cipher.doFinal(data.getBytes());
        // PKCS#1 v1.5 encryption padding is randomized, so encrypting the same data twice gives
        // different Base64 output.
        return Base64.getEncoder().encodeToString(encryptedBytes);
    }
    
    /**
     * 使用私钥解密数据
     *
     * @param privateKey    私钥字符串（Base64编码）
     * @param encryptedData 待解密的数据（Base64编码）
     * @return 解密后的数据
     */
    public static String decrypt(String privateKey, String encryptedData) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        PrivateKey privKey = getPrivateKey(privateKey);
        Cipher cipher = Cipher.getInstance(CIPHER_INSTANCE);
        cipher.init(Cipher.DECRYPT_MODE, privKey);
        // Malformed Base64 throws IllegalArgumentException here, which is not among the declared
        // exceptions.
        byte[] decodedBytes = Base64.getDecoder().decode(encryptedData);
        // A wrong key or altered ciphertext usually surfaces here as BadPaddingException.
        byte[] decryptedBytes = cipher.doFinal(decodedBytes);
        return new String(decryptedBytes);
    }
    
    /**
     * 生成RSA密钥对
     *
     * @return 密钥对
     * @throws NoSuchAlgorithmException 算法异常
     */
    public static KeyPair generateKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        // The 2048-bit modulus fixes ciphertext and signatures at 256 bytes, which is 344 Base64
        // characters.
        keyPairGenerator.initialize(KEY_SIZE);
        return keyPairGenerator.generateKeyPair();
    }
    
    /**
     * 生成RSA密钥对（Base64字符串格式）
     *
     * @return RSAKeyPairResult 以Base64字符串格式返回的生成的密钥对
     * @throws NoSuchAlgorithmException 算法异常
     */
    public static RSAKeyPairResult generateKeyPairWithStrings() throws NoSuchAlgorithmException {
        // 调用现有的generateKeyPair方法生成密钥对
        KeyPair keyPair = generateKeyPair();
        
        // 将公钥转换为Base64字符串
        Key publicKey = keyPair.getPublic();
        // getEncoded on an RSA public key yields the X.509 SubjectPublicKeyInfo form that
        // getPublicKey parses back.
        String publicKeyString = Base64.getEncoder().encodeToString(publicKey.getEncoded());
        
        // 将私钥转换为Base64字符串
        Key privateKey = keyPair.getPrivate();
        // getEncoded on the private key yields PKCS#8, which matches what getPrivateKey expects.
        String privateKeyString = Base64.getEncoder().encodeToString(privateKey.getEncoded());
        
        // 返回包含密钥对的结果对象
        return new RSAKeyPairResult(publicKeyString, privateKeyString);
    }
    
    /**
     * 获取公钥
     *
     * @param publicKey 公钥字符串（Base64编码）
     * @return 公钥对象
     */
    private static PublicKey getPublicKey(String publicKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] keyBytes = Base64.getDecoder().decode(publicKey);
        // The bytes must be an X.509 encoding; a bare PKCS#1 public key fails with
        // InvalidKeySpecException.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        return keyFactory.generatePublic(keySpec);
    }
    
    /**
     * 获取私钥
     *
     * @param privateKey 私钥字符串（Base64编码）
     * @return 私钥对象
     */
    private static PrivateKey getPrivateKey(String privateKey) throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] keyBytes = Base64.getDecoder().decode(privateKey);
        // The bytes must be PKCS#8; a bare PKCS#1 private key fails with InvalidKeySpecException.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        return keyFactory.generatePrivate(keySpec);
    }
    
    /**
     * 生成数字签名
     *
     * @param privateKey 私钥字符串（Base64编码）
     * @param data       待签名的数据
     * @return 签名（Base64编码）
     */
    public static String sign(String privateKey, String data) throws InvalidKeyException, NoSuchAlgorithmException,
            SignatureException, InvalidKeySpecException {
        PrivateKey privKey = getPrivateKey(privateKey);
        // The data is hashed with SHA-256 before signing, so unlike encrypt it accepts data of any
        // length.
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(privKey);
        // Uses the same default-charset encoding as verify, so both sides must produce identical
        // bytes for the signature to match.
        signature.update(data.getBytes());
        byte[] signatureBytes = signature.sign();
        return Base64.getEncoder().encodeToString(signatureBytes);
    }
    
    /**
     * 验证数字签名
     *
     * @param publicKey 公钥字符串（Base64编码）
     * @param data      原始数据
     * @param sign      签名（Base64编码）
     * @return 验证结果
     */
    public static boolean verify(String publicKey, String data, String sign) throws InvalidKeyException, NoSuchAlgorithmException,
            SignatureException, InvalidKeySpecException {
        PublicKey pubKey = getPublicKey(publicKey);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(pubKey);
        signature.update(data.getBytes());
        byte[] signatureBytes = Base64.getDecoder().decode(sign);
        return signature.verify(signatureBytes);
    }
    
    /**
     * RSA 密钥对结果类
     * 用于封装以Base64字符串格式返回的RSA公钥和私钥
     */
    public static class RSAKeyPairResult {
        private final String publicKey;
        private final String privateKey;
        
        public RSAKeyPairResult(String publicKey, String privateKey) {
            this.publicKey = publicKey;
            this.privateKey = privateKey;
        }
        
        public String getPublicKey() {
            return publicKey;
        }
        
        public String getPrivateKey() {
            return privateKey;
        }
        
        @Override
        public String toString() {
            return "RSAKeyPairResult{publicKey='" + publicKey + "', privateKey='" + privateKey + "'}";
        }
    }
    
}
