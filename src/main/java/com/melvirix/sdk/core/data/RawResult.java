/*
 * Keeps string results in a key-value map and turns a JSON reply into a status code. The code is
 * either the reply's res_code text or one of the fixed codes declared here.
 */
package com.melvirix.sdk.core.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;

public class RawResult {

  private String TAG = RawResult.class.getSimpleName();

  public static final String RESULT_OK = "9000";
  public static final String RESULT_NULL = "6300";
  public static final String RESULT_TIME_OUT = "6301";
  public static final String RESULT_NOT_MATCH_TAG = "6302";
  public static final String RESULT_NOT_MATCH_LENGTH = "6304";
  public static final String RESULT_NOT_MATCH_CHECK_SUM = "6310";

  public static final String RESULT_CODE = "res_code";
  public static final String RESULT_MUTUAL_AUTH_CODE = "matched";
  public static final String RESULT_MUTUAL_AUTH_MATCHED = "matched";
  public static final String RESULT_MUTUAL_AUTH_CREATED = "created";
  public static final String RESULT_MUTUAL_AUTH_NOT_MATCHED = "not_matched";

  /**
   * set overwrites an existing key, and get returns null for a key that was never set.
   */
  HashMap<String, String> mValueMap = new HashMap<>();

  public void set(String key, String value) {
    mValueMap.put(key, value);
  }

  public String get(String key) {
    return mValueMap.get(key);
  }

  /**
   * Null input gives RESULT_NULL. If get(RESULT_CODE) yields null, the result is RESULT_OK.
   * Otherwise the entry's getAsString() text is returned as the code.
   */
  public static String getResultCode(String input) {
    // Example: "{\"res_code\":\"6301\"}" gives "6301", and "{}" gives "9000". Gson throws if the
    // input is malformed JSON or is not a JSON object.
    String resultCode;
    if (input == null) {
      resultCode = RESULT_NULL;
    } else {
      JsonParser parser = new JsonParser();
      // Only the top-level object is searched for the key; a nested res_code is not found.
      JsonElement e = parser.parse(input).getAsJsonObject().get(RESULT_CODE);
      if (e == null) {
        resultCode = RESULT_OK;
      } else {
        resultCode = e.getAsString();
      }
    }
    return resultCode;
  }
}
