package de.dalvorio.mQuest.core.mese.security;

import de.dalvorio.core.mese.security.CxStringEncoderWrapper;
import de.dalvorio.core.mese.security.ICxStringEncoder;
import de.dalvorio.mQuest.adaptor.IMQuestLoggingAdaptor;
import de.dalvorio.mQuest.base.config.AbstractLoggingAdaptorFactory;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implementation of a String encoder to encode sensitive String objects like passwords.
 * 
 * The encryption algorithm used is AES Encryption/CBC/PKCS5 Padding. 
 * 
 *
 */
public class CxStringEncoder implements ICxStringEncoder {
 
  private static IMQuestLoggingAdaptor logger = AbstractLoggingAdaptorFactory.getLoggingAdaptor("CxStringEncoder");  // NOI18N
  
	/** (non-Javadoc)
	 * @see de.dalvorio.core.mese.security.ICxStringEncoder#encrypt(java.lang.String)
	 */
	@Override
	public String encrypt(String value) {

	  if (!value.equals("")) {
      final byte[] rawKey = CxStringEncoderWrapper.getInstance().getKey().getBytes();

      // check key length to be 128bit
      if (rawKey.length != 16) {
        throw new IllegalArgumentException("Invalid key size.");  
      }
      SecretKeySpec key = new SecretKeySpec(rawKey, "AES");
      
      byte[] encrypted = null;
	    
	    try {
        // use Cipher Block Chaining with PKCS5 padding
		    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); 

		    // no specific initialization vector, so use an all-zero value
	      final byte[] rawIv = new byte[] { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 }; 

		    // initialize the cipher object for encryption
	      cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(rawIv));

	      encrypted = cipher.doFinal(value.getBytes());
      } 
	    catch (NoSuchAlgorithmException e) {
        logger.error("error on encrypting password, no such algorithm", e);
      } 
      catch (NoSuchPaddingException e) {
        logger.error("error on encrypting password, no such padding", e);
      } 
	    catch (InvalidKeyException e) {
        logger.error("error on encrypting password, invalid key", e);
      } 
	    catch (InvalidAlgorithmParameterException e) {
        logger.error("error on encrypting password, invalid algorithm", e);
      } 
	    catch (IllegalBlockSizeException e) {
        logger.error("error on encrypting password, illegal block size", e);
      } 
	    catch (BadPaddingException e) {
        logger.error("error on encrypting password, bad padding", e);
      }    
      return Base64.encodeBytes(encrypted);
    }
	  
	  return "";
	}

	/** (non-Javadoc)
	 * @see de.dalvorio.core.mese.security.ICxStringEncoder#decrypt(java.lang.String)
	 */
	@Override
	public String decrypt(String value) throws GeneralSecurityException {

	  if (value != null && value.length() > 0) {
      final byte[] rawKey = CxStringEncoderWrapper.getInstance().getKey().getBytes();
      
      // check key length to be 128bit
      if (rawKey.length != 16) {
        throw new IllegalArgumentException("Invalid key size.");  
      }
      
      SecretKeySpec key = new SecretKeySpec(rawKey, "AES");
      
      byte[] encrypted = Base64.decode(value);
      
      // use Cipher Block Chaining with PKCS5 padding
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      
      // no specific initialization vector, so use an all-zero value
      final byte[] rawIv = new byte[] { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };

      // initialize the cipher object for decryption
      cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(rawIv));
      
      byte[] original = cipher.doFinal(encrypted);

      return new String(original);	  
	  }
	  return "";
	}
 
}
