package com.lantevia.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

/**
   Computes the MD5 fingerprint of public key data.
*/
public class Fingerprint
{  
   /**
      Constructs a fingerprint object.
      @param base64data the public key data, in base64 format
      @exception NoSuchAlgorithmException if the algorithm "MD5" is not available
   */
   public Fingerprint(String base64data) throws NoSuchAlgorithmException
   {  
      // The base64 text is decoded first, so the digest covers the raw key bytes, not their text
      // form.
      this(Base64.decodeBase64(base64data.getBytes()));
   }

   /**
      Constructs a fingerprint object.
      @param data the public key data
      @exception NoSuchAlgorithmException if the algorithm "MD5" is not available
   */
   public Fingerprint(byte[] data) throws NoSuchAlgorithmException
   {  
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(data);
      fp = digest.digest();
   }

   /**
      Returns a hex string representation of a message digest.
      @return the hex string
   */
   public String toHexString() 
   {  
      StringBuffer output = new StringBuffer();

      for (int i = 0; i < fp.length; i++) 
      {
         // Masking before the shift keeps a negative byte from sign-extending, so byte 0xAB gives
         // the digits a and b.
         int upperDigit = (fp[i] & 0xF0) >> 4;
         int lowerDigit = fp[i] & 0x0F;
         output.append(Integer.toHexString(upperDigit));
         output.append(Integer.toHexString(lowerDigit));
         // Colons go only between bytes, so the 16 MD5 bytes give 47 characters.
         if (i < fp.length - 1) output.append(':');
      }
         
      return output.toString();
   }

   private byte[] fp;
}
