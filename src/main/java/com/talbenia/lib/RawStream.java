/*
 * Reads a raw resource and decrypts it on the fly when the resource file name ends in ".enc". For
 * such files, initialize must run before any read. It reads an RSA-encrypted header using the
 * public key of the app's signing certificate, checks that the header's first 20 bytes equal the
 * SHA-1 of the package name, and sets up AES/CBC with the key and IV that follow. read, skip and
 * close then serve plaintext from outBuffer, which decryptNext refills from 512-byte chunks of the
 * underlying stream. Plain resources pass straight through to FilterInputStream.
 */
package com.talbenia.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RawStream extends FilterInputStream {

  private Context context;
  private boolean encrypted;
  private Cipher cipher;
  private byte[] inBuffer = new byte[512];
  private boolean finished = false;
  private byte[] outBuffer;
  private int outPos = 0;
  private int outLen = 0;

  public RawStream(Context context, int resourceId) {
    super(context.getResources().openRawResource(resourceId));
    this.context = context;

    TypedValue value = new TypedValue();
    this.context.getResources().getValue(resourceId, value, true);
    // Resolving the value with the true flag gives the resource's file path, and its suffix
    // decides whether decryption applies.
    encrypted = value.string.toString().endsWith(".enc");
  }

  public boolean initialize() throws SignatureException {
    try {
      if (!encrypted) {
        // false means no cipher is set up, and reads of a plain resource pass through unchanged.
        return false;
      }

      PackageInfo pi = context.getPackageManager().
          getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
      // Only the first signing certificate supplies the RSA public key.
      byte[] certData = pi.signatures[0].toByteArray();
      X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X509")
          .generateCertificate(new ByteArrayInputStream(certData));
      PublicKey pk = cert.getPublicKey();

      Cipher rsaDecipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      rsaDecipher.init(Cipher.DECRYPT_MODE, pk);
      // The first byte counts 32-byte blocks of RSA ciphertext; for example, a value of 8 makes a
      // 256-byte header.
      byte[] rsaData = new byte[super.read() * 32];
      super.read(rsaData, 0, rsaData.length);
      // The decrypted header holds bytes 0-19 for the digest, 20-35 for the AES key and 36-51 for
      // the IV, as the reads below use them.
      byte[] secData = rsaDecipher.doFinal(rsaData);

      byte[] shaEncodedData = new byte[20];   // SHA-1 output is 20 bytes
      System.arraycopy(secData, 0, shaEncodedData, 0, shaEncodedData.length);
      MessageDigest sha = MessageDigest.getInstance("SHA-1");
      byte[] shaComputedData = sha.digest(context.getPackageName().getBytes("UTF-8"));

      /* check SHA-1 hash */
      if (!MessageDigest.isEqual(shaEncodedData, shaComputedData)) {
        throw new SignatureException();
      }

      SecretKeySpec aesKey = new SecretKeySpec(secData, 20, 16, "AES");
      cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(secData, 36, 16));

    } catch (Exception e) {
      // Every failure, including the digest mismatch above, is rethrown as a SignatureException
      // with its cause attached.
      throw new SignatureException("Piracy detected! This is non-genuine and counterfeit application", e);
    }

    return true;
  }

  private int decryptNext() throws IOException {
    if (cipher == null) {
      throw new IOException("Cipher is not initialized");
    }

    // After doFinal has run once, every later call reports end of stream.
    if (finished) {
      return -1;
    }

    int bytesRead = super.read(inBuffer, 0, inBuffer.length);
    if (bytesRead == -1) {
      finished = true;
      try {
        // At end of input, doFinal flushes the last block and strips the padding. A padding or
        // block-size error is treated as end of stream.
        outBuffer = cipher.doFinal();
      } catch (IllegalBlockSizeException | BadPaddingException e) {
        outBuffer = null;
      }

      if (outBuffer == null) {
        return -1;
      }
      outPos = 0;
      return (outLen = outBuffer.length);
    }

    try {
      // update can give back an empty or null result when a chunk does not complete a 16-byte AES
      // block. The resulting 0 makes the read methods loop and fetch more input.
      outBuffer = cipher.update(inBuffer, 0, bytesRead);
    } catch (IllegalStateException e) {
      outBuffer = null;
    }
    outPos = 0;
    return (outLen = (outBuffer == null ? 0 : outBuffer.length));
  }

  @Override
  public int read() throws IOException {
    if (!encrypted) {
      return super.read();
    }

    if (outPos >= outLen) {
      int bytesRead = 0;
      // The loop runs until decryptNext produces bytes or returns -1.
      while (bytesRead == 0) {
        bytesRead = decryptNext();
      }
      if (bytesRead == -1) {
        return -1;
      }
    }

    // The mask maps a signed byte into 0-255, so 0xFF returns 255 rather than -1, which callers
    // would take as end of stream.
    return (int) outBuffer[outPos++] & 0x00FF;
  }

  @Override
  public int read(byte[] buffer) throws IOException {
    return read(buffer, 0, buffer.length);
  }

  @Override
  public int read(byte[] buffer, int offset, int count) throws IOException {
    if (!encrypted) {
      return super.read(buffer, offset, count);
    }

    if (outPos >= outLen) {
      int bytesRead = 0;
      while (bytesRead == 0) {
        bytesRead = decryptNext();
      }
      if (bytesRead == -1) {
        return -1;
      }
    }

    if (count <= 0) {
      return 0;
    }

    // A call returns no more than what is left of the current decrypted chunk. With 100 bytes left
    // and count 512, it returns 100 even before end of stream.
    int available = (outLen - outPos);
    if (count < available) {
      available = count;
    }
    // With a null buffer, the bytes are consumed without being copied.
    if (buffer != null) {
      System.arraycopy(outBuffer, outPos, buffer, offset, available);
    }
    outPos += available;
    return available;
  }

  @Override
  public long skip(long byteCount) throws IOException {
    if (!encrypted) {
      return super.skip(byteCount);
    }

    // Skipping stays within the chunk already decrypted and never decrypts more, so it can return
    // 0 before end of stream.
    long skipped = (outLen - outPos);
    if (byteCount > skipped) {
      byteCount = skipped;
    }
    if (byteCount < 0) {
      return 0;
    }

    outPos += byteCount;
    return byteCount;
  }

  @Override
  public void close() throws IOException {
    super.close();
    if (!encrypted) {
      return;
    }

    try {
      if (cipher != null) {
        // The result of doFinal, and any padding or block-size error from it, is discarded.
        cipher.doFinal();
      }
    } catch (BadPaddingException | IllegalBlockSizeException ignored) {
    }
    outPos = outLen = 0;
  }

  @Override
  public boolean markSupported() {
    // Mark and reset are refused, since each decrypted chunk is overwritten as reading moves on.
    return false;
  }
}
