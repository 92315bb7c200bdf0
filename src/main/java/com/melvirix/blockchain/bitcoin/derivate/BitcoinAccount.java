/*
 * Derives a child key from a key given as hex and turns it into a Base58Check address string. Both
 * methods ask Derivate.get for the child at index and keep its first 33 bytes, returning null when
 * that call returns null. get then hashes those bytes with SHA-256 and RIPEMD-160, puts the
 * version byte in front and appends the first four bytes of a double SHA-256 as checksum. It
 * Base58-encodes the result, while getChildKey stops after the copy and returns the 33 bytes as
 * hex.
 */
package com.melvirix.blockchain.bitcoin.derivate;

import com.melvirix.blockchain.common.darivate.Base58;
import com.melvirix.blockchain.common.darivate.Derivate;
import com.melvirix.blockchain.common.darivate.Ripemd160;
import com.melvirix.blockchain.common.darivate.Sha256;
import com.melvirix.blockchain.common.util.Util;

public class BitcoinAccount {

	private static final String BITCOIN_ALPHABET =
			"123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";


	/**
	 * 개인키로 주소 생성
	 * @param publicKey
	 * @param index
	 * @param ver
	 */
	public static String get(String publicKey, int index, byte ver) {

		byte[] childKey = new byte[33];
		byte[] resultChildKey = Derivate.get(Util.convertByteArray(publicKey), index);

		if (resultChildKey == null)
			return null;

		// Copies exactly 33 bytes; a shorter result makes arraycopy throw
		// ArrayIndexOutOfBoundsException.
		System.arraycopy(resultChildKey, 0, childKey, 0, 33);

		// addr 추출
		Util.Log("bkvins - childKey : " + Util.convertHexString(childKey));

		Sha256 sha256 = new Sha256();
		// doFianl returns hex text, so the digest is converted back to bytes before RIPEMD-160.
		String keySha256 = sha256.doFianl(childKey);
		Util.Log("bkvins - keyDigest : " + keySha256);

		Ripemd160 ripemd160 = new Ripemd160();
		byte[] keyRipemd160 = ripemd160.getHash(Util.convertByteArray(keySha256));
		Util.Log("bkvins - keyRipemd160 : " + Util.convertHexString(keyRipemd160));

		byte[] keyMainnet = new byte[keyRipemd160.length + 1];
		// With RIPEMD-160's 20-byte digest, version byte plus hash is 21 bytes, and 25 once the
		// checksum is added.
		keyMainnet[0] = ver;
		System.arraycopy(keyRipemd160, 0, keyMainnet, 1, keyRipemd160.length);
		Util.Log("bkvins - keyMainnet : " + Util.convertHexString(keyMainnet));

		String keycalculation = sha256.doFianl(keyMainnet);
		Util.Log("bkvins - keycalculation : " + keycalculation);

		// The second SHA-256 runs over the bytes of the first digest, not its hex text; the
		// checksum is the first four bytes of this double hash.
		String keyPrevious = sha256.doFianl(Util.convertByteArray(keycalculation));
		Util.Log("bkvins - keyPrevious : " + keyPrevious);

		byte[] keyChecksum = new byte[4];
		System.arraycopy(Util.convertByteArray(keyPrevious), 0, keyChecksum, 0, keyChecksum.length);

		Util.Log("bkvins - keyChecksum : " + Util.convertHexString(keyChecksum));

		byte[] ripemdAddr = new byte[keyMainnet.length + keyChecksum.length];

		System.arraycopy(keyMainnet, 0, ripemdAddr, 0, keyMainnet.length);
		System.arraycopy(keyChecksum, 0, ripemdAddr, keyMainnet.length, keyChecksum.length);

		Util.Log("bkvins - ripemdAddr : " + Util.convertHexString(ripemdAddr));

		Base58 base58 = new Base58(BITCOIN_ALPHABET);

		String ripemdAddr2 = Base58.encode(ripemdAddr);

		Util.Log("bkvins - ripemdAddr : " + ripemdAddr2);

		return ripemdAddr2;
	}

	/**
	 * Index 별 개인키 추출
	 * @param publicKey
	 * @param index
	 */
	public static String getChildKey(String publicKey, int index) {

		byte[] childKey = new byte[33];
		byte[] resultChildKey = Derivate.get(Util.convertByteArray(publicKey), index);

		if (resultChildKey == null)
			return null;

		System.arraycopy(resultChildKey, 0, childKey, 0, 33);

		Util.Log("bkvins - childKey : " + Util.convertHexString(childKey));

		return Util.convertHexString(childKey);
	}

}
