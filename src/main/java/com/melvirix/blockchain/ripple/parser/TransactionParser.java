/*
 * Turns an account-history JSON response into Transaction objects, one for each entry that parses
 * cleanly.
 */
package com.melvirix.blockchain.ripple.parser;

import com.melvirix.blockchain.common.data.Transaction;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionParser {

	public static ArrayList<Transaction> getTransaction(String address, JSONObject respones){

		ArrayList<Transaction> arrayList = new ArrayList<>();
		JSONArray rowList = null;
		try {
			String status = respones.getString("result");
			rowList = respones.getJSONArray("transactions");
			// A missing result or transactions key, or a result other than success in any letter
			// case, gives null rather than an empty list.
			if (!status.equalsIgnoreCase("success")) {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		for (int i = 0; i < rowList.length(); i++) {
			try {
				// A row that throws is logged and skipped, so the list can hold fewer items than
				// the array.
				arrayList.add(getItem(address, rowList.getJSONObject(i)));
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return arrayList;
	}

	public static Transaction getItem(String address, JSONObject row) throws Exception{
		Transaction item = new Transaction();
		// Parsed as UTC; text after the seconds is ignored.
		SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = utcFormat.parse(row.getString("date"));
		// Milliseconds become whole seconds by integer division and are stored as text.
		item.setTimeStamp(String.valueOf(date.getTime() / 1000));
		item.setHash(row.getString("hash"));

		JSONObject tx = row.getJSONObject("tx");
		item.setFrom(tx.getString("Account"));
		item.setTo(tx.getString("Destination"));
		item.setType(address);

		String strValue = tx.getString("Amount");
		// An Amount whose text contains value is rejected by throwing, so only plain-string
		// amounts reach setValue and getTransaction drops that row.
		if (strValue.contains("value"))
			throw new JSONException(item.getValue());
		item.setValue(strValue);

		return item;
	}
}
