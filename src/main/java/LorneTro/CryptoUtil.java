package LorneTro;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class CryptoUtil
{
	/**
	 * A PEM or RFC 4716 block. Groups: 3 the label, 5 the label less " KEY", 7 PRIVATE or PUBLIC,
	 * 8 the header lines, 9 the base64 body.
	 */
	public static final RecordIterator PEM_PATTERN = new RecordIterator(
		"(-{4,5})( ?)BEGIN (((([A-Z0-9 ]*?)(PRIVATE|PUBLIC)?))(?: KEY)?) ?-{4,5}\\r?\\n"
		+ "((?:[A-Za-z0-9-]+:[^\\r\\n]*\\r?\\n)*)(?:\\r?\\n)?([A-Za-z0-9+/=\\s]*?)-{4,5} ?END [^\\r\\n]*?-{4,5}");
	
	/**
	 * A header line: 1 its name, 2 its value.
	 */
	public static final RecordIterator HEADER_PATTERN = new RecordIterator("(?m)^([A-Za-z0-9-]+): *([^\\r\\n]*)");
	
	/**
	 * An OpenSSH public key line: 1 the type, 2 the base64 key.
	 */
	public static final RecordIterator SSH_PATTERN = new RecordIterator("(ssh-rsa|ssh-dss) +([A-Za-z0-9+/=]+)");
	
	/**
	 * A PuTTY key file: 1 version, 2 algorithm, 3 encryption, 4 comment, 6 the public lines and 8
	 * the private lines.
	 */
	public static final RecordIterator PPK_PATTERN = new RecordIterator(
		"PuTTY-User-Key-File-(\\d+): *([^\\r\\n]+)\\r?\\nEncryption: *([^\\r\\n]+)\\r?\\nComment: *([^\\r\\n]*)\\r?\\n"
		+ "Public-Lines: *(\\d+)\\r?\\n((?:[A-Za-z0-9+/=]+\\r?\\n)*)Private-Lines: *(\\d+)\\r?\\n((?:[A-Za-z0-9+/=]+(?:\\r?\\n|$))*)");
	
	private static final Hashtable OID_NAMES = new Hashtable();
	
	private static final Hashtable SIGNATURE_NAMES = new Hashtable();
	
	static
	{
		// The array holds OID and name pairs, so its length must stay even.
		String[] names = { "2.5.4.3", "CN", "2.5.4.10", "O", "2.5.4.11", "OU", "2.5.4.6", "C", "2.5.4.7", "L",
			"2.5.4.8", "S", "1.2.840.113549.1.9.1", "E", "2.5.4.9", "STREET", "2.5.4.12", "T", "2.5.4.5", "SERIALNUMBER",
			"0.9.2342.19200300.100.1.25", "DC", "0.9.2342.19200300.100.1.1", "UID" };
		
		for (int k = 0; k < names.length; k += 2)
			OID_NAMES.put(names[k], names[k + 1]);
		
		String[] signatures = { "1.2.840.113549.1.1.2", "md2RSA", "1.2.840.113549.1.1.11", "sha256RSA",
			"1.2.840.113549.1.1.12", "sha384RSA", "1.2.840.113549.1.1.13", "sha512RSA", "1.2.840.113549.1.1.14", "sha224RSA",
			"2.16.840.1.101.3.4.3.2", "sha256DSA", "1.2.840.10045.4.1", "sha1ECDSA", "1.2.840.10045.4.3.2", "sha256ECDSA",
			"1.2.840.10045.4.3.3", "sha384ECDSA", "1.2.840.10045.4.3.4", "sha512ECDSA" };
		
		for (int k = 0; k < signatures.length; k += 2)
			SIGNATURE_NAMES.put(signatures[k], signatures[k + 1]);
	}
	
	/**
	 * Decodes base64; whitespace and line breaks are ignored.
	 */
	public static byte[] base64Decode(byte[] data)
	{
		try
		{
			// The MIME decoder skips characters outside the base64 alphabet; bad padding becomes
			// error 271.
			return Base64.getMimeDecoder().decode(data);
		}
		catch (IllegalArgumentException ex)
		{
			throw new StoreException(ex, 271, "Invalid base64 data.");
		}
	}
	
	public static byte[] base64DecodeText(String text)
	{
		return base64Decode(ByteUtil.toBytes(text));
	}
	
	/**
	 * The DER data of the first PEM block.
	 */
	public static byte[] pemDecode(byte[] pem)
	{
		RecordIterator rs = PEM_PATTERN.match(ByteUtil.toText(pem));
		
		if (!rs.matches())
			throw new StoreException(271, "Invalid PEM data.");
		
		// Header lines are skipped, so an encrypted body is returned still encrypted.
		return base64DecodeText(rs.group(9));
	}
	
	/**
	 * The digest as upper-case hex.
	 */
	public static String digest(String algorithm, byte[] data)
	{
		try
		{
			// A CryptoException from the hash becomes an unchecked StoreException 280.
			return ByteUtil.dump(HashAlgorithm.create(algorithm).computeHash(data));
		}
		catch (CryptoException ex)
		{
			throw new StoreException(ex, 280, ex.getMessage());
		}
	}
	
	/**
	 * The short name of a name attribute's OID, such as CN, or null.
	 */
	public static String oidName(String oid)
	{
		return (String) OID_NAMES.get(oid);
	}
	
	/**
	 * The name of a signature algorithm's OID, or the OID when it has none.
	 */
	public static String signatureName(String oid)
	{
		// "1.2.840.113549.1.1.11" gives "sha256RSA"; an unknown OID is returned as it is.
		return SIGNATURE_NAMES.containsKey(oid) ? (String) SIGNATURE_NAMES.get(oid) : oid;
	}
	
	/**
	 * Reads a certificate given as DER or PEM.
	 */
	public static X509Certificate toX509(byte[] data)
	{
		try
		{
			// CertificateFactory reads both DER and PEM input.
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
		}
		catch (GeneralSecurityException ex)
		{
			throw new StoreException(ex, 271, "Invalid certificate.");
		}
	}
	
	/**
	 * Whether the issuer's key verifies the certificate's signature.
	 */
	public static boolean verifies(X509Wrapper.Cert certificate, CertificateData issuer) throws CryptoException
	{
		try
		{
			// A bad signature or an unsuitable key gives false; other security errors throw
			// CryptoException, and unreadable input throws StoreException.
			toX509(certificate.encoded).verify(toX509(issuer.encoded()).getPublicKey());
			
			return true;
		}
		catch (SignatureException | InvalidKeyException ex)
		{
			return false;
		}
		catch (GeneralSecurityException ex)
		{
			throw new CryptoException(StoreException.describe(ex));
		}
	}
	
	/**
	 * Decrypts a private key. PEM keys take the DEK-Info algorithm, DES-EDE3-CBC or DES-CBC, and
	 * its IV; SSH2 blobs take "none" or "3des-cbc". A null algorithm or "none" leaves the data.
	 */
	public static byte[] decrypt(byte[] data, String password, String algorithm, byte[] iv, boolean ssh2)
	{
		// Returns the same array, not a copy.
		if (algorithm == null || algorithm.equalsIgnoreCase("none")) return data;
		
		// A null password counts as empty.
		byte[] pass = ByteUtil.toBytes(password == null ? "" : password);
		
		try
		{
			if (ssh2 && algorithm.equalsIgnoreCase("3des-cbc"))
			{
				// the key is MD5(pass), then MD5(pass, the first part)
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				
				byte[] first = md5.digest(pass);
				
				md5.update(pass);
				md5.update(first);
				
				byte[] key = concat(first, md5.digest());
				
				// The two MD5 digests give 32 bytes, cut to 24. The IV is zero and there is no
				// padding, so the data length must be a multiple of 8.
				return cipher("DESede/CBC/NoPadding", "DESede", Arrays.copyOf(key, 24), new byte[8], data);
			}
			
			if (!ssh2 && (algorithm.equalsIgnoreCase("DES-EDE3-CBC") || algorithm.equalsIgnoreCase("DES-CBC")))
			{
				boolean des3 = algorithm.equalsIgnoreCase("DES-EDE3-CBC");
				
				// the key is MD5(pass, salt), then MD5(last part, pass, salt) ..., the salt being
				// the first 8 bytes of the IV
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				
				byte[] key = new byte[0];
				byte[] part = new byte[0];
				
				// DES-EDE3 needs 24 bytes, which takes two 16-byte rounds cut to 24. DES needs one
				// round cut to 8.
				while (key.length < (des3 ? 24 : 8))
				{
					// part is empty in the first round; digest() resets md5, so each round starts
					// fresh.
					md5.update(part);
					md5.update(pass);
					// The IV must hold at least 8 bytes; its first 8 are the salt and the whole IV
					// is the CBC IV.
					md5.update(iv, 0, 8);
					
					part = md5.digest();
					key = concat(key, part);
				}
				
				return des3 ? cipher("DESede/CBC/PKCS5Padding", "DESede", Arrays.copyOf(key, 24), iv, data)
					: cipher("DES/CBC/PKCS5Padding", "DES", Arrays.copyOf(key, 8), iv, data);
			}
		}
		catch (GeneralSecurityException ex)
		{
			// A wrong password usually shows as a padding error and gets this message.
			throw new StoreException(ex, 271, "Cannot decrypt the private key: the password is wrong or the data is damaged.");
		}
		
		// Reached for any other name, or a name given with the wrong ssh2 flag, such as "3des-cbc"
		// with ssh2 false.
		throw new StoreException(271, "Cannot decrypt the private key: unsupported encryption " + algorithm + ".");
	}
	
	/**
	 * Decrypts PKCS#8 data with a PBKDF2 key (prf "hmacsha1" ...) and DES-EDE3-CBC.
	 */
	public static byte[] decryptPbes2(byte[] data, String password, String cipherName, byte[] salt, boolean asBase64,
			String prf, int iterations, byte[] iv)
	{
		// The data is decoded before the cipher name is checked.
		if (asBase64)
			data = base64Decode(data);
		
		if (!cipherName.equalsIgnoreCase("DES-EDE3-CBC"))
			throw new StoreException(271, "Cannot decrypt the private key: unsupported encryption " + cipherName + ".");
		
		try
		{
			// prf "hmacsha1" becomes "PBKDF2WithHmacSHA1"; a prf shorter than four characters
			// throws StringIndexOutOfBoundsException.
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmac" + prf.substring(4).toUpperCase());
			
			// 192 bits is the 24-byte DESede key.
			byte[] key = factory.generateSecret(new PBEKeySpec((password == null ? "" : password).toCharArray(), salt, iterations, 192)).getEncoded();
			
			return cipher("DESede/CBC/PKCS5Padding", "DESede", key, iv, data);
		}
		catch (GeneralSecurityException ex)
		{
			throw new StoreException(ex, 271, "Cannot decrypt the private key: the password is wrong or the data is damaged.");
		}
	}
	
	/**
	 * Decrypts the private blob of a version 2 PuTTY key file: "none" or "aes256-cbc".
	 */
	public static byte[] decryptPpk(byte[] data, String password, String encryption)
	{
		if (encryption.equalsIgnoreCase("none")) return data;
		
		if (!encryption.equalsIgnoreCase("aes256-cbc"))
			throw new StoreException(271, "Cannot decrypt the private key: unsupported encryption " + encryption + ".");
		
		try
		{
			// the key is SHA-1(0, pass), then SHA-1(1, pass), with 4-byte counters
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			
			byte[] pass = ByteUtil.toBytes(password == null ? "" : password);
			
			// The counters 0 and 1 are 4-byte big-endian values.
			sha1.update(new byte[] { 0, 0, 0, 0 });
			sha1.update(pass);
			
			byte[] first = sha1.digest();
			
			sha1.update(new byte[] { 0, 0, 0, 1 });
			sha1.update(pass);
			
			// Two SHA-1 digests give 40 bytes, of which the first 32 form the AES-256 key.
			byte[] key = Arrays.copyOf(concat(first, sha1.digest()), 32);
			
			// The IV is zero and there is no padding, so the data length must be a multiple of 16.
			return cipher("AES/CBC/NoPadding", "AES", key, new byte[16], data);
		}
		catch (GeneralSecurityException ex)
		{
			throw new StoreException(ex, 271, "Cannot decrypt the private key: the password is wrong or the data is damaged.");
		}
	}
	
	private static byte[] cipher(String transformation, String algorithm, byte[] key, byte[] iv, byte[] data) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance(transformation);
		
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
		
		return cipher.doFinal(data);
	}
	
	private static byte[] concat(byte[] a, byte[] b)
	{
		byte[] result = Arrays.copyOf(a, a.length + b.length);
		
		System.arraycopy(b, 0, result, a.length, b.length);
		
		return result;
	}
	
	public static KeyPair toRsaKeyPair(RSAPrivateKey privateKey, RSAPublicKey publicKey)
	{
		// KeyPair takes the public key first.
		return new KeyPair(publicKey, privateKey);
	}
	
	public static KeyPair toDsaKeyPair(DSAPrivateKey privateKey, DSAPublicKey publicKey)
	{
		return new KeyPair(publicKey, privateKey);
	}
	
	/**
	 * A certificate for the key pair's public key, valid from now for the days given and signed
	 * with the hash ("SHA1" ...) by the pair's own private key, or by the issuer's key and name
	 * when those are given.
	 */
	public static X509Wrapper.Cert selfSign(Object keyPair, String dn, int serial, int days,
			PrivateKey issuerKey, String issuerDn, String hash) throws CryptoException
	{
		// Outside the try, so a keyPair that is not a KeyPair throws ClassCastException rather
		// than CryptoException.
		KeyPair pair = (KeyPair) keyPair;
		
		// issuerKey and issuerDn are applied separately; with both null the certificate is
		// self-signed under dn.
		PrivateKey signer = issuerKey != null ? issuerKey : pair.getPrivate();
		
		Date from = new Date();
		// The long constant keeps the product from overflowing int: 365 days is 31,536,000,000 ms.
		Date to = new Date(from.getTime() + days * 86400000L);
		
		try
		{
			JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuerDn != null ? issuerDn : dn),
				BigInteger.valueOf(serial), from, to, new X500Name(dn), pair.getPublic());
			
			// BouncyCastle signs with the hash asked for whatever the DSA key's size
			byte[] der = builder.build(new JcaContentSignerBuilder(hash + "with" + signer.getAlgorithm())
				.setProvider(new BouncyCastleProvider()).build(signer)).getEncoded();
			
			return new X509Wrapper.Cert(der);
		}
		catch (Exception ex)
		{
			throw new CryptoException("Cannot create the certificate: " + StoreException.describe(ex));
		}
	}
}
