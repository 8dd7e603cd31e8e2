/*
 * Tests CertStoreBase on certificate input: a two-certificate PEM chain, a DSA certificate, and
 * text-wrapped forms of the same data. Lookups, descriptions, chains and public keys are checked
 * against what the JDK's CertificateFactory reads from the same resources.
 */
package LorneTro;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.Test;

class CertStoreCertificatesTest {
   private static final String LEAF = "C=GB, O=Lorne Test, OU=Services, CN=leaf.lorne.test";
   private static final String ROOT = "C=GB, O=Lorne Test, CN=Lorne Root CA";

   /**
    * Reads a classpath resource whole; CertStoreKeysTest uses it too.
    */
   static byte[] resource(String name) throws Exception {
      return CertStoreCertificatesTest.class.getResourceAsStream(name).readAllBytes();
   }

   /**
    * The chain's certificates as the JDK reads them: the leaf, then the root.
    */
   private static List<? extends Certificate> jdkChain() throws Exception {
      return List.copyOf(CertificateFactory.getInstance("X.509").generateCertificates(CertStoreCertificatesTest.class.getResourceAsStream("/certs/chain.pem")));
   }

   @Test
   void loadsAChainAndDescribesItsFirstCertificate() throws Exception {
      // The subject * picks the first certificate in the file, the leaf; dates are day, month
      // name, year and 24-hour time, and the serial is upper-case hex.
      CertificateInfo info = CertStoreBase.open(7, resource("/certs/chain.pem"), "").getEntry("*", null);
      assertEquals(LEAF, info.getSubject());
      assertEquals(ROOT, info.getIssuer());
      assertEquals("0A1B", info.getSerialNumber());
      assertEquals("12-Dec-2026 06:18:31", info.getNotBefore());
      assertEquals("16-Mar-2029 06:18:31", info.getNotAfter());
      assertEquals("RSA", info.getKeyAlgorithm());
      assertEquals(1024, info.getKeySize());
      assertEquals("sha256RSA", info.getSignatureAlgorithm());
      assertEquals("V3", info.getVersion());
      assertEquals(4, info.getExtensions().size());
      assertTrue(((ExtensionEntry)info.getExtensions().get(0)).critical);
      assertEquals("DD4E7BE902D9A8C5B542C2B1EE35F60C", info.getMd5Thumbprint());
      assertEquals("8123352785AAFA9FEA7BE0C619BC234658FE55E3", info.getSha1Thumbprint());
      assertEquals("DC4107A6293E47FB64525435FAB643176CADFD32280FCE7BB78DB72E1FCD3D3C", info.getSha256Thumbprint());
   }

   @Test
   void findsBySubjectPartAndRefusesAnUnknownSubject() throws Exception {
      CertStoreApi store = CertStoreBase.open(7, resource("/certs/chain.pem"), "");
      // A subject part matches regardless of case, so root ca finds Lorne Root CA, and
      // getX509Certificate then gives that entry; an unmatched subject fails with code 272.
      assertEquals(ROOT, store.getEntry("root ca", null).getSubject());
      assertEquals(jdkChain().get(1), store.getX509Certificate());
      StoreException e = assertThrows(StoreException.class, () -> store.getEntry("CN=nobody", null));
      assertEquals(272, e.getCode());
   }

   @Test
   void givesTheChainFromTheLeafToTheRoot() throws Exception {
      CertStoreApi store = CertStoreBase.open(7, resource("/certs/chain.pem"), "");
      // The chain runs from the named certificate up through its issuers, leaf first; starting
      // from the root gives only the root.
      CertificateData[] chain = store.getCertificateChain(LEAF);
      assertEquals(2, chain.length);
      assertArrayEquals(jdkChain().get(0).getEncoded(), chain[0].encoded());
      assertArrayEquals(jdkChain().get(1).getEncoded(), chain[1].encoded());
      assertArrayEquals(jdkChain().toArray(), store.getCertificates(LEAF));
      assertEquals(1, store.getCertificateChain(ROOT).length);
   }

   @Test
   void aLeafWithoutItsIssuerIsAChainOfOne() throws Exception {
      String pem = new String(resource("/certs/chain.pem"), StandardCharsets.US_ASCII);
      // Cuts the PEM after the first END marker, which is 25 characters long, leaving only the
      // leaf, so its issuer cannot be found.
      String leaf = pem.substring(0, pem.indexOf("-----END CERTIFICATE-----") + 25);
      assertEquals(1, CertStoreBase.open(7, leaf.getBytes(), "").getCertificateChain(LEAF).length);
   }

   @Test
   void givesTheCertificatesPublicKey() throws Exception {
      CertStoreApi store = CertStoreBase.open(7, resource("/certs/chain.pem"), "");
      assertEquals(jdkChain().get(0).getPublicKey(), store.getPublicKey(LEAF, null));
      assertTrue(store.getPublicKeyEncoded(LEAF, null).startsWith("-----BEGIN RSA PUBLIC KEY-----"));
      // A store holding only certificates reports key type -1 and no private key.
      assertEquals(-1, store.getKeyType());
      assertFalse(store.hasPrivateKey(LEAF));
   }

   @Test
   void aDsaCertificateGivesItsKeyAndSize() throws Exception {
      // The DSA public key must equal the key the JDK reads from the same certificate.
      CertStoreApi store = CertStoreBase.open(7, resource("/certs/dsacert.pem"), "");
      CertificateInfo info = store.getEntry("*", null);
      assertEquals("DSA", info.getKeyAlgorithm());
      assertEquals(1024, info.getKeySize());
      Certificate jdk = CertificateFactory.getInstance("X.509").generateCertificate(getClass().getResourceAsStream("/certs/dsacert.pem"));
      assertEquals(jdk.getPublicKey(), store.getPublicKey("*", null));
   }

   @Test
   void readsTheTextWrappedFormats() throws Exception {
      Base64.Encoder base64 = Base64.getEncoder();
      byte[] pem = resource("/certs/chain.pem");
      // Format 6 is fed Base64 of the PEM text, 9 Base64 of DER, and 8 DER Base64-encoded twice.
      // Whitespace-only input opens with key type 0, and format 99 fails with code 271.
      assertEquals(LEAF, CertStoreBase.open(6, base64.encode(pem), "").getEntry("*", null).getSubject());
      byte[] der = jdkChain().get(1).getEncoded();
      assertEquals(ROOT, CertStoreBase.open(9, base64.encode(der), "").getEntry("*", null).getSubject());
      assertEquals(ROOT, CertStoreBase.open(8, base64.encode(base64.encode(der)), "").getEntry("*", null).getSubject());
      assertEquals(0, CertStoreBase.open(7, "  \n".getBytes(), "").getKeyType());
      StoreException e = assertThrows(StoreException.class, () -> CertStoreBase.open(99, "data".getBytes(), ""));
      assertEquals(271, e.getCode());
   }
}
