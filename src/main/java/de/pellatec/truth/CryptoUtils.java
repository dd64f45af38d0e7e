/*
 * Static helpers around the Java crypto APIs: secret key generation, parsing keys from PKCS#8 and
 * X.509 encodings, one-shot encryption and decryption, HMAC-SHA256 and MD5. Each call looks up a
 * fresh engine instance, so calls share no state. Most helpers catch any failure and pass it to
 * rethrow, which throws the original exception unchanged and unwrapped. parsePrivateKey instead
 * declares its checked exceptions, and createSecretKey does no work that can fail.
 */
package de.pellatec.truth;

import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;

public abstract class CryptoUtils {

  public static final SecretKey generateSecretKey(String algorithm, int keySize) {
    try {
      final var keyGen = KeyGenerator.getInstance(algorithm);
      // A new SecureRandom seeds each generation. If keySize is not one the algorithm accepts,
      // init throws and the exception reaches the caller as is.
      keyGen.init(keySize, new SecureRandom());
      return keyGen.generateKey();
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Wraps the given values in a SecretKey without checking them. getEncoded returns the caller's
   * own array, so later changes to that array also change the key.
   */
  public static final SecretKey createSecretKey(byte[] encoded, String algorithm, String format) {
    return new SecretKey() {
      @Override
      public String getAlgorithm() {
        return algorithm;
      }

      @Override
      public String getFormat() {
        return format;
      }

      @Override
      public byte[] getEncoded() {
        return encoded;
      }
    };
  }

  /**
   * Unlike the other helpers, this one lets NoSuchAlgorithmException and InvalidKeySpecException
   * escape as declared checked exceptions.
   */
  public static final PrivateKey parsePrivateKey(String algorithm, byte[] keyBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
    KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
    return keyFactory.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
  }

  public static final PublicKey parsePublicKey(final String algorithm, final byte[] keyBytes) {
    try {
      final var keyFactory = KeyFactory.getInstance(algorithm);
      return keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Calls init once and doFinal once on a new Cipher, so the whole input is processed in a single
   * step. mode is a Cipher mode constant, as encrypt and decrypt pass it.
   */
  public static final byte[] cipher(int mode, Key key, byte[] data, String transformation) {
    try {
      final var cipher = Cipher.getInstance(transformation);
      cipher.init(mode, key);
      return cipher.doFinal(data);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static final byte[] encrypt(Key key, byte[] data, String transformation) {
    return cipher(Cipher.ENCRYPT_MODE, key, data, transformation);
  }

  public static final byte[] decrypt(Key key, byte[] data, String transformation) {
    return cipher(Cipher.DECRYPT_MODE, key, data, transformation);
  }

  public static final byte[] hmacSha256(SecretKey key, byte[] data) {
    try {
      final var mac = Mac.getInstance("HmacSHA256");
      // Mac.init decides whether the key's algorithm is acceptable; an unsuitable key throws here
      // and is rethrown.
      mac.init(key);
      return mac.doFinal(data);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static final byte[] md5(byte[] data) {
    try {
      // Returns the 16-byte MD5 digest of the whole array.
      final var digest = MessageDigest.getInstance("MD5");
      return digest.digest(data);
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  // Rethrows checked exceptions without declaring them.
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Never returns normally. The RuntimeException return type only lets callers write throw
    // rethrow(x), so the compiler treats the catch branch as ending there.
    throw (T) thrown;
  }
}
