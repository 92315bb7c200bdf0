/*
 * Holds an elliptic-curve point as BigInteger coordinates plus an infinity flag. The no-argument
 * constructor gives infinity, stored as (0, 0), and getInfinity lazily creates one shared instance
 * of it. equals and hashCode work from the coordinates, and make builds a small point from arrays
 * of bits.
 */
package com.melvirix.blockchain.common.darivate;

import java.math.BigInteger;

/**
 * Elliptic Curve Point Structure
 */
public class Point {

    private BigInteger x;
    private BigInteger y;
    private boolean isInfinity;

    public Point(BigInteger xCoord, BigInteger yCoord) {
        this.x = xCoord;
        this.y = yCoord;
        this.isInfinity = false;
    }

    public Point(Point origPoint) {
        this.x = origPoint.getX();
        this.y = origPoint.getY();
        this.isInfinity = origPoint.isInfinity();
    }

    public Point(long xCoord, long yCoord) {
        this(BigInteger.valueOf(xCoord), BigInteger.valueOf(yCoord));
    }

    public Point() {
        this.y = this.x = BigInteger.ZERO;
        this.isInfinity = true;
    }

    public BigInteger getX() {
        return this.x;
    }

    public BigInteger getY() {
        return this.y;
    }

    public boolean isInfinity() {
        return isInfinity;
    }

    /**
     * y is negated as a plain integer, not reduced modulo any prime, so the result's y is negative
     * for any positive y.
     */
    public Point negate() {
        if (this.isInfinity()) {
            return Point.getInfinity();
        } else {
            return new Point(this.x, this.y.negate());
        }
    }
    private static Point INFINITY;
    public static Point getInfinity() {
        if (Point.INFINITY == null) {

            Point.INFINITY = new Point();
        }
        return Point.INFINITY;
    }
    @Override
    public String toString() {
        String pointString;
        if (this.isInfinity()) {
            pointString = "INFINITY";
        } else {
            pointString = "(" +
                    this.x.toString() + ", " +
                    this.y.toString() + ")";
        }
        return pointString;
    }
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof Point)) {
            return false;
        }

        // Only a null x falls through to the identity test against the shared infinity instance.
        if (this.x != null)
            return (this.x.equals(((Point) other).x)) && (this.y.equals(((Point) other).y));
        else
            return other == getInfinity();

    }
    @Override
    public int hashCode() {
        // From the coordinates alone, as equals compares them; infinity hashes as (0, 0).
        return java.util.Objects.hash(this.x, this.y);
    }
    /**
     * Public and mutable: it sets how many bits each coordinate takes in make, for every caller.
     */
    public static int PAD = 5;
    /**
     * Reads the first PAD entries as the binary digits of x and the next PAD entries as y. Entries
     * must be 0 or 1, and the array needs at least 2·PAD of them. With PAD 5,
     * {0,0,1,0,1,1,1,0,0,0} gives (5, 24).
     */
    public static Point make(int[] bytes) {
        String cord1 = "";
        String cord2 = "";
        for (int i = 0; i < (PAD * 2); i++) {
            if (i < PAD)
                cord1 += bytes[i];
            else
                cord2 += bytes[i];
        }
        return new Point(Integer.parseInt(cord1, 2),
                Integer.parseInt(cord2, 2));
    }
}
