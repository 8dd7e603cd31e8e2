/*
 * Holds the details that a store reports about one certificate or key as plain bean properties,
 * each with a getter and a setter and no checks. Every field starts out non-null: text as an empty
 * string, the key size as zero and the extensions as an empty Vector. The setters store null
 * exactly as given, however, so a getter can return null after a null is set.
 */
package LorneTro;

import java.util.Vector;

/**
 * What a store tells of a certificate or key. Thumbprints are upper-case hex; the extensions are
 * ExtensionEntry.
 */
public class CertificateInfo
{
	/**
	 * DER bytes of the certificate; the getter and the setter share this array rather than copying
	 * it.
	 */
	private byte[] encoded = new byte[0];
	
	private String subject = "";
	
	private String subjectDn = "";
	
	private String issuer = "";
	
	private String serialNumber = "";
	
	private String notBefore = "";
	
	private String notAfter = "";
	
	private String version = "";
	
	private String keyAlgorithm = "";
	
	private int keySize = 0;
	
	private String keyInfo = "";
	
	private String signatureAlgorithm = "";
	
	/**
	 * A raw Vector, so callers have to cast each element they read.
	 */
	private Vector extensions = new Vector();
	
	private String md5Thumbprint = "";
	
	private String sha1Thumbprint = "";
	
	private String sha256Thumbprint = "";
	
	private String alias = "";
	
	private boolean generated = false;
	
	public byte[] getEncoded()
	{
		return encoded;
	}
	
	/**
	 * Keeps the array it is given, so later changes to that array show through getEncoded.
	 */
	public void setEncoded(byte[] value)
	{
		this.encoded = value;
	}
	
	public String getSubject()
	{
		return subject;
	}
	
	public void setSubject(String value)
	{
		this.subject = value;
	}
	
	public String getSubjectDn()
	{
		return subjectDn;
	}
	
	public void setSubjectDn(String value)
	{
		this.subjectDn = value;
	}
	
	public String getIssuer()
	{
		return issuer;
	}
	
	public void setIssuer(String value)
	{
		this.issuer = value;
	}
	
	public String getSerialNumber()
	{
		return serialNumber;
	}
	
	public void setSerialNumber(String value)
	{
		this.serialNumber = value;
	}
	
	public String getNotBefore()
	{
		return notBefore;
	}
	
	public void setNotBefore(String value)
	{
		this.notBefore = value;
	}
	
	public String getNotAfter()
	{
		return notAfter;
	}
	
	public void setNotAfter(String value)
	{
		this.notAfter = value;
	}
	
	public String getVersion()
	{
		return version;
	}
	
	public void setVersion(String value)
	{
		this.version = value;
	}
	
	public String getKeyAlgorithm()
	{
		return keyAlgorithm;
	}
	
	public void setKeyAlgorithm(String value)
	{
		this.keyAlgorithm = value;
	}
	
	public int getKeySize()
	{
		return keySize;
	}
	
	/**
	 * No range check: zero or a negative size is stored unchanged.
	 */
	public void setKeySize(int value)
	{
		this.keySize = value;
	}
	
	public String getKeyInfo()
	{
		return keyInfo;
	}
	
	public void setKeyInfo(String value)
	{
		this.keyInfo = value;
	}
	
	public String getSignatureAlgorithm()
	{
		return signatureAlgorithm;
	}
	
	public void setSignatureAlgorithm(String value)
	{
		this.signatureAlgorithm = value;
	}
	
	/**
	 * Returns the live Vector, so adding to it changes this object's extensions.
	 */
	public Vector getExtensions()
	{
		return extensions;
	}
	
	/**
	 * Replaces the list object itself and accepts any Vector, null included, which getExtensions
	 * then returns as is.
	 */
	public void setExtensions(Vector value)
	{
		this.extensions = value;
	}
	
	public String getMd5Thumbprint()
	{
		return md5Thumbprint;
	}
	
	public void setMd5Thumbprint(String value)
	{
		this.md5Thumbprint = value;
	}
	
	public String getSha1Thumbprint()
	{
		return sha1Thumbprint;
	}
	
	public void setSha1Thumbprint(String value)
	{
		this.sha1Thumbprint = value;
	}
	
	public String getSha256Thumbprint()
	{
		return sha256Thumbprint;
	}
	
	public void setSha256Thumbprint(String value)
	{
		this.sha256Thumbprint = value;
	}
	
	public String getAlias()
	{
		return alias;
	}
	
	public void setAlias(String value)
	{
		this.alias = value;
	}
	
	public boolean isGenerated()
	{
		return generated;
	}
	
	public void setGenerated(boolean value)
	{
		this.generated = value;
	}
}
