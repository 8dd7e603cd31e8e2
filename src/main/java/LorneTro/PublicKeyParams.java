package LorneTro;

/**
 * The key of a certificate's public key info.
 */
public abstract class PublicKeyParams
{
}
