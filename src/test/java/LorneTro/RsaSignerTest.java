/*
 * Checks RsaSigner against the JDK's own RSA signatures, using one 2048-bit key made once for the
 * class. The JDK's "withRSA" algorithms use PKCS#1 v1.5, which is deterministic, so byte-for-byte
 * equality shows that the digest encoding and padding match. The key is handed over as
 * RsaKeyParts, either with every CRT value or with only modulus, exponent and d. Other tests cover
 * verification, replacing a key, and the errors for a missing key, a bad hash or a small modulus.
 */
package LorneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RsaSignerTest {
   private static final byte[] DATA = "the data to sign".getBytes();
   private static KeyPair pair;
   /**
    * Unsigned big-endian bytes of each CRT value, filled once in makeKey and reused by most tests.
    */
   private static RsaKeyParts parts;

   @BeforeAll
   static void makeKey() throws Exception {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      pair = generator.generateKeyPair();
      RSAPrivateCrtKey key = (RSAPrivateCrtKey)pair.getPrivate();
      parts = new RsaKeyParts();
      parts.modulus = KeyUtil.toUnsignedBytes(key.getModulus());
      parts.exponent = KeyUtil.toUnsignedBytes(key.getPublicExponent());
      parts.d = KeyUtil.toUnsignedBytes(key.getPrivateExponent());
      parts.p = KeyUtil.toUnsignedBytes(key.getPrimeP());
      parts.q = KeyUtil.toUnsignedBytes(key.getPrimeQ());
      parts.dp = KeyUtil.toUnsignedBytes(key.getPrimeExponentP());
      parts.dq = KeyUtil.toUnsignedBytes(key.getPrimeExponentQ());
      parts.inverseQ = KeyUtil.toUnsignedBytes(key.getCrtCoefficient());
   }

   private static byte[] jdkSignature(String algorithm) throws Exception {
      Signature signature = Signature.getInstance(algorithm);
      signature.initSign(pair.getPrivate());
      signature.update(DATA);
      return signature.sign();
   }

   @Test
   void signsAsTheJdkDoesAndVerifies() throws Exception {
      RsaSigner signer = new RsaSigner();
      signer.setKeyParams(parts);
      byte[] signature = signer.sign(DATA, "SHA256");
      assertArrayEquals(jdkSignature("SHA256withRSA"), signature);
      assertTrue(signer.verify(DATA, "SHA256", signature));
   }

   @Test
   void everyHashMatchesTheJdkWithCrtOrWithDAlone() throws Exception {
      // Only n, e and d are set, so the signer must reach the same bytes without the CRT values.
      RsaKeyParts plain = new RsaKeyParts();
      plain.modulus = parts.modulus;
      plain.exponent = parts.exponent;
      plain.d = parts.d;
      for(RsaKeyParts key : new RsaKeyParts[]{parts, plain}) {
         RsaSigner signer = new RsaSigner();
         signer.setKeyParams(key);
         for(String hash : new String[]{"MD2", "MD5", "SHA1", "SHA224", "SHA384", "SHA512"}) {
            assertArrayEquals(jdkSignature(hash + "withRSA"), signer.sign(DATA, hash), hash);
         }

         // Passing a hash object instead of a name must give the same SHA-512 signature.
         assertArrayEquals(jdkSignature("SHA512withRSA"), signer.sign(DATA, new Sha512Hash()));
      }
   }

   @Test
   void aKeyOfNAndDAloneDropsTheCrtPartsOfTheKeyBefore() throws Exception {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(1024);
      RSAPrivateCrtKey other = (RSAPrivateCrtKey)generator.generateKeyPair().getPrivate();
      RsaKeyParts plain = new RsaKeyParts();
      plain.modulus = KeyUtil.toUnsignedBytes(other.getModulus());
      plain.d = KeyUtil.toUnsignedBytes(other.getPrivateExponent());
      RsaSigner signer = new RsaSigner();
      signer.setKeyParams(parts);
      signer.setKeyParams(plain);
      Signature signature = Signature.getInstance("SHA1withRSA");
      signature.initSign(other);
      signature.update(DATA);
      assertArrayEquals(signature.sign(), signer.sign(DATA, "SHA1"));
   }

   @Test
   void verifyRejectsAlteredDataOrSignature() throws Exception {
      RsaSigner signer = new RsaSigner();
      signer.setKeyParams(parts);
      byte[] signature = signer.sign(DATA, "SHA1");
      assertFalse(signer.verify("other data".getBytes(), "SHA1", signature));
      // Flipping the lowest bit of one byte must make verification fail.
      signature[10] ^= 1;
      assertFalse(signer.verify(DATA, "SHA1", signature));
   }

   @Test
   void ripemd160AndARawHashVerify() throws Exception {
      RsaSigner signer = new RsaSigner();
      signer.setKeyParams(parts);
      assertTrue(signer.verify(DATA, "RIPEMD160", signer.sign(DATA, "RIPEMD160")));
      // 36 bytes: the 16-byte MD5 digest followed by the 20-byte SHA-1 digest, signed as a
      // ready-made hash through NoHash.
      byte[] raw = new byte[36];
      System.arraycopy(MessageDigest.getInstance("MD5").digest(DATA), 0, raw, 0, 16);
      System.arraycopy(MessageDigest.getInstance("SHA-1").digest(DATA), 0, raw, 16, 20);
      assertTrue(signer.verify(raw, new NoHash(), signer.sign(raw, new NoHash())));
   }

   @Test
   void signingNeedsAKeyAndAKnownHash() throws Exception {
      assertThrows(CryptoException.class, () -> new RsaSigner().sign(DATA, "SHA1"));
      RsaSigner signer = new RsaSigner();
      signer.setKeyParams(parts);
      // null, the unknown name SHA3 and the value 5 each fail with their own exception type.
      assertThrows(NullArgumentException.class, () -> signer.sign(DATA, null));
      assertThrows(CryptoException.class, () -> signer.sign(DATA, "SHA3"));
      assertThrows(IllegalArgumentException.class, () -> signer.sign(DATA, 5));
   }

   @Test
   void aCheckingSignerRefusesAnIllegalKeySize() {
      RsaKeyParts small = new RsaKeyParts();
      // 2^255 + 1 has 256 bits, so the modulus is 32 bytes, and bytes 01 00 01 are the exponent
      // 65537. A checking signer made with true must refuse this key in setKeyParams.
      small.modulus = KeyUtil.toUnsignedBytes(BigInteger.ONE.shiftLeft(255).add(BigInteger.ONE));
      small.exponent = new byte[]{1, 0, 1};
      CryptoException e = assertThrows(CryptoException.class, () -> new RsaSigner(true).setKeyParams(small));
      assertTrue(e.getMessage().startsWith("Illegal key size"));
   }
}
