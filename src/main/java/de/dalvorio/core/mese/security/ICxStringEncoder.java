package de.dalvorio.core.mese.security;

import java.security.GeneralSecurityException;

/**
 * Reversible encoding of sensitive strings such as stored passwords.
 */
public interface ICxStringEncoder
{
	/**
	 * @return the encoded value ("" for "")
	 */
	String encrypt(String value);

	/**
	 * @return the clear value of an encoded one ("" for null or "")
	 */
	String decrypt(String value) throws GeneralSecurityException;
}
