/*
 * Signs and verifies data with RSA using PKCS#1 v1.5 signature padding: the data's hash is
 * prefixed with an algorithm-specific block, padded to the modulus length, then raised to the
 * private exponent when signing, or recovered from a signature with the public exponent when
 * verifying. setKeyParams must load a key before either operation, and it derives any CRT values
 * it can from d, p and q. Private operations use the CRT path when p, q, dp, dq and the
 * coefficient are all present, and otherwise compute with d mod n.
 */
package LorneTro;

import java.math.BigInteger;

public class RsaSigner extends AbstractSigner {
   public RsaSigner() {
      this(false);
   }

   /**
    * Accepted key sizes are 384 to 4096 bits in 8-bit steps, and are checked only when
    * checkKeySize is true. keyBits starts at 1024 and is replaced by the modulus bit length once a
    * key is set.
    */
   public RsaSigner(boolean checkKeySize) {
      super();
      this.modulus = null;
      this.publicExponent = null;
      this.privateExponent = null;
      this.primeP = null;
      this.primeQ = null;
      this.crtCoefficient = null;
      this.exponentP = null;
      this.exponentQ = null;
      this.checkKeySize = checkKeySize;
      this.keySizeRanges = new KeySizeRange[]{new KeySizeRange(384, 4096, 8)};
      this.keyBits = 1024;
   }

   private byte[] applyPublicKey(byte[] input) throws CryptoException {
      // Throws when n or e is missing, e.g. for a key loaded with only d.
      if (this.modulus != null && this.publicExponent != null) {
         byte[] result = KeyUtil.toUnsignedBytes(new BigInteger(1, input).modPow(this.publicExponent, this.modulus));
         // A result with fewer than keyBits/8 bytes is widened to that length; verifyPadded widens
         // it again if it is still shorter than the modulus.
         if (result.length < this.keyBits / 8) {
            byte[] paddedResult = new byte[this.keyBits / 8];
            PrimitiveArrayUtil.copy(result, 0, paddedResult, 1, result.length);
            result = paddedResult;
         }

         return result;
      } else {
         throw new CryptoException("RSA parameters not set (public key data missing).");
      }
   }

   private byte[] applyPrivateKey(byte[] input) throws CryptoException {
      // Proceeds when n and d are both set, or when p, q and the coefficient are all set;
      // otherwise no private operation is possible.
      if ((this.privateExponent == null || this.modulus == null) && (this.primeP == null || this.primeQ == null || this.crtCoefficient == null)) {
         throw new CryptoException("RSA parameters not set (private key data missing).");
      } else {
         BigInteger v = new BigInteger(1, input);
         byte[] result = null;
         // CRT also needs dp and dq; with p, q and the coefficient but no dp or dq, control falls
         // to d mod n, which throws when d or n is missing.
         if (this.exponentP != null && this.exponentQ != null && this.primeP != null && this.primeQ != null && this.crtCoefficient != null) {
            // Chinese remainder theorem
            BigInteger v1 = v.modPow(this.exponentP, this.primeP);
            BigInteger v2 = v.modPow(this.exponentQ, this.primeQ);
            // Garner's recombination: h = (v1 − v2)·qInv mod p, then v2 + q·h equals v^d mod pq;
            // BigInteger.mod returns a non-negative value even when v1 < v2.
            BigInteger vv = v1.subtract(v2).multiply(this.crtCoefficient).mod(this.primeP);
            BigInteger vr = v2.add(this.primeQ.multiply(vv));
            result = vr.toByteArray();
         } else {
            if (this.privateExponent == null || this.modulus == null) {
               throw new CryptoException("RSA parameters not set (private key data missing).");
            }

            result = v.modPow(this.privateExponent, this.modulus).toByteArray();
         }

         // toByteArray adds a leading zero byte when the top bit is set, to keep the sign
         // positive; it is dropped here, e.g. value 0x80 gives {0x00, 0x80} and becomes {0x80}.
         if (result[0] == 0) {
            byte[] tempResult = new byte[result.length - 1];
            System.arraycopy(result, 1, tempResult, 0, tempResult.length);
            result = tempResult;
         }

         return result;
      }
   }

   /**
    * Reads every part as an unsigned big-endian number. Each check that throws runs before any
    * field is assigned, so a rejected key leaves the previously loaded one in place.
    */
   public void setKeyParams(RsaKeyParts parts) throws CryptoException {
      BigInteger exponent = null;
      BigInteger d = null;
      if (parts.modulus == null) {
         throw new CryptoException("Missing RSA parameter: Modulus.");
      } else {
         BigInteger modulus = new BigInteger(1, parts.modulus);
         if (modulus.equals(BigInteger.ZERO)) {
            throw new CryptoException("Invalid RSA parameter: Modulus cannot be zero.");
         } else if (parts.exponent == null && parts.d == null) {
            throw new CryptoException("Missing RSA parameters: Public or Private exponent must be present.");
         } else {
            if (parts.exponent != null) {
               exponent = new BigInteger(1, parts.exponent);
               if (exponent.equals(BigInteger.ZERO)) {
                  throw new CryptoException("Invalid RSA parameter: Exponent cannot be zero.");
               }
            }

            if (parts.d != null) {
               d = new BigInteger(1, parts.d);
               if (d.equals(BigInteger.ZERO)) {
                  throw new CryptoException("Invalid RSA paramete: D cannot be zero.");
               }
            }

            if (this.checkKeySize && !KeyUtil.isLegalKeySize(this.keySizeRanges, modulus.bitLength())) {
               KeyUtil.reportIllegalKeySize(this.keySizeRanges);
            }

            // keyBits becomes the actual modulus bit length, which applyPublicKey uses for its
            // output width.
            this.keyBits = modulus.bitLength();
            this.modulus = modulus;
            this.publicExponent = exponent;
            this.privateExponent = d;
            // p, q and the CRT parts of an earlier key do not carry over to this one.
            this.primeP = null;
            this.primeQ = null;
            this.exponentP = null;
            this.exponentQ = null;
            this.crtCoefficient = null;
            // An empty p, q or CRT array counts as absent, whereas an empty n, e or d becomes zero
            // and is rejected above.
            if (parts.p != null && parts.p.length > 0) {
               this.primeP = new BigInteger(1, parts.p);
            }

            if (parts.q != null && parts.q.length > 0) {
               this.primeQ = new BigInteger(1, parts.q);
            }

            if (parts.dp != null && parts.dp.length > 0) {
               this.exponentP = new BigInteger(1, parts.dp);
            } else if (this.privateExponent != null && this.primeP != null) {
               // Derived as d mod (p−1) when dp is not supplied; e.g. d = 7 and p = 5 give 7 mod 4
               // = 3.
               this.exponentP = this.privateExponent.mod(this.primeP.subtract(BigInteger.ONE));
            }

            if (parts.dq != null && parts.dq.length > 0) {
               this.exponentQ = new BigInteger(1, parts.dq);
            } else if (this.privateExponent != null && this.primeQ != null) {
               this.exponentQ = this.privateExponent.mod(this.primeQ.subtract(BigInteger.ONE));
            }

            if (parts.inverseQ != null && parts.inverseQ.length > 0) {
               this.crtCoefficient = new BigInteger(1, parts.inverseQ);
            } else if (this.primeP != null && this.primeQ != null) {
               // qInv = q⁻¹ mod p, e.g. q = 3 and p = 5 give 2, since 3·2 = 6 ≡ 1; modInverse
               // throws ArithmeticException if q has no inverse mod p.
               this.crtCoefficient = this.primeQ.modInverse(this.primeP);
            }

         }
      }
   }

   /**
    * Builds the block 00 01 FF…FF 00 prefix hash, exactly modulusSize bytes long, and signs it
    * with the private key.
    */
   private byte[] padSignatureBlock(byte[] rgbHash, byte[] digestInfo) throws CryptoException {
      if (rgbHash == null) {
         throw new NullArgumentException("rgbHash");
      } else if (rgbHash.length != digestInfo[digestInfo.length - 1]) {
         throw new CryptoException("Hash size invalid.");
      } else if (this.modulus == null) {
         throw new CryptoException("RSA parameters not set.");
      } else {
         int modulusSize = (this.modulus.bitLength() + 7) / 8;
         // The 11 bytes cover 00 01, at least eight FF bytes and the 00 separator; e.g. a 512-bit
         // key gives modulusSize 64, and SHA-256 needs 19 + 32 + 11 = 62, which fits.
         if (modulusSize < digestInfo.length + rgbHash.length + 11) {
            throw new CryptoException("RSA key too short to sign message.");
         } else {
            byte[] padded = new byte[modulusSize];
            padded[1] = 1;
            // noHashMarker is compared by reference, so only the exact constant returned by
            // getDigestInfo selects the layout without a prefix.
            if (digestInfo != noHashMarker) {
               // With modulusSize 64, a 19-byte prefix and a 32-byte hash, paddingSize is 13: FF
               // fills 2..11, index 12 stays 0 from array creation, the prefix fills 13..31 and
               // the hash fills 32..63.
               int paddingSize = modulusSize - digestInfo.length - rgbHash.length;

               for(int i = 2; i < paddingSize - 1; ++i) {
                  padded[i] = -1;
               }

               System.arraycopy(digestInfo, 0, padded, paddingSize, digestInfo.length);
               System.arraycopy(rgbHash, 0, padded, paddingSize + digestInfo.length, rgbHash.length);
            } else {
               // With modulusSize 64 and a 36-byte hash, paddingSize is 25: FF fills 2..26, index
               // 27 stays 0, and the hash fills 28..63.
               int paddingSize = modulusSize - rgbHash.length - 3;

               for(int i = 2; i < paddingSize + 2; ++i) {
                  padded[i] = -1;
               }

               System.arraycopy(rgbHash, 0, padded, paddingSize + 3, rgbHash.length);
            }

            byte[] signedPadded = this.applyPrivateKey(padded);
            // applyPrivateKey strips leading zeros, so a short result is right-aligned into a
            // zero-filled array to keep the signature exactly modulusSize bytes.
            if (signedPadded.length < modulusSize) {
               byte[] tempSignedPadded = new byte[modulusSize];
               System.arraycopy(signedPadded, 0, tempSignedPadded, modulusSize - signedPadded.length, signedPadded.length);
               signedPadded = tempSignedPadded;
            }

            return signedPadded;
         }
      }
   }

   public byte[] sign(byte[] rgbData, Object halg) throws CryptoException {
      HashAlgorithm algorithm = toHashAlgorithm(halg);
      // Hashes rgbData with the chosen algorithm, then pads and signs the digest.
      return this.padSignatureBlock(algorithm.computeHash(rgbData), getDigestInfo(algorithm));
   }

   /**
    * Recovers the padded block from the signature with the public key and compares it byte by byte
    * with the layout padSignatureBlock produces; a mismatch returns false instead of throwing.
    */
   private boolean verifyPadded(byte[] rgbHash, byte[] digestInfo, byte[] rgbSignature) throws CryptoException {
      if (rgbHash == null) {
         throw new NullArgumentException("rgbHash");
      } else if (rgbSignature == null) {
         throw new NullArgumentException("rgbSignature");
      } else if (rgbHash.length != digestInfo[digestInfo.length - 1]) {
         throw new CryptoException("Invalid hash size.");
      } else if (this.modulus == null) {
         throw new CryptoException("RSA parameters not set.");
      } else {
         int modulusSize = (this.modulus.bitLength() + 7) / 8;
         if (modulusSize < digestInfo.length + rgbHash.length + 11) {
            throw new CryptoException("RSA key too short to decrypt message.");
         } else {
            byte[] paddedHash = this.applyPublicKey(rgbSignature);
            if (paddedHash.length < modulusSize) {
               byte[] tempPaddedHash = new byte[modulusSize];
               System.arraycopy(paddedHash, 0, tempPaddedHash, modulusSize - paddedHash.length, paddedHash.length);
               paddedHash = tempPaddedHash;
            }

            if (paddedHash[0] == 0 && paddedHash[1] == 1) {
               // indx is the position of the 00 separator in the prefixed layout; e.g. a 64-byte
               // block with a 19-byte prefix and a 32-byte hash gives 12, so bytes 2..11 must all
               // be FF.
               int indx = modulusSize - digestInfo.length - rgbHash.length - 1;

               for(int i = 2; i < indx; ++i) {
                  if (paddedHash[i] != -1) {
                     return false;
                  }
               }

               if (digestInfo != noHashMarker) {
                  // The post-increment checks the 00 separator and steps past it, so the prefix
                  // comparison starts right after it.
                  if (paddedHash[indx++] != 0) {
                     return false;
                  }

                  for(int i = 0; i < digestInfo.length; ++i) {
                     if (paddedHash[indx + i] != digestInfo[i]) {
                        return false;
                     }
                  }
               } else {
                  ++indx;
               }

               // In the 64-byte example the hash starts at 13 + 19 = 32 and fills the last 32
               // bytes.
               int hashPos = indx + digestInfo.length;
               for(int i = 0; i < rgbHash.length; ++i, ++hashPos) {
                  if (paddedHash[hashPos] != rgbHash[i]) {
                     return false;
                  }
               }

               return true;
            } else {
               return false;
            }
         }
      }
   }

   public boolean verify(byte[] rgbData, Object halg, byte[] rgbSignature) throws CryptoException {
      HashAlgorithm algorithm = toHashAlgorithm(halg);
      // Hashes the data the same way sign does, so the two calls must use the same algorithm to
      // match.
      return this.verifyPadded(algorithm.computeHash(rgbData), getDigestInfo(algorithm), rgbSignature);
   }

   /**
    * Maps the hash object's concrete class to its prefix constant and returns the shared array
    * itself, since callers detect noHashMarker by identity.
    */
   private static byte[] getDigestInfo(HashAlgorithm hash) throws CryptoException {
      if (hash instanceof Md5Hash) {
         return md5DigestInfo;
      } else if (hash instanceof Md2Hash) {
         return md2DigestInfo;
      } else if (hash instanceof Sha1Hash) {
         return sha1DigestInfo;
      } else if (hash instanceof Sha224Hash) {
         return sha224DigestInfo;
      } else if (hash instanceof Sha256Hash) {
         return sha256DigestInfo;
      } else if (hash instanceof Sha384Hash) {
         return sha384DigestInfo;
      } else if (hash instanceof Sha512Hash) {
         return sha512DigestInfo;
      } else if (hash instanceof NoHash) {
         return noHashMarker;
      } else if (hash instanceof Ripemd160Hash) {
         return ripemd160DigestInfo;
      } else {
         throw new CryptoException("Unsupported hash.");
      }
   }

   /**
    * Accepts an algorithm name, which HashAlgorithm.create resolves, or a HashAlgorithm instance;
    * any other type raises IllegalArgumentException.
    */
   private static HashAlgorithm toHashAlgorithm(Object halg) throws CryptoException {
      HashAlgorithm algo = null;
      if (halg == null) {
         throw new NullArgumentException("halg");
      } else {
         if (halg instanceof String) {
            algo = HashAlgorithm.create((String)halg);
         } else {
            if (!(halg instanceof HashAlgorithm)) {
               throw new IllegalArgumentException("RSA requires a hash.");
            }

            algo = (HashAlgorithm)halg;
         }

         return algo;
      }
   }

   private static final byte[] emptySha1Hash = new byte[]{-38, 57, -93, -18, 94, 107, 75, 13, 50, 85, -65, -17, -107, 96, 24, -112, -81, -40, 7, 9};
   /**
    * Each prefix constant is copied in front of the hash in the padded block, and its final byte
    * must equal the hash length.
    */
   private static final byte[] md2DigestInfo = new byte[]{48, 32, 48, 12, 6, 8, 42, -122, 72, -122, -9, 13, 2, 2, 5, 0, 4, 16};
   private static final byte[] md5DigestInfo = new byte[]{48, 32, 48, 12, 6, 8, 42, -122, 72, -122, -9, 13, 2, 5, 5, 0, 4, 16};
   private static final byte[] sha1DigestInfo = new byte[]{48, 33, 48, 9, 6, 5, 43, 14, 3, 2, 26, 5, 0, 4, 20};
   private static final byte[] sha256DigestInfo = new byte[]{48, 49, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 1, 5, 0, 4, 32};
   private static final byte[] sha384DigestInfo = new byte[]{48, 65, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 2, 5, 0, 4, 48};
   private static final byte[] sha512DigestInfo = new byte[]{48, 81, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 3, 5, 0, 4, 64};
   private static final byte[] sha224DigestInfo = new byte[]{48, 45, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 4, 5, 0, 4, 28};
   private static final byte[] ripemd160DigestInfo = new byte[]{48, 33, 48, 9, 6, 5, 43, 36, 3, 2, 1, 5, 0, 4, 20};
   /**
    * Sentinel for NoHash, detected by reference; its one byte sets the required hash length.
    */
   private static final byte[] noHashMarker = new byte[]{36};
   /**
    * Key parts as non-negative BigIntegers, with null meaning not supplied; every setKeyParams
    * call resets p, q, dp, dq and the coefficient together.
    */
   private BigInteger modulus;
   private BigInteger publicExponent;
   private BigInteger privateExponent;
   private BigInteger primeP;
   private BigInteger primeQ;
   private BigInteger crtCoefficient;
   private BigInteger exponentP;
   private BigInteger exponentQ;
   private boolean checkKeySize;
}
