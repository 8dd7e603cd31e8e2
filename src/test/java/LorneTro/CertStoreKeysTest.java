package LorneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import org.junit.jupiter.api.Test;

class CertStoreKeysTest {
   private static final byte[] DATA = "signed by the loaded key".getBytes();

   private static byte[] key(String name) throws Exception {
      return CertStoreCertificatesTest.resource("/keys/" + name);
   }

   /**
    * The JDK's reading of the PKCS#8 file of the test key of that algorithm.
    */
   private static PrivateKey reference(String algorithm) throws Exception {
      String pem = new String(key(algorithm.toLowerCase() + "_p8.pem")).replaceAll("-----[A-Z ]+-----|\\s", "");
      return KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
   }

   private static PublicKey referencePublic(String algorithm) throws Exception {
      if (algorithm.equals("RSA")) {
         RSAPrivateCrtKey rsa = (RSAPrivateCrtKey)reference("RSA");
         return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent()));
      }

      DSAPrivateKey dsa = (DSAPrivateKey)reference("DSA");
      BigInteger p = dsa.getParams().getP();
      BigInteger g = dsa.getParams().getG();
      return KeyFactory.getInstance("DSA").generatePublic(new DSAPublicKeySpec(g.modPow(dsa.getX(), p), p, dsa.getParams().getQ(), g));
   }

   /**
    * Loads the key, and checks that its private key signs what the reference public key verifies.
    */
   private static CertStoreApi assertSigns(int format, byte[] data, String password, String algorithm) throws Exception {
      CertStoreApi store = CertStoreBase.open(format, data, password);
      assertTrue(store.hasPrivateKey("*"));
      assertEquals(algorithm.equals("RSA") ? 1 : 2, store.getKeyType());
      Signature signer = Signature.getInstance("SHA256with" + algorithm);
      signer.initSign(store.getPrivateKey("*", password));
      signer.update(DATA);
      Signature verifier = Signature.getInstance("SHA256with" + algorithm);
      verifier.initVerify(referencePublic(algorithm));
      verifier.update(DATA);
      assertTrue(verifier.verify(signer.sign()));
      return store;
   }

   private static void assertPublic(int format, byte[] data, String algorithm) throws Exception {
      CertStoreApi store = CertStoreBase.open(format, data, "");
      assertEquals(referencePublic(algorithm), store.getPublicKey("*", null));
      assertFalse(store.hasPrivateKey("*"));
   }

   @Test
   void aLonePrivateKeySignsAndGetsASelfSignedEntry() throws Exception {
      CertificateInfo info = assertSigns(7, key("rsa.pem"), "", "RSA").getEntry("*", null);
      assertTrue(info.getSubject().matches("CN=pem_key_\\d+"));
      assertTrue(info.isGenerated());
      assertEquals(512, info.getKeySize());
      java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", java.util.Locale.US);
      assertEquals(365, (format.parse(info.getNotAfter()).getTime() - format.parse(info.getNotBefore()).getTime()) / 86400000L);
   }

   @Test
   void readsPemKeysPlainAndEncrypted() throws Exception {
      assertSigns(7, key("rsa_des3.pem"), "secret", "RSA");
      assertSigns(7, key("dsa.pem"), "", "DSA");
      assertSigns(7, key("dsa_des3.pem"), "secret", "DSA");
   }

   @Test
   void readsPkcs8KeysPlainAndEncrypted() throws Exception {
      assertSigns(7, key("rsa_p8.pem"), "", "RSA");
      assertSigns(7, key("dsa_p8.pem"), "", "DSA");
      assertSigns(7, key("rsa_p8enc.pem"), "secret", "RSA");
   }

   @Test
   void readsPublicKeysAndWhatGetPublicKeyEncodedWrites() throws Exception {
      assertPublic(10, key("rsa.pub"), "RSA");
      assertPublic(13, Base64.getEncoder().encode(key("rsa.pub")), "RSA");
      assertPublic(7, key("rsa_ssh2.pub"), "RSA");
      for(String algorithm : new String[]{"RSA", "DSA"}) {
         String encoded = CertStoreBase.open(7, key(algorithm.toLowerCase() + ".pem"), "").getPublicKeyEncoded("*", null);
         assertPublic(7, encoded.getBytes(), algorithm);
      }
   }

   @Test
   void readsSshKeys() throws Exception {
      assertSigns(7, key("rsa_sshcom.key"), "", "RSA");
      assertSigns(7, key("rsa_sshcom_enc.key"), "secret", "RSA");
      assertSigns(7, key("dsa_sshcom.key"), "", "DSA");
   }

   @Test
   void readsPuttyKeys() throws Exception {
      assertSigns(15, key("rsa.ppk"), "", "RSA");
      assertSigns(14, Base64.getEncoder().encode(key("rsa_enc.ppk")), "secret", "RSA");
      assertSigns(15, key("dsa.ppk"), "", "DSA");
   }

   @Test
   void readsXmlKeys() throws Exception {
      RSAPrivateCrtKey rsa = (RSAPrivateCrtKey)reference("RSA");
      String xml = "<KeyInfo><KeyValue><RSAKeyValue>" + element("Modulus", rsa.getModulus()) + element("Exponent", rsa.getPublicExponent())
         + element("D", rsa.getPrivateExponent()) + element("P", rsa.getPrimeP()) + element("Q", rsa.getPrimeQ())
         + element("InverseQ", rsa.getCrtCoefficient()) + "</RSAKeyValue></KeyValue></KeyInfo>";
      assertSigns(17, xml.getBytes(), "", "RSA");
      DSAPrivateKey dsa = (DSAPrivateKey)reference("DSA");
      xml = "<DSAKeyValue>" + element("P", dsa.getParams().getP()) + element("Q", dsa.getParams().getQ()) + element("G", dsa.getParams().getG())
         + element("X", dsa.getX()) + "</DSAKeyValue>";
      assertSigns(16, Base64.getEncoder().encode(xml.getBytes()), "", "DSA");
      String certificate = new String(CertStoreCertificatesTest.resource("/certs/dsacert.pem")).replaceAll("-----[A-Z ]+-----", "");
      xml = "<X509Data><X509Certificate>" + certificate + "</X509Certificate></X509Data>";
      assertEquals("O=Lorne Test, CN=Lorne DSA", CertStoreBase.open(17, xml.getBytes(), "").getEntry("*", null).getSubject());
   }

   private static String element(String name, BigInteger value) {
      return "<" + name + ">" + Base64.getEncoder().encodeToString(KeyUtil.toUnsignedBytes(value)) + "</" + name + ">";
   }

   @Test
   void aWrongPasswordAnUnknownLabelOrSshAlgorithmIsRefused() throws Exception {
      assertThrows(StoreException.class, () -> CertStoreBase.open(7, key("rsa_des3.pem"), "wrong"));
      assertThrows(StoreException.class, () -> CertStoreBase.open(7, key("rsa_p8enc.pem"), "wrong"));
      String unknown = new String(key("rsa.pem")).replace("RSA PRIVATE KEY", "EC PRIVATE KEY");
      assertEquals(271, assertThrows(StoreException.class, () -> CertStoreBase.open(7, unknown.getBytes(), "")).getCode());
      byte[] blob = ("\u0000\u0000\u0000\u000bssh-ed25519\u0000\u0000\u0000\u0001x").getBytes();
      String line = "ssh-rsa " + Base64.getEncoder().encodeToString(blob);
      assertEquals(271, assertThrows(StoreException.class, () -> CertStoreBase.open(10, line.getBytes(), "")).getCode());
   }
}
