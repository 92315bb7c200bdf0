package com.melvirix.blockchain.common.darivate;

import org.spongycastle.asn1.sec.SECNamedCurves;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.math.ec.ECPoint;

/**
 * The secp256k1 domain parameters, each as decimal text so callers can write new BigInteger(X).
 * The values are read from Spongy Castle's named curve.
 */
public class Secp256k1 {

    private static final X9ECParameters CURVE = SECNamedCurves.getByName("secp256k1");
    private static final ECPoint G = CURVE.getG().normalize();

    public static final String A = CURVE.getCurve().getA().toBigInteger().toString();
    public static final String B = CURVE.getCurve().getB().toBigInteger().toString();
    /**
     * The field prime p.
     */
    public static final String FP = CURVE.getCurve().getField().getCharacteristic().toString();
    public static final String GX = G.getAffineXCoord().toBigInteger().toString();
    public static final String GY = G.getAffineYCoord().toBigInteger().toString();
    /**
     * The group order n.
     */
    public static final String R = CURVE.getN().toString();
}
