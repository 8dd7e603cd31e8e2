package LorneTro;

/**
 * A certificate as PEM text.
 */
public class CertificateData
{
	private byte[] pem;
	
	public CertificateData(byte[] pem)
	{
		this.pem = pem;
	}
	
	/**
	 * The DER encoding.
	 */
	public byte[] encoded()
	{
		// Decoded again on every call, from the first PEM block only.
		return CryptoUtil.pemDecode(pem);
	}
}
