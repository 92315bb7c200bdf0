package com.melvirix.blockchain.ethereum.enums;

/**
 * Ethereum networks: the EIP-155 chain id, the Infura host and path (the project id follows the
 * trailing "/") and the Etherscan host. The Ropsten Etherscan host is given without the "api-"
 * that its callers put in front.
 */
public enum ChainId {
    ChainIdHomestead((byte) 1, "mainnet.infura.io/v3/", "api.etherscan.io"),
    ChainIdRopsten((byte) 3, "ropsten.infura.io/v3/", "ropsten.etherscan.io");

    private final byte id;
    private final String infuraUrl;
    private final String etherScanUrl;

    ChainId(byte id, String infuraUrl, String etherScanUrl) {
        this.id = id;
        this.infuraUrl = infuraUrl;
        this.etherScanUrl = etherScanUrl;
    }

    public byte getId() {
        return id;
    }

    public String getInfuraUrl() {
        return infuraUrl;
    }

    public String getEtherScanUrl() {
        return etherScanUrl;
    }
}
