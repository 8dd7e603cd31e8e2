/*
 * Loads a certificate store from PEM, bare base64, SSH public key, PPK or XML key data, and
 * answers certificate and key queries over what was loaded. load records the password and format
 * and hands the bytes to parse. parse appends certificate entries to the entries list and sets
 * activeKey to the last key it decodes. When a private key arrives without any certificate, parse
 * generates a self-signed certificate so the key still has an entry. getEntry, getPublicKey,
 * getPublicKeyEncoded and getCertificateChain then search the entries by subject text or by exact
 * certificate bytes, and findEntry records the matched encoding that getX509Certificate later
 * converts.
 */
package LorneTro;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Vector;

/**
 * Implements CertStoreApi interface for PEM stores.
 */
public class CertStore extends CertStoreBase implements CertStoreApi
{
	/**
	 * Holds the last key decoded by parse, because each later key in the same data overwrites it.
	 * getPublicKey, getPrivateKey, hasPrivateKey and getKeyType consult it before, or instead of,
	 * the certificate entries.
	 */
	protected StoreKey activeKey = null;
	
	/**
	 * Passed unchanged to every key constructor and key decoder during parsing.
	 */
	protected String passphrase = "";
	
	protected String password = "";
	
	/**
	 * Holds CertEntry items. parse only appends to this list and never clears it, so repeated load
	 * calls add to what is already stored.
	 */
	protected Vector entries = new Vector();
	
	protected String subject = "";
	
	protected int format = 0;
	
	/**
	 * findEntry sets this to the encoding of the result it returns, and getX509Certificate reads
	 * it. It therefore stays empty until a lookup has run.
	 */
	protected byte[] encodedCertificate = EMPTY_BYTES;
	
	protected byte[] rawData = EMPTY_BYTES;
	
	/**
	 * Non-empty only when parse saw public key data, either a PEM block typed PUBLIC or SSH public
	 * key text. While it is set, findEntry describes this key instead of a matched certificate.
	 */
	protected byte[] publicKeyBytes = EMPTY_BYTES;
	
	/**
	 * Set only for the formats whose input is base64-decoded before pattern matching; reset clears
	 * it.
	 */
	protected String pemText = null;
	
	protected CertStore() { super(new Object()); }
	
	public void load(int format, byte[] data, String password)
	{
		// parse reads the password from this field rather than from a parameter, so the field must
		// be assigned before the call.
		this.password = password;
		this.format = format;
		
		parse(format, data);
	}
	
	public void reset()
	{
		pemText = null;
	}
	
	private void parse(int format, byte[] data)
	{
		String pemOrXml = ByteUtil.toText(data);
		
		// text-wrapped formats are decoded to their raw form first
		if (format == 6 || format == 8 || format == 13 || format == 14 || format == 16)
		{
			pemText = pemOrXml;

			// The text is rebuilt from the decoded bytes, so the pattern matching below sees the
			// inner content instead of the base64 wrapper.
			data = CryptoUtil.base64DecodeText(pemOrXml);
			
			pemOrXml = ByteUtil.toText(data);
		}
		
		// Blank input leaves the store unchanged and raises no error.
		if (ByteUtil.isBlank(pemOrXml)) return;
		
		// This is a baseline count. Comparing against it at the end shows whether this call added
		// any certificate.
		int countEntries = entries.size();
		
		RecordIterator rs = CryptoUtil.PEM_PATTERN.match(pemOrXml);
		
		// Each match is one PEM block. Its groups are read into datatext, encoding, forType,
		// keyType, headers and body, and rs.next() advances to the next block.
		if (rs.matches())
		{
			do
			{
				String datatext = rs.group(0);
				String encoding = rs.group(3);
				String forType = rs.group(5);
				String keyType = rs.group(7);
				String headers = rs.group(8);
				String body = rs.group(9);
				
				// A block without an encoding label cannot be read for formats 6 to 9, which fail
				// with code 271. For formats 10 and 13 the key-type text is prefixed with SSH2.
				// For every format the key type then depends only on the password: a non-empty
				// password means PRIVATE, otherwise PUBLIC.
				if (encoding == null || encoding.length() == 0)
				{
					switch (format)
					{
						case 6:
						case 7:
						case 8:
						case 9:
							throw new StoreException(271, "Cannot open certificate store: public key encoding method is unknown.");
						case 10:
						case 13:
							forType = "SSH2 " + keyType;
							break;
					}
					
					keyType = (password != null && password.length() > 0) ? "PRIVATE" : "PUBLIC";
				}
				
				// Certificate blocks become entries. Every other block is decoded as a key and
				// replaces activeKey.
				if (encoding != null && encoding.equalsIgnoreCase("CERTIFICATE"))
				{
					CertEntry cur = new CertEntry();
					
					cur.certificate = wrapCertificate(CryptoUtil.base64Decode( ByteUtil.toBytes(body) ));					
					cur.subject = getSubjectName(cur.certificate);
					
					entries.add(cur);	
				}
				else
				{
					// The whole block text, including its BEGIN and END lines, is kept so
					// findEntry can later PEM-decode it and hash it.
					if (ByteUtil.sameText(keyType, "PUBLIC"))
						publicKeyBytes = ByteUtil.toBytes(datatext);
				
					activeKey = decodeKeyText(body, password, headers, keyType, forType, passphrase);
				}
				
			} while (rs.next());
		}
		else if (format == 8 || format == 9)
		{
			try
			{
				CertEntry cur = new CertEntry();
				cur.certificate = wrapCertificate(CryptoUtil.base64Decode(data));
				cur.subject = getSubjectName(cur.certificate);
				
				entries.add(cur);
			}
			catch (StoreException cex)
			{
				throw new StoreException(cex, 271, "Invalid certificate.");						
			}
		}
		else if (format == 13 || format == 10)
		{
			// When the SSH pattern matches, only its second group is kept as the key text;
			// otherwise the whole input is used. decodeKey then base64-decodes it and reads it as
			// an SSH2 public key.
			RecordIterator rs2 = CryptoUtil.SSH_PATTERN.match(pemOrXml);
			
			if (rs2.matches())	
				data = ByteUtil.toBytes(rs2.group(2));

			publicKeyBytes = data;
			
			activeKey = decodeKey(data, "", "", "PUBLIC", "SSH2 PUBLIC", passphrase);
		}
		else if (format == 14 || format == 15)
		{
			RecordIterator rs2 = CryptoUtil.PPK_PATTERN.match(pemOrXml);
			
			if (!rs2.matches())
				throw new StoreException(271, "Cannot open certificate store: PPK encoding method is unknown.");
			
			activeKey = parsePpkKey(rs2, password, passphrase);
		}
		else if (format == 16 || format == 17)
		{
			// Cheap substring check for a known element name before the XML reader is run.
			if (pemOrXml.indexOf("DSAKeyValue") < 0
					&& pemOrXml.indexOf("RSAKeyValue") < 0
					&& pemOrXml.indexOf("X509Data") < 0)
			{
				throw new StoreException(271, "Cannot open certificate store: XML encoding method is unknown.");
			}
			
			// Parsing is lenient. Certificates found in the XML go straight into entries, keys go
			// into a local list, and only the first key becomes activeKey. The load fails if
			// neither a certificate nor a key is found.
			XmlSignatureReader reader = new XmlSignatureReader(null, new Object());
			
			reader.setLenient(true);
			reader.parse(pemOrXml);
			
			Vector keys = new Vector();
			
			collectXmlKeys(reader.root, passphrase, entries, keys);
			
			if (entries.size() <= 0 && keys.size() <= 0)				
				throw new StoreException(271, "Cannot open certificate store: XML encoding method is unknown.");
			
			if (keys.size() > 0)
				activeKey = (StoreKey) keys.get(0);
		}
		else
			throw new StoreException(271, "Cannot open certificate store: could not read store data.");
		
		// A generated entry is added only when this call added no certificate and the active key
		// has a private part. The entry is flagged as generated, so findEntry's result tells it
		// apart from a loaded certificate.
		if (entries.size() == countEntries && activeKey != null && activeKey.privateKey() != null)
		{		
			CertEntry cur = new CertEntry();
			
			cur.certificate = buildKeyEntry(activeKey);
			
			ByteUtil.dump(encodeCertificate(cur.certificate));
			
			cur.subject = getSubjectName(cur.certificate);
			cur.generated = true;
			
			entries.add(cur);
		}
	}
	
	/**
	 * Builds a self-signed certificate whose subject is CN=pem_key_ followed by ByteUtil.nextId(),
	 * signed with SHA1, passing 1 and 365 to selfSign. Key type 2 is paired as DSA and every other
	 * type as RSA. A CryptoException is rethrown as a StoreException.
	 */
	private static X509Wrapper buildKeyEntry(StoreKey data)
	{
		X509Wrapper result = new X509Wrapper();
		
		Object keyPair = null;
		
		if (data.keyType() == 2)
		{
			keyPair = CryptoUtil.toDsaKeyPair((DSAPrivateKey) data.privateKey(), 
					(DSAPublicKey) data.publicKey());
		}
		else
		{
			keyPair = CryptoUtil.toRsaKeyPair((RSAPrivateKey) data.privateKey(), 
					(RSAPublicKey) data.publicKey());
		}
		
		try
		{
			result.certificate = CryptoUtil.selfSign(keyPair, "CN=" + "pem_key_" + ByteUtil.nextId(),
					1, 365, null, null, "SHA1");
			
			return result;
		}
		catch (CryptoException cexn)
		{
			throw new StoreException(cexn);	
		}
	}
	
	/**
	 * Parses DER certificate bytes into a wrapper, and any parse error comes from
	 * X509Wrapper.load.
	 */
	private static X509Wrapper wrapCertificate(byte[] cer)
	{
		X509Wrapper result = new X509Wrapper();
		
		result.load(cer);
		
		return result;
	}
	
	/**
	 * Depth-first walk over the XML tree, so keys are collected in document order. An element that
	 * matches one of the three names is handled and its children are not searched further. Any
	 * other element is searched through all of its children.
	 */
	private static void collectXmlKeys(XmlElement el, String passphrase, Vector entries, Vector keys)
	{
		if (el == null) return;
		
		if (el.hasName("X509Data"))
		{
			// An X509Data element without an X509Certificate child adds nothing.
			XmlElement block = el.child("X509Certificate");
			
			if (block != null)
			{
				CertEntry cur = new CertEntry();
				
				cur.certificate = wrapCertificate(ByteUtil.fromBase64(block.text()));					
				cur.subject = getSubjectName(cur.certificate);
				
				entries.add(cur);
			}			
		}
		else if (el.hasName("RSAKeyValue"))
		{
			RsaKeyParts parts = new RsaKeyParts();
			
			// Children are matched by name and unknown names are ignored. If a name repeats, the
			// last value wins, and parts without a matching child stay unset.
			for (int k = 0; k < el.childCount(); ++k)
			{
				XmlElement item = el.childAt(k);
				
				if (item.hasName("Modulus"))
					parts.modulus = ByteUtil.fromBase64(item.text());
				else if (item.hasName("Exponent"))
					parts.exponent = ByteUtil.fromBase64(item.text());
				else if (item.hasName("D"))
					parts.d = ByteUtil.fromBase64(item.text());
				else if (item.hasName("P"))
					parts.p = ByteUtil.fromBase64(item.text());
				else if (item.hasName("Q"))
					parts.q = ByteUtil.fromBase64(item.text());
				else if (item.hasName("InverseQ"))
					parts.inverseQ = ByteUtil.fromBase64(item.text());	
			}
			
			keys.add(new RsaKeyHolder(parts, passphrase));
		}
		else if (el.hasName("DSAKeyValue"))
		{
			DsaKeyParts parts = new DsaKeyParts();
			
			for (int k = 0; k < el.childCount(); ++k)
			{
				XmlElement item = el.childAt(k);
				
				if (item.hasName("P"))
					parts.p = ByteUtil.fromBase64(item.text());
				else if (item.hasName("Q"))
					parts.q = ByteUtil.fromBase64(item.text());
				else if (item.hasName("G"))
					parts.g = ByteUtil.fromBase64(item.text());
				else if (item.hasName("Y"))
					parts.y = ByteUtil.fromBase64(item.text());
				else if (item.hasName("X"))
					parts.x = ByteUtil.fromBase64(item.text());
			}
			
			keys.add(new DsaKeyHolder(parts, passphrase));					
		}
		else
		{
			for (int k = 0; k < el.childCount(); ++k)
				collectXmlKeys(el.childAt(k), passphrase, entries, keys);	
		}
	}
	
	/**
	 * Groups 3, 6 and 8 of the PPK match hold the encryption name, the public blob text and the
	 * private blob text. The private blob is decrypted with the password before the algorithm is
	 * checked. The first string of the public blob must be ssh-rsa or ssh-dss, and the chosen key
	 * class receives both readers, with the public reader already past that name.
	 */
	private static StoreKey parsePpkKey(RecordIterator rs2, String password, String passphrase)
	{
		String encryption = rs2.group(3);
		
		String publicText = rs2.group(6);
		String privateText = rs2.group(8);
		
		SshReader priwire = new SshReader(
				CryptoUtil.decryptPpk(
						CryptoUtil.base64Decode(
								ByteUtil.toBytes(privateText)), password, encryption));
		
		SshReader pubwire = new SshReader(
				CryptoUtil.base64Decode(ByteUtil.toBytes(publicText)));
		
		String algo = "";
		
		try
		{
			algo = pubwire.readString();
		}
		catch (StoreException ex)
		{
			throw new StoreException(ex, 271, "Cannot open certificate store: unknown key structure. Please verify that the PEM data is correctly encoded.");
		}
		
		if (algo.equalsIgnoreCase("ssh-rsa"))
			return new SshRsaKey(pubwire, priwire, passphrase);					
		else if (algo.equalsIgnoreCase("ssh-dss"))
			return new SshDsaKey(pubwire, priwire, passphrase);					
		else
			throw new StoreException(271, "Cannot open certificate store: unrecognized SSH public key algorithm.");
	}
	
	/**
	 * Turns PEM body text into bytes; decodeKey then base64-decodes them.
	 */
	private static StoreKey decodeKeyText(String body, String password, String headers, String keyType, String forType, String passphrase)
	{
		return decodeKey(ByteUtil.toBytes(body), password, headers, keyType, forType, passphrase);
	}
	
	/**
	 * Branches are tried in this order: SSH2 encrypted private, SSH2 public, private (PKCS#8 or
	 * header-encrypted), then RSA or DSA public. Any path that leaves result null ends in the
	 * unknown-format error, including an unrecognised public key label.
	 */
	private static StoreKey decodeKey(byte[] data, String password,
			String headers, String keyType, String forType, String passphrase)
	{
		StoreKey result = null;
		
		String algorithm = null;
		byte[] iv = null;
		
		boolean isPrivateKey = 
			keyType != null && keyType.equalsIgnoreCase("PRIVATE");
		
		// Only the DEK-Info header is used. Its value is split at the comma, the first part naming
		// the cipher and the second part being passed to decodeIv with 8. For example,
		// "DES-EDE3-CBC,0011223344556677" gives algorithm DES-EDE3-CBC and that second part as the
		// IV text.
		if (headers != null && headers.length() > 0)
		{
			RecordIterator rs = CryptoUtil.HEADER_PATTERN.match(headers);
			
			if (rs.matches())
			{
				do
				{
					String k = rs.group(1);
					String v = rs.group(2);
					
					if (v != null && v.length() > 0)
					{
						v = v.trim();
						
						if (k.equalsIgnoreCase("DEK-Info"))
						{
							String[] ai = ByteUtil.split(v, ",", true);
							
							algorithm = ai[0];							
							iv = ByteUtil.decodeIv(8, ByteUtil.toBytes(ai[1]));						
						}
					}
				} while (rs.next());
			}
		}
		
		// Every branch below works on decoded bytes, including the SSH2 public text handed over by
		// parse.
		data = CryptoUtil.base64Decode( data );
		
		if (forType.equalsIgnoreCase("SSH2 ENCRYPTED PRIVATE"))
		{
			SshReader rd = new SshReader(data);
			
			// The data must start with this fixed integer. The following integer is read and
			// discarded, then the key type string and the cipher name precede the encrypted blob.
			if (rd.readInt() != 0x3F6FF9EB)
				throw new StoreException(271, "Cannot open certificate store: invalid header in \"" + forType + "\" data.");
			
			rd.readInt();
			
			String type = rd.readString();
			String algo = rd.readString();
			
			data = CryptoUtil.decrypt(rd.readBlob(), password, algo, null, true);
			
			String alg = type.toLowerCase();
			
			// The type string is lowercased and matched by prefix. Any other type leaves result
			// null.
			if (alg.startsWith("if-modn{sign{rsa"))
				result = new EncryptedRsaKey(data, passphrase);
			else if (alg.startsWith("dl-modp{sign{dsa"))
				result = new EncryptedDsaKey(data, passphrase);
		}
		else if (forType.equalsIgnoreCase("SSH2 PUBLIC"))
		{
			SshReader rd = new SshReader(data);
			
			String type = "";
			
			try
			{
				type = rd.readString();
			}
			catch (StoreException cex)
			{
				throw new StoreException(cex, 271, "Cannot open certificate store: unknown key structure. Please verify that the PEM data is correctly encoded.");
			}
			
			if (type.equalsIgnoreCase("ssh-rsa"))
				result = new SshRsaPublicKey(rd, passphrase);
			else if (type.equalsIgnoreCase("ssh-dss"))
				result = new SshDsaPublicKey(rd, passphrase);
			else
				throw new StoreException(271, "Cannot open certificate store: unrecognized SSH public key algorithm.");
		}
		else if (isPrivateKey)
		{
			// PKCS#8 is assumed when there is no DEK-Info header and the label is PRIVATE or
			// ENCRYPTED PRIVATE. asBase64 is passed as false because the data was already decoded
			// above.
			if (algorithm == null && iv == null 
					&& (forType.equalsIgnoreCase("ENCRYPTED PRIVATE") 
							|| forType.equalsIgnoreCase("PRIVATE")))
			{
				// PKCS#8 private key
				
				result = 
					decodePkcs8(data, false, forType.equalsIgnoreCase("ENCRYPTED PRIVATE"), password, passphrase);
			}
			else
			{
				// The data is decrypted with the DEK-Info cipher and IV, which are null when the
				// header was absent. The label then selects the RSA or DSA parser.
				data = CryptoUtil.decrypt(data, password, algorithm, iv, false);
				
				if (forType.equalsIgnoreCase("RSA PRIVATE"))
					result = new RsaPrivateKeyImpl(data, passphrase);
				else if (forType.equalsIgnoreCase("DSA PRIVATE"))
					result = new DsaPrivateKeyImpl(data, passphrase);
			}
		}
		else if (forType.equalsIgnoreCase("RSA PUBLIC"))
			result = new RsaPublicKeyImpl(data, passphrase);
		else if (forType.equalsIgnoreCase("DSA PUBLIC"))
			result = new DsaPublicKeyImpl(data, passphrase);
		
		if (result == null)
			throw new StoreException(271, "Cannot open certificate store: the private key format is unknown.");
		 
		return result;
	}
	
	/**
	 * For encrypted input, the encrypted bytes, scheme OID, key-derivation OID, salt, iteration
	 * count, cipher OID and IV are read from fixed positions in the DER tree. Decryption then uses
	 * PBES2 with HMAC-SHA1 and that salt, count and IV.
	 */
	private static StoreKey decodePkcs8(byte[] data, boolean asBase64, boolean encrypted, String password, String passphrase)
	{
		try
		{
			if (asBase64)
			{
				data = CryptoUtil.base64Decode(data);
			}
			
			if (encrypted)
			{
				DerReader der = new DerReader(data);
								
				byte[] encData = der.get(0).contentAt(1);

				String alg = der.get(0).get(0).oid();
				
				String alg0 = der.get(0).get(0).get(1).get(0).oid();
				
				DerReader pbeDeriv = der.get(0).get(0).get(1).get(0).get(1); 
				
				byte[] salt = pbeDeriv.content();
				
				int iterCount = pbeDeriv.intValue();
				
				DerReader encDeriv = der.get(0).get(0).get(1).get(1); 
				
				String encName = encDeriv.oid();
				
				byte[] encIv = encDeriv.content();

				// These checks run after all the reads, so a tree of another shape fails inside
				// the DerReader calls first and is reported through the generic catch below.
				if (!alg0.equals("1.2.840.113549.1.5.12") || !alg.equals("1.2.840.113549.1.5.13"))
					throw new StoreException(271, "Failed to decode PKCS8 private key: we only support pkcs5PBKDF2 & pkcs5PBES2.");
					
				if (!encName.equals("1.2.840.113549.3.7"))
					throw new StoreException(271, "Failed to decode PKCS8 private key: we only support DES-EDE3-CBC encryption schema.");
				
				data = CryptoUtil.decryptPbes2(encData, password, "DES-EDE3-CBC", salt, false, "hmacsha1", iterCount, encIv);
			}
			
			DerReader der2 = new DerReader(data);
			
			der2.parse();
			
			// The second element of the plain key structure holds the algorithm OID. The RSA and
			// DSA OIDs each select a parser, which receives the whole structure.
			String alg1 = der2.get(1).oid();
			
			StoreKey key = null;
			
			if (alg1.equals("1.2.840.113549.1.1.1"))
			{
				key = new RsaPrivateKeyImpl(data, passphrase);
			}
			else if (alg1.equals("1.2.840.10040.4.1"))
			{
				key = new DsaPrivateKeyImpl(data, passphrase);
			}
			else
				throw new StoreException(271, "Cannot open certificate store: unknown algorithm OID: " + alg1);
			
			return key;
		}
		catch (StoreException sex)
		{
			throw sex;
		}
		catch (Exception ex)
		{
			throw new StoreException(271, "Failed to decode PKCS8 private key: " + StoreException.describe(ex));
		}
	}
	
	public CertificateInfo getEntry(String subject, byte[] cer)
	{
		// Empty issuer and serial make findEntry use subject matching.
		return findEntry("", "", subject, cer);		
	}
	
	protected CertificateInfo findEntry(String issuer, String serialNumber, String subject, byte[] cer)
	{
		CertEntry cur = null;
		
		for (int k = 0; k < entries.size(); ++k)					
		{
			CertEntry entry = (CertEntry) entries.get(k);
			
			// Issuer-and-serial mode needs both values. The serial is compared case-insensitively
			// with getSerialNumber's uppercase hex. There is no break, so the last matching entry
			// wins.
			if (issuer.length() > 0 && serialNumber.length() > 0)
			{
	    		String issuer1 = getIssuerName(entry.certificate);
	    		String serial1 = getSerialNumber(entry.certificate);
	    		 
	    		if (issuer1.equals(issuer) && 
	    			serial1.toUpperCase().equals(serialNumber.toUpperCase()))
	    		{
	    			// this is the one
	    			
	    			cur = entry;
	    		}				
			}
			else
			{
				String dn = getSubjectName(entry.certificate);
				
				// In subject mode, "*" takes the first entry, and a sameText match stops the
				// search. A case-insensitive substring match is kept only while nothing is chosen.
				// An exact byte match with cer replaces any earlier choice. An empty subject is a
				// substring of every name, so it selects the first entry.
				if (subject.equals("*"))
				{
					cur = entry;
					
					break;
				}
				
				if (ByteUtil.sameText(dn, subject))
				{
					cur = entry;
					
					break;
				}
				
				if (cur == null && (dn.toLowerCase().indexOf(subject.toLowerCase()) > -1))
				{
					cur = entry;						
				}
				
				if (ByteUtil.sameBytes(cer, encodeCertificate(entry.certificate)))
				{
					cur = entry;								
				}					
			}
		}
		
		CertificateInfo result = new CertificateInfo();
		
		// Stored public key data takes precedence over any matched certificate. The result then
		// carries the key text, RSA for key type 1 or DSA for key type 2, and thumbprints over the
		// decoded key bytes.
		if (publicKeyBytes != null && publicKeyBytes.length > 0)
		{
			result.setEncoded(publicKeyBytes);				
			
			if (activeKey.keyType() == 1)
				result.setKeyAlgorithm("RSA");
			else if (activeKey.keyType() == 2)
				result.setKeyAlgorithm("DSA");
			
			byte[] ppdata = EMPTY_BYTES;
			
			// Stored text that matches the PEM pattern is PEM-decoded, and anything else is
			// treated as plain base64.
			if (!CryptoUtil.PEM_PATTERN.match(
					ByteUtil.bytesToString(publicKeyBytes)).matches())
			{
				ppdata = CryptoUtil.base64Decode(publicKeyBytes);
			}
			else
				ppdata = CryptoUtil.pemDecode(publicKeyBytes);
			
			result.setMd5Thumbprint(CryptoUtil.digest("MD5", ppdata));
			result.setSha1Thumbprint(CryptoUtil.digest("SHA1", ppdata));
			result.setSha256Thumbprint(CryptoUtil.digest("SHA256", ppdata));
			
			if (activeKey != null)
				result.setKeyInfo(activeKey.keyInfo());
		}
		else if (cur != null)
		{
			// As a side effect, this updates the subject field to the matched certificate's
			// subject.
			this.subject = getSubjectName(cur.certificate);
			
			byte[] cerbs = encodeCertificate(cur.certificate);
			
			result.setEncoded(cerbs);					
			result.setNotBefore(formatNotBefore(cur.certificate));
			result.setNotAfter(formatNotAfter(cur.certificate));					
			result.setExtensions(getExtensions(cur.certificate));
			result.setIssuer(getIssuerName(cur.certificate));
			result.setSubject(cur.subject);					
			result.setKeyAlgorithm(getPublicKeyAlgorithm(cur.certificate));						
			result.setKeySize(getKeySize(cur.certificate));						
			result.setSerialNumber(getSerialNumber(cur.certificate));
			result.setSignatureAlgorithm(getSignatureAlgorithm(cur.certificate));			
			result.setSubjectDn(this.subject);
			
			result.setMd5Thumbprint(CryptoUtil.digest("MD5" ,  cerbs));
			result.setSha1Thumbprint(CryptoUtil.digest("SHA1",   cerbs));
			result.setSha256Thumbprint(CryptoUtil.digest("SHA256", cerbs));
			
			result.setVersion(getVersion(cur.certificate));					
			result.setAlias(cur.alias);					
			result.setGenerated(cur.generated);
		}
		else
		{
			// With no match and no active key, the lookup fails with code 272. When a key is
			// present, an empty result is returned instead.
			if (activeKey == null)
				throw new StoreException(272, "Cannot find specified certificate.");
		}

		// getX509Certificate later converts these bytes.
		encodedCertificate = result.getEncoded();
		
		return result;
	}
	
	protected byte[] encodeCertificate(X509Wrapper wr)
	{
		return ByteUtil.copyOf(wr.encoded());
	}
	
	protected String formatNotBefore(X509Wrapper cn)
	{
		return DateFormatter.format(DateFormatter.parse(cn.certificate.tbs.validity.notBefore.text), "dd-MMM-yyyy HH:mm:ss");
	}
	
	protected String formatNotAfter(X509Wrapper cn)
	{
		// A 13-character UTCTime value has a two-digit year. Years below 50 get the prefix "20":
		// "491231235959Z" becomes "20491231235959Z", while "991231235959Z" is left unchanged.
		String input = cn.certificate.tbs.validity.notAfter.text;
		
		if (input.length() == 13 && ByteUtil.toInt(input.substring(0, 2)) < 50)
		{
			input = "20" + input;
		}
		
		return DateFormatter.format(DateFormatter.parse(input), "dd-MMM-yyyy HH:mm:ss");
	}
	
	protected Vector getExtensions(X509Wrapper cn)
	{
		Vector result = new Vector();
		
		if (cn.certificate.tbs.extensions.present)
		{
			SequenceList seq = new SequenceList();
			
			seq.decode(cn.certificate.tbs.extensions.content);
			
			for (int k = 0; k < seq.size(); ++k)
			{
				AttributeEntry ct = (AttributeEntry) seq.get(k);
				
				// An extension is critical only when its critical field has content and the first
				// byte is non-zero.
				result.add(new ExtensionEntry(ct.oid.value, 
					ct.value.encoded(), 
					ct.critical.hasContent() 
					&& ct.critical.content[0] != 0));						
			}
		}
		
		return result;
	}
	
	/**
	 * Joins the issuer attributes with ", ". Values containing a comma are quoted, BMPString
	 * values are decoded as UTF-16BE, and known OIDs are replaced by their names, giving for
	 * example O="Sales, East", CN=Root.
	 */
	protected String getIssuerName(X509Wrapper cn)
	{
		Vector rdns = cn.certificate.tbs.issuer.rdnSequence.items;
		
		String result = "";
		
		for (int n = 0; n < rdns.size(); ++n)
		{
			Vector attributes = 
				((RdnSet) rdns.get(n)).attributes;
		
			for (int k = 0; k < attributes.size(); ++k)
			{
				AttributeValue av = (AttributeValue) 
					attributes.get(k);
				
				String oid = av.type.value;
				String dv = "";
				
				// tag 30 is a BMPString
				if (av.value.tag == 30)
					dv = ByteUtil.decode(av.value.content, "UTF-16BE");
				else					
					dv = ByteUtil.toText(av.value.content);
				
				if (dv.indexOf(",") >= 0)
					dv = "\"" + dv + "\"";
				
				if (CryptoUtil.oidName(oid) != null)
					oid = CryptoUtil.oidName(oid);
				
				result += (result.length() > 0 ? ", " : "")
							+ oid + "=" + dv;					
			}
		}
		
		return result;
	}
	
	/**
	 * RSA and DSA keys are wrapped in PEM with a matching label. Keys of any other algorithm are
	 * returned as their raw encoding turned into text.
	 */
	protected static String getPublicKeyPem(X509Wrapper cn)
	{
		byte[] data = cn.certificate.tbs.publicKeyInfo.encoded();
		
		String keyOid = cn.certificate.tbs.publicKeyInfo.algorithm.oid.value;
		
		if (keyOid.equals("1.2.840.113549.1.1.1"))
			data = ByteUtil.toPem(data, "RSA PUBLIC KEY"); 
		else if (keyOid.equals("1.2.840.10040.4.1"))
			data = ByteUtil.toPem(data, "DSA PUBLIC KEY");
		
		return ByteUtil.toText(data);
	}
	
	protected String getPublicKeyAlgorithm(X509Wrapper cn)
	{
		String keyOid = cn.certificate.tbs.publicKeyInfo.algorithm.oid.value;
		
		if (keyOid.equals("1.2.840.113549.1.1.1"))
			return "RSA";
		else if (keyOid.equals("1.2.840.10040.4.1")) 
			return "DSA";
		else
			return "";
	}
	
	/**
	 * RSA size comes from the modulus and DSA size from the public value bytes. Any other key type
	 * returns 0.
	 */
	protected int getKeySize(X509Wrapper cn)
	{
		PublicKeyParams para = cn.certificate.tbs.publicKeyInfo.key;
		
		if (para instanceof RsaPublicParams)
		{
			RsaPublicParams par = (RsaPublicParams) para;
			
			return roundedBitLength(par.modulus.content);					
		}
		else if (para instanceof DsaPublicParams)
		{
			DsaPublicParams par = (DsaPublicParams) para;
			
			return roundedBitLength(par.content);
		}
		
		return 0;
	}
	
	/**
	 * Rounds the bit length up to whole bytes. A 257-byte modulus with a leading zero has
	 * bitLength 2048, giving (2048+7)/8=256 bytes and so 2048. A bitLength of 2047 gives 2048 as
	 * well.
	 */
	private int roundedBitLength(byte[] value)
	{
		BigInteger bi = new BigInteger(value);
		
		int len = (bi.bitLength() + 7) / 8;
		
		return len * 8;
	}

	protected String getSerialNumber(X509Wrapper cn)
	{
		byte[] snval = cn.certificate.tbs.serialNumber.content;					
		
		// The serial bytes are read as unsigned, then padded with zeros to two hex digits per
		// byte. For example, bytes 00 0A give "A", which is padded to "000A".
		BigInteger bnval = new BigInteger(1, snval);
		
		String snhex = bnval.toString(16).toUpperCase();
		
		for (int k = snhex.length(); k < snval.length * 2; ++k)
			snhex = "0" + snhex;
		
		return snhex;					
	}
	
	protected String getSignatureAlgorithm(X509Wrapper cn)
	{
		// Four OIDs map to fixed names, and every other OID is resolved through
		// CryptoUtil.signatureName.
		String soid = cn.certificate.signatureAlgorithm.oid.value;
		
		if (soid.equals("1.3.14.3.2.29"))
			return "sha1RSA";
		else if (soid.equals("1.2.840.113549.1.1.5"))
			return "RSA_SHA1RSA";
		else if (soid.equals("1.2.840.10040.4.3"))
			return "DATA_STRUCTURE";
		else if (soid.equals("1.2.840.113549.1.1.4"))
			return "RSA_MD5";
		else
			return CryptoUtil.signatureName(soid);
	}
	
	protected static String getSubjectName(X509Wrapper cn)
	{
		Vector rdns = cn.certificate.tbs.subject.rdnSequence.items;
		
		String result = "";
		
		for (int n = 0; n < rdns.size(); ++n)
		{
			Vector attributes = 
				((RdnSet) rdns.get(n)).attributes;
		
			for (int k = 0; k < attributes.size(); ++k)
			{
				AttributeValue av = (AttributeValue) 
					attributes.get(k);
				
				String oid = av.type.value;
				String dv = "";
				
				// tag 30 is a BMPString
				if (av.value.tag == 30)
					dv = ByteUtil.decode(av.value.content, "UTF-16BE");
				else					
					dv = ByteUtil.toText(av.value.content);
				
				if (dv.indexOf(",") >= 0)
					dv = "\"" + dv + "\"";
				
				if (CryptoUtil.oidName(oid) != null)
					oid = CryptoUtil.oidName(oid);
				
				result +=  (result.length() > 0 ? ", " : "")
							+ oid + "=" + dv;					
			}
		}
		
		return result;
	}
	
	protected String getVersion(X509Wrapper cn)
	{
		// The X.509 version field stores the version minus one, so 0 gives V1. Values outside 0 to
		// 2 give an empty string.
		int version = cn.certificate.tbs.version.value.number;
		 
		switch (version)
		{
			case 0:
				return "V1";
			case 1:
				return "V2";
			case 2:
				return "V3";				
		}
		
		return "";					
	}
	
	/**
	 * Both arguments are ignored; the active key's private part is returned whatever subject is
	 * asked for.
	 */
	public PrivateKey getPrivateKey(String subject, String passphrase) 
	{
		if (activeKey != null)
			return activeKey.privateKey();
		else
			return null;
	}

	/**
	 * The active key wins whenever one is loaded. Otherwise there is no break, so "*" ends on the
	 * last entry, and a later exact subject match replaces an earlier one. The substring fallback
	 * here is case-sensitive, and a byte match with cer overrides everything before it.
	 */
	public PublicKey getPublicKey(String subject, byte[] cer) 
	{
		if (activeKey != null)
			return activeKey.publicKey();
		
		CertEntry cur = null;
		
		for (int k = 0; k < entries.size(); ++k)					
		{		
			CertEntry entry = (CertEntry) entries.get(k);
			
			if (subject.equals("*"))
			{
				cur = entry;
			}
			else if (getSubjectName(entry.certificate).equals(subject))
			{
				cur = entry;
			}
			else if (cur == null && (getSubjectName(entry.certificate).indexOf(subject) > -1))
			{
				cur = entry;						
			}
			
			if (ByteUtil.sameBytes(cer, encodeCertificate(entry.certificate)))
			{
				cur = entry;								
			}					
		}		
		
		return toPublicKey(cur != null ? cur.certificate : null);
	}
	
	/**
	 * A null wrapper yields null. Key integers are read as unsigned magnitudes. For DSA, p, q and
	 * g come from the algorithm parameters and y comes from the key itself. Any construction
	 * failure becomes error 280.
	 */
	protected PublicKey toPublicKey(X509Wrapper cn)
	{
		if (cn == null) return null;
		
		PublicKeyParams pr = cn.certificate.tbs.publicKeyInfo.key;
		
		PublicKey k1 = null;
		
		if (pr instanceof RsaPublicParams)
		{
			try
			{				
				KeyFactory fact = KeyFactory.getInstance("RSA");
				
				BigInteger modulus = new BigInteger(1, ((RsaPublicParams) pr).modulus.content);
				BigInteger exponent = new BigInteger(1, ((RsaPublicParams) pr).exponent.content);
				
				RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);
				
				k1 = fact.generatePublic(spec);
			}
			catch (Exception ex)
			{
				throw new StoreException(280, "Could not validate key data.");
			}
		}
		else if (pr instanceof DsaPublicParams)
		{							
			try
			{					
				DsaParams pr2 = new DsaParams();
				
				pr2.decode( cn.certificate.tbs.publicKeyInfo.algorithm.parameters.encoded() );
				
				BigInteger y = new BigInteger(1, ((DsaPublicParams) pr).content);
				BigInteger p = new BigInteger(1, pr2.p.content);
				BigInteger q = new BigInteger(1, pr2.q.content);
				BigInteger g = new BigInteger(1, pr2.g.content);
				
				DSAPublicKeySpec spec = new DSAPublicKeySpec(y, p, q, g);
				
				KeyFactory fact = KeyFactory.getInstance("DSA");
				
				k1 = fact.generatePublic(spec);
			}
			catch (Exception ex)
			{
				throw new StoreException(280, "Could not validate key data.");
			}
		}
		else
		{
			throw new StoreException(280, "Unrecognized public key format.");
		}
	
		return k1;					
	}
	
	/**
	 * Entries are selected as in getPublicKey, but a matched certificate is preferred over the
	 * active key. The encoded key is wrapped in PEM with an RSA or DSA label. With no match and no
	 * key, the empty byte array is converted to text.
	 */
	public String getPublicKeyEncoded(String subject, byte[] cer) 
	{				
		CertEntry cur = null;
		
		for (int k = 0; k < entries.size(); ++k)					
		{		
			CertEntry entry = (CertEntry) entries.get(k);
			
			if (subject.equals("*"))
			{
				cur = entry;
			}
			else if (getSubjectName(entry.certificate).equals(subject))
			{
				cur = entry;
			}
			else if (cur == null && (getSubjectName(entry.certificate).indexOf(subject) > -1))
			{
				cur = entry;						
			}
			
			if (ByteUtil.sameBytes(cer, encodeCertificate(entry.certificate)))
			{
				cur = entry;								
			}					
		}		

		byte[] data = EMPTY_BYTES;	
		
		String algo = "";
		PublicKey k = null;
		
		if (cur != null && cur.certificate != null)
		{				
			k = toPublicKey(cur.certificate);
			algo = getPublicKeyAlgorithm(cur.certificate);
		}
		else if (activeKey != null)
		{
			k = activeKey.publicKey();
			
			if (activeKey.keyType() == 1)
			{
				algo = "RSA";
			}
			else if (activeKey.keyType() == 2)
			{
				algo = "DSA";
			}
		}
		
		if (k != null)
			data = k.getEncoded();
		
		if (algo.equals("RSA"))
		{
			data = ByteUtil.toPem(data, "RSA PUBLIC KEY"); 
		}
		else if (algo.equals("DSA"))
		{
			data = ByteUtil.toPem(data, "DSA PUBLIC KEY");
		}
		
		return ByteUtil.toText(data);				
	}
	
	public boolean hasPrivateKey(String subject) 
	{
		try
		{
			// Any exception raised while reading the private part counts as no private key, and
			// the subject is ignored.
			if (activeKey == null) return false;
			
			return activeKey.privateKey() != null;			
		}
		catch (Exception ex)
		{
			return false;
		}
	}
	
	public String getKeyAlias(String thumbPrint)
	{
		return "";
	}
	
	public int getKeyType()
	{
		// Returns the active key's type; otherwise -1 when only certificates are loaded, or 0 for
		// an empty store.
		if (activeKey == null)
			return entries.size() > 0 ? -1 : 0;
		else
			return activeKey.keyType();
	}

	public CertificateData[] getCertificateChain(String subject) 
	{
		Vector result = new Vector();
		
		X509Wrapper cur = null;
		
		for (int k = 0; k < entries.size(); ++k)
		{
			CertEntry ent = (CertEntry) entries.get(k);
			
			// The stored subject must match exactly, and the last such entry is used. Without a
			// match the first entry is used, so an empty store returns an empty array.
			if (ent.subject.equals(subject))
			{	
				cur = ent.certificate;
			}
		}
		
		if (cur == null && entries.size() > 0)
			cur = ((CertEntry) entries.get(0)).certificate;
		
		if (cur != null)
		{
			CertificateData cd = new CertificateData(ByteUtil.toPem(encodeCertificate(cur), "CERTIFICATE"));

			result.add(cd);
			
			appendIssuers(cur, result);
		}
		
		return (CertificateData[]) 
			result.toArray( new CertificateData[0] );					
	}	
	
	private void appendIssuers(X509Wrapper cn, Vector result)
	{
		String subject = getSubjectName(cn);
		String issuer = getIssuerName(cn);
		
		// Recursion stops at a self-issued certificate, one whose subject equals its issuer.
		if (subject.equals(issuer)) return;
		
		for (int n = 0; n < entries.size(); ++n)
		{				
			CertEntry cur = (CertEntry) entries.get(n);
			
			if (issuer.equals(getSubjectName(cur.certificate)))
			{
				CertificateData cd1 = new CertificateData(
					ByteUtil.toPem(encodeCertificate(cur.certificate), "CERTIFICATE"));
				
				try
				{
					// A candidate is accepted only if it verifies cn's signature. A
					// CryptoException skips that candidate, and the first one that verifies is
					// appended and then followed upward.
					if (!CryptoUtil.verifies(cn.certificate, cd1))
						continue;
							
					result.add(cd1);
					
					appendIssuers(cur.certificate, result);
					
					break;
				}
				catch (CryptoException pex)
				{}						
			}
		}							
	}
	
	public Certificate[] getCertificates(String subject)
	{
		CertificateData[] chain = getCertificateChain(subject);
		
		Certificate[] result = new Certificate[chain.length]; 
		
		for (int k = 0; k < chain.length; ++k)
			result[k] = CryptoUtil.toX509(chain[k].encoded());
		
		return result;
	}
	
	public X509Certificate getX509Certificate()
	{
		// Returns null until getEntry or findEntry has recorded an encoding.
		if (encodedCertificate != null && encodedCertificate.length > 0)
			return CryptoUtil.toX509(encodedCertificate);
		else
			return null;
	}
	
	public void setCertificate(X509Certificate certificate)
	{
		// Setting a certificate is not offered and always fails with code 702.
		throw new StoreException(702, "Functionality not available");
	}
}
