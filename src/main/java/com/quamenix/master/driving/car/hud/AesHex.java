/*
 * Converts between text and uppercase hex, and performs AES encryption and decryption with a key
 * derived from a seed string. The string-level encrypt hashes the seed through getRawKey, encrypts
 * the platform-default bytes of the text, and hex-encodes the cipher output. decrypt reverses this
 * by parsing hex with toByte before decrypting and building a String. A round trip needs the same
 * seed and the same default charset on both sides.
 */
package com.quamenix.master.driving.car.hud;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesHex {

   private static final String HEX = "0123456789ABCDEF";

   /**
    * Emits the high nibble, then the low nibble. Masking with 15 after the shift discards
    * sign-extended bits, so byte -1 becomes "FF" and 0x3C becomes "3C".
    */
   private static void appendHex(StringBuffer sb, byte b) {
      sb.append(HEX.charAt(b >> 4 & 15)).append(HEX.charAt(b & 15));
   }

   public static String decrypt(String seed, String encrypted) throws Exception {
      byte[] result = decrypt(getRawKey(seed.getBytes()), toByte(encrypted));
      return new String(result);
   }

   public static String encrypt(String seed, String clear) throws Exception {
      byte[] result = encrypt(getRawKey(seed.getBytes()), clear.getBytes());
      return toHex(result);
   }

   public static String fromHex(String hex) {
      return new String(toByte(hex));
   }

   // the AES key is the MD5 digest of the seed
   public static byte[] getRawKey(byte[] seed) throws Exception {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      byte[] hash = digest.digest(seed);
      // The MD5 digest is always 16 bytes, so any seed length gives a 128-bit AES key.
      return (new SecretKeySpec(hash, "AES")).getEncoded();
   }

   public static byte[] toByte(String hex) {
      // An odd-length input drops its last character, so "ABC" yields the single byte 0xAB. Each
      // pair is parsed in base 16 and then truncated, so "FF" gives -1.
      int length = hex.length() / 2;
      byte[] result = new byte[length];

      for(int i = 0; i < length; ++i) {
         int start = i * 2;
         result[i] = Integer.valueOf(hex.substring(start, start + 2), 16).byteValue();
      }

      return result;
   }

   public static String toHex(String text) {
      return toHex(text.getBytes());
   }

   public static String toHex(byte[] bytes) {
      // A null input maps to the empty string instead of throwing.
      if(bytes == null) {
         return "";
      } else {
         StringBuffer sb = new StringBuffer(bytes.length * 2);

         for(int i = 0; i < bytes.length; ++i) {
            appendHex(sb, bytes[i]);
         }

         return sb.toString();
      }
   }

   public static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
      SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
      // The bare "AES" name takes the provider's default mode and padding, so encrypt and decrypt
      // must run with the same provider to match.
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.ENCRYPT_MODE, keySpec);
      return cipher.doFinal(clear);
   }

   public static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
      SecretKeySpec keySpec = new SecretKeySpec(raw, "AES");
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.DECRYPT_MODE, keySpec);
      return cipher.doFinal(encrypted);
   }
}
