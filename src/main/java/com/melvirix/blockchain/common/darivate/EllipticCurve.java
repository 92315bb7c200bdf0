package com.melvirix.blockchain.common.darivate;

import org.spongycastle.math.ec.ECCurve;
import org.spongycastle.math.ec.ECPoint;

import java.math.BigInteger;

/**
 * Point arithmetic on y² = x³ + ax + b over the prime field p, done by Spongy Castle. The point
 * at infinity is exchanged as a Point with x = y = 0: such a point is read as infinity, and an
 * infinite result is returned as one.
 */
public class EllipticCurve {

    private final BigInteger mA;
    private final BigInteger mB;
    private final BigInteger mP;

    public EllipticCurve(BigInteger a, BigInteger b, BigInteger p) {
        mA = a;
        mB = b;
        mP = p;
    }

    /**
     * Without b. The group law does not use b, so the curve taken is the one through the point
     * being worked on.
     */
    public EllipticCurve(BigInteger a, BigInteger p) {
        this(a, null, p);
    }

    public Point multiply(Point point, BigInteger k) {
        if (isInfinity(point)) {
            return new Point();
        }

        ECCurve curve = getCurve(point);
        return toPoint(curve.createPoint(point.getX(), point.getY()).multiply(k));
    }

    public Point add(Point first, Point second) {
        if (isInfinity(first)) {
            return isInfinity(second) ? new Point() : new Point(second.getX(), second.getY());
        }

        if (isInfinity(second)) {
            return new Point(first.getX(), first.getY());
        }

        ECCurve curve = getCurve(first);
        return toPoint(curve.createPoint(first.getX(), first.getY())
                .add(curve.createPoint(second.getX(), second.getY())));
    }

    private ECCurve getCurve(Point point) {
        BigInteger b = mB;

        if (b == null) {
            BigInteger x = point.getX();
            b = point.getY().pow(2).subtract(x.pow(3)).subtract(mA.multiply(x)).mod(mP);
        }

        return new ECCurve.Fp(mP, mA.mod(mP), b.mod(mP));
    }

    private static boolean isInfinity(Point point) {
        return point.isInfinity() || (point.getX().signum() == 0 && point.getY().signum() == 0);
    }

    private static Point toPoint(ECPoint ecPoint) {
        ECPoint normalized = ecPoint.normalize();

        if (normalized.isInfinity()) {
            return new Point();
        }

        return new Point(normalized.getAffineXCoord().toBigInteger(), normalized.getAffineYCoord().toBigInteger());
    }
}
