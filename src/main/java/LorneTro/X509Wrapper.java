/*
 * Parses a DER X.509 certificate into nested public classes. load builds a Cert, which hands the
 * first element of the outer sequence to Tbs and the second to AlgorithmId. Tbs walks its children
 * by a running index into Name, Validity, KeyInfo and Extensions, and parsed parts stay DerReader
 * nodes rather than decoded values.
 */
package LorneTro;

import java.util.Vector;

/**
 * An X.509 certificate and its parsed parts.
 */
public class X509Wrapper
{
	public Cert certificate = null;
	
	/**
	 * Replaces any earlier certificate; encoded() reads through certificate, which is null until
	 * load runs.
	 */
	public void load(byte[] der)
	{
		certificate = new Cert(der);
	}
	
	public byte[] encoded()
	{
		return certificate.encoded;
	}
	
	public static class Cert
	{
		public byte[] encoded;
		
		public Tbs tbs;
		
		public AlgorithmId signatureAlgorithm;
		
		/**
		 * Per X.509, element 0 is the to-be-signed part and element 1 the outer signature
		 * algorithm.
		 */
		public Cert(byte[] der)
		{
			DerReader cert = new DerReader(der);
			
			cert.parse();
			
			encoded = cert.encoded();
			tbs = new Tbs(cert.get(0));
			signatureAlgorithm = new AlgorithmId(cert.get(1));
		}
	}
	
	public static class Tbs
	{
		public Version version = new Version();
		
		public DerReader serialNumber;
		
		public Name issuer;
		
		public Validity validity;
		
		public Name subject;
		
		public KeyInfo publicKeyInfo;
		
		public Extensions extensions = new Extensions();
		
		Tbs(DerReader tbs)
		{
			// k tracks the next child: the optional version shifts every later field by one, so
			// the serial number is child 1 in a V3 certificate and child 0 in a V1.
			int k = 0;
			
			// version is [0] EXPLICIT and absent for V1
			if (tbs.get(0).tag == 0xA0)
				version.value.number = tbs.get(k++).get(0).intValue();
			
			serialNumber = tbs.get(k++);
			
			// Skips the inner signature algorithm that X.509 places after the serial number.
			k++;
			
			issuer = new Name(tbs.get(k++));
			validity = new Validity(tbs.get(k++));
			subject = new Name(tbs.get(k++));
			publicKeyInfo = new KeyInfo(tbs.get(k++));
			
			// Later children may include unique identifiers; only a [3] element fills extensions
			// with its raw content, and a later one would replace an earlier one.
			for (; k < tbs.size(); ++k)
			{
				if (tbs.get(k).tag == 0xA3)
				{
					extensions.present = true;
					extensions.content = tbs.get(k).content;
				}
			}
		}
	}
	
	public static class Version
	{
		public VersionEnum value = new VersionEnum();
	}
	
	public static class Name
	{
		public RdnSequence rdnSequence = new RdnSequence();
		
		Name(DerReader name)
		{
			for (int n = 0; n < name.size(); ++n)
			{
				RdnSet set = new RdnSet();
				
				for (int k = 0; k < name.get(n).size(); ++k)
				{
					AttributeValue av = new AttributeValue();
					
					av.type = name.get(n).get(k).get(0);
					av.value = name.get(n).get(k).get(1);
					
					set.attributes.add(av);
				}
				
				rdnSequence.items.add(set);
			}
		}
	}
	
	public static class RdnSequence
	{
		public Vector items = new Vector();
	}
	
	public static class Validity
	{
		public DerReader notBefore;
		
		public DerReader notAfter;
		
		Validity(DerReader validity)
		{
			notBefore = validity.get(0);
			notAfter = validity.get(1);
		}
	}
	
	public static class AlgorithmId
	{
		public DerReader oid;
		
		public DerReader parameters = new DerReader(new byte[0]);
		
		/**
		 * Parameters are optional; when absent they stay an empty reader rather than null.
		 */
		AlgorithmId(DerReader algorithm)
		{
			oid = algorithm.get(0);
			
			if (algorithm.size() > 1)
				parameters = algorithm.get(1);
		}
	}
	
	public static class KeyInfo
	{
		private byte[] encoded;
		
		public AlgorithmId algorithm;
		
		public PublicKeyParams key;
		
		KeyInfo(DerReader info)
		{
			encoded = info.encoded();
			algorithm = new AlgorithmId(info.get(0));
			
			// The subject key is a BIT STRING whose bits are themselves DER, so they are parsed
			// again; other algorithms leave key null.
			DerReader key = new DerReader(info.get(1).bits());
			
			if (algorithm.oid.value.equals("1.2.840.113549.1.1.1"))
			{
				RsaPublicParams rsa = new RsaPublicParams();
				
				rsa.modulus = key.get(0).get(0);
				rsa.exponent = key.get(0).get(1);
				
				this.key = rsa;
			}
			else if (algorithm.oid.value.equals("1.2.840.10040.4.1"))
			{
				DsaPublicParams dsa = new DsaPublicParams();
				
				dsa.content = key.contentAt(0);
				
				this.key = dsa;
			}
		}
		
		public byte[] encoded()
		{
			return encoded;
		}
	}
	
	public static class Extensions
	{
		public boolean present = false;
		
		public byte[] content = new byte[0];
	}
}
