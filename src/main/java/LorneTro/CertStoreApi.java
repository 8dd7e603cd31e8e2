/*
 * Declares the operations of a certificate and key store: loading data given in a numbered format
 * with a password, clearing it, and looking up entries, keys, chains and certificates by subject,
 * encoded certificate or thumbprint.
 */
package LorneTro;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * A store of certificates and keys.
 */
public interface CertStoreApi
{
	void load(int format, byte[] data, String password);
	
	void reset();
	
	CertificateInfo getEntry(String subject, byte[] cer);
	
	PrivateKey getPrivateKey(String subject, String passphrase);
	
	PublicKey getPublicKey(String subject, byte[] cer);
	
	String getPublicKeyEncoded(String subject, byte[] cer);
	
	boolean hasPrivateKey(String subject);
	
	String getKeyAlias(String thumbPrint);
	
	int getKeyType();
	
	CertificateData[] getCertificateChain(String subject);
	
	Certificate[] getCertificates(String subject);
	
	X509Certificate getX509Certificate();
	
	void setCertificate(X509Certificate certificate);
}
