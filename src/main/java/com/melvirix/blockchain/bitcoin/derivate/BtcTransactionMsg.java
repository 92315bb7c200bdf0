/*
 * Serializes a signed transaction to hex from the inputs and outputs in a TxJson, the signatures
 * in input order and one script hex that every input shares. Fields follow the legacy Bitcoin
 * layout: version, input count, each input's outpoint, script and sequence, output count, each
 * output's value and script, then lock time. Each signature gets SIGHASH_ALL appended by default,
 * or the hash type the caller passes.
 */
package com.melvirix.blockchain.bitcoin.derivate;

import com.melvirix.blockchain.common.data.bitcoindata.TxJson;
import com.melvirix.blockchain.common.util.Util;

import java.util.ArrayList;

public class BtcTransactionMsg {

	public static final byte SIGHASH_ALL = 0x00000001;
	public static final byte SIGHASH_FORK_ID = 0x00000040;

	/**
	 * Fixed four-byte little-endian hex fields: version 1, sequence 0xFFFFFFFF on every input,
	 * lock time 0.
	 */
	final String version;
	final String sequence;
	final String time;

	public BtcTransactionMsg() {
		this.version = "01000000";
		this.sequence = "FFFFFFFF";
		this.time = "00000000";
	}


	public String encode(TxJson txJson, ArrayList<String> signatures, String script) {

		// BTC uses SigHashType, BCH uses SigHashType + SigHashForkType
		// SigHashForkType = SigHashType | SigHashFork
		return this.encode(txJson, signatures, script, SIGHASH_ALL);
	}

	public String encode(TxJson txJson, ArrayList<String> signatures, String script, int sighashType) {

		StringBuilder tx = new StringBuilder();

		for (final String toSign : txJson.getTosign()) {
			Util.Log(toSign);
		}

		// Add version
		tx.append(this.version);

		// Add number of inputs
		tx.append(String.format("%02x", txJson.getTx().getInputs().size()));

		int index = 0;
		for (final TxJson.InputData vin : txJson.getTx().getInputs()) {

			// Add previous output (hash and index)
			byte[] output_index = Util.intToByteArray(vin.getOutputIndex());

			// The previous hash is reversed into wire byte order; the output index goes through
			// int bytes to hex and is then reversed.
			tx.append(Util.reverseByte(vin.getPrevHash()));

			tx.append(Util.reverseByte(Util.convertHexString(output_index)));

			// Add script signature
			String rawSigAndHashType = signatures.get(index) + String.format("%02x", sighashType);
			String rawSigLength = String.format("%02x", rawSigAndHashType.length() / 2);
			Util.Log("pubKey : " + script);
			String keyLength = String.format("%02x", script.length() / 2);
			// A 71-byte signature plus the hash byte is 72 bytes (48), a 33-byte key is 21, so the
			// script is (144+2+2+66)/2 = 107 bytes, written 6b.
			int lengthsTotal = (rawSigAndHashType.length() + rawSigLength.length() + keyLength.length() + script.length()) / 2;
			tx.append(String.format("%02x", lengthsTotal));
			// Signature + HashType data
			tx.append(rawSigLength);
			tx.append(rawSigAndHashType);
			// Input key
			tx.append(keyLength);
			tx.append(script);

			tx.append(this.sequence);

			index++;
		}

		// add number of outputs
		tx.append(String.format("%02x", txJson.getTx().getOutputs().size()));

		for (final TxJson.OutputData vout : txJson.getTx().getOutputs()) {

			Util.Log("output.getValue().longValue() : " + vout.getValue().longValue());

			// The value is reversed in place before hex conversion, so its bytes go out in the
			// reverse of longToBytes' order.
			byte[] output_value = Util.longToBytes(vout.getValue().longValue());
			Util.reverseBytes(output_value);

			tx.append(Util.convertHexString(output_value));

			// Script length in bytes, as hex
			tx.append(String.format("%02x", vout.getScript().length() / 2));
			// Real script
			tx.append(vout.getScript());

		}

		tx.append(this.time);

		return tx.toString();
	}

}
