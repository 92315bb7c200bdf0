/*
 * Models a transaction request and response as Gson-mapped objects. ParentData carries lists of
 * InputData and OutputData plus a fee and a preference string. TxJson wraps one ParentData
 * together with the tosign and errors string lists. Builder collects a sender, receiver, amount,
 * fee and preference, and build turns them into a ParentData with exactly one input and one
 * output. Error holds a single message string.
 */
package com.melvirix.blockchain.common.data.bitcoindata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigInteger;
import java.util.ArrayList;

public class TxJson {
    ParentData tx;
    ArrayList<String> tosign;
    ArrayList<String> errors;

    public ParentData getTx() {
        return tx;
    }

    public void setTx(ParentData tx) {
        this.tx = tx;
    }

    public ArrayList<String> getTosign() {
        return tosign;
    }

    public void setTosign(ArrayList<String> tosign) {
        this.tosign = tosign;
    }

    public ArrayList<String> getErrors() {
        return errors;
    }

    /**
     * Either points at a previous output by hash and index or lists sender addresses. Each
     * constructor fills only its own fields and leaves the others null or 0.
     */
    public static class InputData {
        ArrayList<String> addresses;

        @SerializedName(value="output_index")
        int outputIndex;
        @SerializedName(value="prev_hash")
        String prevHash;

        public InputData(String prevHash, int outputIndex) {
            this.outputIndex = outputIndex;
            this.prevHash = prevHash;
        }

        public InputData(ArrayList<String> address)
        {
            this.addresses = address;
        }
        public ArrayList<String> getAddresses() {
            return addresses;
        }

        public void setAddresses(ArrayList<String> addresses) {
            this.addresses = addresses;
        }



        public int getOutputIndex() {
            return outputIndex;
        }

        public void setOutputIndex(int outputIndex) {
            this.outputIndex = outputIndex;
        }

        public String getPrevHash() {
            return prevHash;
        }

        public void setPrevHash(String prevHash) {
            this.prevHash = prevHash;
        }
    }

    /**
     * Pays value either to an address list or to a script. Neither constructor sets script_type;
     * only its setter or Gson does.
     */
    public static class OutputData {
        ArrayList<String> addresses;
        String script;
        @SerializedName(value="script_type")
        String scriptType;
        BigInteger value;
        public OutputData(BigInteger value, String script) {
            this.value = value;
            this.script = script;
        }
        public OutputData(ArrayList<String> address, BigInteger value)
        {
            this.addresses = address;
            this.value = value;
        }
        public ArrayList<String> getAddresses() {
            return addresses;
        }

        public String getScript()
        {
            return script;
        }

        public void setAddresses(ArrayList<String> addresses) {
            this.addresses = addresses;
        }

        public BigInteger getValue() {
            return value;
        }

        public void setValue(BigInteger value) {
            this.value = value;
        }

        public void setScript(String script) {
            this.script = script;
        }

        public String getScriptType() {
            return scriptType;
        }

        public void setScriptType(String scriptType) {
            this.scriptType = scriptType;
        }
    }

    public static class ParentData {
        @Expose
        @SerializedName("inputs")
        ArrayList<InputData> inputs;
        @Expose
        @SerializedName("outputs")
        ArrayList<OutputData> outputs;
        String preference;
        Long fees;

        public ParentData(ArrayList<InputData> inputs, ArrayList<OutputData> outputs, String fees, String preference) {
            this.inputs = inputs;
            this.outputs = outputs;
            // A null fees string leaves fees null. Text that is not a whole number within long
            // range, such as "1.5", makes Long.valueOf throw NumberFormatException.
            if(fees != null) this.fees = Long.valueOf(fees);
            this.preference = preference;
        }

        public ParentData()
        {

        }
        public ArrayList<InputData> getInputs() {
            return inputs;
        }

        public ArrayList<OutputData> getOutputs() {
            return outputs;
        }
        public String getPreference()
        {
            return preference;
        }


        public void setInputs(ArrayList<InputData> inputs) {
            this.inputs = inputs;
        }

        public void setOutputs(ArrayList<OutputData> outputs) {
            this.outputs = outputs;
        }

        public void setPreference(String preference) {
            this.preference = preference;
        }
    }

    public static class Error {
        String error;

        public String getError() {
            return error;
        }
    }

    /**
     * Setters return this so calls can be chained. build reads whatever has been set, so an unset
     * address becomes a single null entry in its list and an unset value stays null.
     */
    public static class Builder
    {
        private String fromAddress;
        private String toAddress;
        private BigInteger value;
        private String preference;
        private String fees;


        public enum EnumPreference
        {
            high,medium,low
        }

        public Builder() {
        }
        public Builder setFromAddress(String fromAddress)
        {
            this.fromAddress = fromAddress;
            return this;
        }

        public Builder setToAddress(String toAddress)
        {
            this.toAddress = toAddress;
            return this;
        }

        public Builder setValue(String value)
        {
            // String.valueOf turns a null argument into "null", which BigInteger rejects with
            // NumberFormatException. The text must be a base-10 integer such as "150000".
            this.value = new BigInteger(String.valueOf(value));
            return this;
        }
        public Builder setPreference(EnumPreference preference)
        {
            // Stores the enum constant's name, so high yields "high". A null preference throws
            // NullPointerException here.
            this.preference = preference.name();
            return this;
        }
        public Builder setFees(String fees)
        {
            this.fees = fees;
            return this;
        }


        public ParentData build()
        {

            InputData inputData;
            ArrayList<String> from = new ArrayList<>();
            from.add(fromAddress);
            ArrayList<String> to = new ArrayList<>();
            to.add(toAddress);
            OutputData outputData;
            inputData = new InputData(from);
            outputData = new OutputData(to,value);

            ArrayList<TxJson.InputData> inArray = new ArrayList<>();
            ArrayList<OutputData> outArray = new ArrayList<>();
            inArray.add(inputData);
            outArray.add(outputData);

            // fees is still text at this point and is parsed by the ParentData constructor, so a
            // bad fee string fails at build time rather than in setFees.
            ParentData parentData = new ParentData(inArray,outArray, fees,preference);

            return parentData;
        }
    }
}
