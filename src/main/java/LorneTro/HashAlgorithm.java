/*
 * Maps an algorithm name to a subclass and hashes data with the platform's MessageDigest, under
 * the digest name that the subclass passes in. create normalises the name and picks the matching
 * subclass; any other name is rejected with a CryptoException.
 */
package LorneTro;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HashAlgorithm {
   private final String digestName;

   protected HashAlgorithm(String digestName) {
      this.digestName = digestName;
   }

   /**
    * Names are matched without case and dashes: MD2, MD5, SHA1, SHA224, SHA256, SHA384, SHA512,
    * RIPEMD160, and NONE for a hash that is already computed.
    */
   public static HashAlgorithm create(String name) throws CryptoException {
      // Dashes are removed and case is ignored, so "sha-256" and "SHA256" both match; a null name
      // throws a NullPointerException here.
      String key = name.replace("-", "").toUpperCase();
      if (key.equals("MD2")) {
         return new Md2Hash();
      } else if (key.equals("MD5")) {
         return new Md5Hash();
      } else if (key.equals("SHA1") || key.equals("SHA")) {
         return new Sha1Hash();
      } else if (key.equals("SHA224")) {
         return new Sha224Hash();
      } else if (key.equals("SHA256")) {
         return new Sha256Hash();
      } else if (key.equals("SHA384")) {
         return new Sha384Hash();
      } else if (key.equals("SHA512")) {
         return new Sha512Hash();
      } else if (key.equals("RIPEMD160")) {
         return new Ripemd160Hash();
      } else if (key.equals("NONE")) {
         return new NoHash();
      } else {
         throw new CryptoException("Unsupported hash algorithm: " + name + ".");
      }
   }

   public byte[] computeHash(byte[] data) throws CryptoException {
      try {
         // A new MessageDigest is fetched on each call, so instances keep no digest state between
         // calls; a missing provider becomes a CryptoException.
         return MessageDigest.getInstance(this.digestName).digest(data);
      } catch (NoSuchAlgorithmException e) {
         throw new CryptoException("Hash algorithm not available: " + this.digestName + ".");
      }
   }
}
