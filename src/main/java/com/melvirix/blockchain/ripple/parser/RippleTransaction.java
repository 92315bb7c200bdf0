/*
 * Serializes one transaction from the same inputs in two forms. prepareTransaction puts a fixed
 * prefix in front of the field bytes and returns part of their SHA-512 digest for signing.
 * makeTransaction rebuilds the same fields with the signature inserted and returns them as hex.
 * Both turn the sender and destination addresses into 20-byte account hashes through
 * XrpAccount.getScriptPubKey, and both return null if either address fails that check. The field
 * order must stay the same in both methods, because the signature made over one byte stream is
 * sent inside the other.
 */
package com.melvirix.blockchain.ripple.parser;

import com.melvirix.blockchain.common.darivate.Sha512;
import com.melvirix.blockchain.common.util.Util;
import com.melvirix.blockchain.ripple.derivate.XrpAccount;
import com.google.common.primitives.Bytes;

public class RippleTransaction {
	/**
	 * Added only to the bytes hashed for signing; makeTransaction leaves it out.
	 */
	private static byte[] DIGEST_PREFIX        = {0x53, 0x54, 0x58, 0x00};
	private static byte[] TRANSACTION_TYPE     = {0x12, 0x00, 0x00};
	private static byte[] FLAG_TAG             = {0x22};
	private static byte[] SEQUENCE_TAG         = {0x24};
	private static byte[] DESTINATION_T_TAG    = {0x2e};
	private static byte[] AMOUNT_TAG           = {0x61};
	private static byte[] FEE_TAG              = {0x68};
	private static byte[] PUBKEY_TAG           = {0x73};
	private static byte[] SIGNATURE_TAG        = {0x74};
	private static byte[] ACCOUNT_TAG          = {(byte)0x81};
	private static byte[] DESTINATION_TAG      = {(byte)0x83};
	/**
	 * ORed into the first byte of both the amount and fee encodings in each method.
	 */
	private static byte   XRP_FLAG             = 0x40;


	/*
		Prepare transaction digest for signature
	*/
	public static String prepareTransaction(String sender, String pubKey, long send_amount, long fee, long flags, int seq, String destination, boolean tag_set, long tag)
	{
		byte[] flag_bytes             = Util.flexibleConvertByteArray(flags, 4);
		byte[] seq_bytes              = Util.intToByteArray(seq);
		byte[] amount_bytes           = Util.longToBytes(send_amount);
		amount_bytes[0]               = (byte) (amount_bytes[0] | XRP_FLAG);
		byte[] fee_bytes              = Util.longToBytes(fee);
		fee_bytes[0]                  = (byte) (fee_bytes[0] | XRP_FLAG);
		byte[] pubkey_bytes           = Util.convertByteArray(pubKey);
		// Each length prefix is a single byte made by a cast, so a length above 255 is truncated;
		// the account hashes are always 20 bytes.
		byte[] pubkey_len             = {(byte)pubkey_bytes.length};
		byte[] sender_script;
		try {
			sender_script = XrpAccount.getScriptPubKey(sender);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		byte[] sender_script_len      = {(byte)sender_script.length};
		byte[] destination_script;
		try {
			destination_script = XrpAccount.getScriptPubKey(destination);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		byte[] destination_script_len = {(byte)destination_script.length};
		byte[] rawText;
		
		byte[] digest = Bytes.concat(DIGEST_PREFIX,
											TRANSACTION_TYPE,
											FLAG_TAG,
											flag_bytes,
											SEQUENCE_TAG,
											seq_bytes);
		
		// The destination tag field, four bytes taken from tag, appears only when tag_set is true;
		// otherwise the tag argument is ignored.
		if (tag_set)
		{
			byte[] tag_bytes = Util.flexibleConvertByteArray(tag, 4);
			digest = Bytes.concat(digest,DESTINATION_T_TAG, tag_bytes);
		}
		
		rawText = Bytes.concat(digest,
											AMOUNT_TAG,
											amount_bytes,
											FEE_TAG,
											fee_bytes,
											PUBKEY_TAG, pubkey_len, pubkey_bytes,
											ACCOUNT_TAG, sender_script_len, sender_script,
											DESTINATION_TAG, destination_script_len, destination_script);
		
		// Calculate transaction digest
		Sha512 sha512 = new Sha512();
		String digest512 = sha512.doFianl(rawText);
		// Keeps the first 64 characters of the SHA-512 digest string as the value to sign.
		String tx_digest = digest512.substring(0, (64));
		return tx_digest;
	}
	
	public static String makeTransaction(String sender, String pubKey, long send_amount, long fee, long flags, int seq, String destination, boolean tag_set, long tag, String signature)
	{
		byte[] flag_bytes             = Util.flexibleConvertByteArray(flags, 4);
		byte[] seq_bytes              = Util.intToByteArray(seq);
		byte[] amount_bytes           = Util.longToBytes(send_amount);
		amount_bytes[0]                 = (byte) (amount_bytes[0] | XRP_FLAG);
		byte[] fee_bytes              = Util.longToBytes(fee);
		fee_bytes[0]                    = (byte) (fee_bytes[0] | XRP_FLAG);
		byte[] pubkey_bytes           = Util.convertByteArray(pubKey);
		byte[] pubkey_len             = {(byte)pubkey_bytes.length};
		// The signature field sits between the public key and the account fields; besides dropping
		// the prefix, this is the only difference from the signed bytes.
		byte[] sig_bytes              = Util.convertByteArray(signature);
		byte[] sig_len                = {(byte)sig_bytes.length};
		byte[] sender_script;
		try {
			sender_script = XrpAccount.getScriptPubKey(sender);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		byte[] sender_script_len      = {(byte)sender_script.length};
		byte[] destination_script;
		try {
			destination_script = XrpAccount.getScriptPubKey(destination);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		byte[] destination_script_len = {(byte)destination_script.length};
		
		byte[] digest = Bytes.concat(TRANSACTION_TYPE,
											FLAG_TAG,
											flag_bytes,
											SEQUENCE_TAG,
											seq_bytes);
		if (tag_set) {
			byte[] tag_bytes = Util.flexibleConvertByteArray(tag, 4);
			digest = Bytes.concat(digest, DESTINATION_T_TAG, tag_bytes);
		}
		
		return Util.convertHexString(Bytes.concat(digest,
											AMOUNT_TAG,
											amount_bytes,
											FEE_TAG,
											fee_bytes,
											PUBKEY_TAG, pubkey_len, pubkey_bytes,
											SIGNATURE_TAG, sig_len, sig_bytes,
											ACCOUNT_TAG, sender_script_len, sender_script,
											DESTINATION_TAG, destination_script_len, destination_script));
	}
}
