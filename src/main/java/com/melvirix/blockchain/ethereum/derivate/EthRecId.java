/*
 * Recovers signer public keys from 64-byte r‖s signatures over secp256k1 and finds which recovery
 * id yields a given address. getRecId tries each candidate id through getPubKey. getPubKey
 * rebuilds the point whose x comes from r via decompress, checks it, and solves for the public
 * key. decompress relies on modSqrt for the y coordinate, and EthAccount.get(Point) turns each
 * candidate key into an address for comparison.
 */
package com.melvirix.blockchain.ethereum.derivate;

import com.melvirix.blockchain.common.darivate.EllipticCurve;
import com.melvirix.blockchain.common.darivate.Point;
import com.melvirix.blockchain.common.darivate.Secp256k1;

import java.math.BigInteger;

public class EthRecId {

    /**
     * Tries ids 0 to 3 in order and returns the first whose recovered key gives hexAddress. The
     * comparison ignores case, so checksummed and lowercase addresses both match. Returns -1 when
     * no id matches.
     */
    public static byte getRecId(byte[] ethSignature, byte[] msgHash, String hexAddress) {
        byte recId = -1;
        for(byte i = 0; i < 4; ++i) {
            Point pubKey = getPubKey(ethSignature, msgHash, i);
            if(pubKey != null && hexAddress.equalsIgnoreCase(EthAccount.get(pubKey))) {
                recId = i;
                break;
            }
        }
        return recId;
    }

    /**
     * signature must hold r in bytes 0..31 and s in bytes 32..63; any further bytes are ignored.
     * Returns null when the candidate x is out of range or the rebuilt point fails the
     * multiplication check.
     */
    public static Point getPubKey(byte[] signature, byte[] msgHash, byte recId){
        BigInteger R = new BigInteger(Secp256k1.R);
        BigInteger P = new BigInteger(Secp256k1.FP);
        BigInteger A = new BigInteger(Secp256k1.A);
        byte[] rByte = new byte[32];
        byte[] sByte = new byte[32];
        byte[] pubkeyByte = new byte[33];
        // Ids 2 and 3 shift the candidate x by one multiple of R; bit 0 of the id picks the parity
        // of y.
        BigInteger i = BigInteger.valueOf(recId / 2);
        System.arraycopy(signature, 0, rByte, 0, 32);
        System.arraycopy(signature, 32, sByte, 0, 32);
        BigInteger x = new BigInteger(1, rByte);
        x = x.add(i.multiply(R));
        // x must be below FP to be a field element.
        if ((x.compareTo(P)) != -1) return null;

        // toByteArray prepends a 0 sign byte when the top bit is set, making 33 bytes. That byte
        // is skipped. A shorter x is right-aligned.
        if(x.toByteArray().length == 33 && x.toByteArray()[0] == 0) {
            System.arraycopy(x.toByteArray(), 1, pubkeyByte, 1, 32);
        } else
            System.arraycopy(x.toByteArray(), 0, pubkeyByte, pubkeyByte.length - x.toByteArray().length, x.toByteArray().length);
        // The low bit of recId becomes the parity byte that decompress reads.
        pubkeyByte[0] = (byte) (recId & 1);

        Point R_Uncom = decompress(pubkeyByte);
        EllipticCurve curve = new EllipticCurve(A, P);
        Point Q2 = curve.multiply(R_Uncom, R);
        // Continues only when multiplying the rebuilt point by R comes out as (0, 0).
        if(Q2.getX().signum() == 0 && Q2.getY().signum() == 0) {
            BigInteger e = new BigInteger(1, msgHash);
            // z is the negated message hash, -e mod R.
            BigInteger z = BigInteger.ZERO.subtract(e).mod(R);

            BigInteger rInv = (new BigInteger(1, rByte)).modInverse(
                    R);
            // srInv = s/r and ezInv = -e/r, both modulo R.
            BigInteger srInv = rInv.multiply(new BigInteger(1, sByte)).mod(R);
            BigInteger ezInv = rInv.multiply(z).mod(R);

            // Key = ezInv times (GX, GY) plus srInv times the rebuilt point.
            return curve.add(curve.multiply(new Point(new BigInteger(
                            Secp256k1.GX), new BigInteger(
                            Secp256k1.GY)), ezInv),
                    curve.multiply(R_Uncom, srInv));
        }
        return null;
    }

    /**
     * Expects 33 bytes: a parity byte whose low bit picks y, then 32 bytes of x.
     */
    public static Point decompress(byte[] pubKey) {
        byte[] ytmp = new byte[33];
        byte ylsb = pubKey[0];
        System.arraycopy(pubKey, 1, ytmp, 1, 32);
        // Index 0 of ytmp stays zero, so x is read as a non-negative number.
        BigInteger x = new BigInteger(ytmp);

        BigInteger B = new BigInteger(Secp256k1.B);
        BigInteger P =  new BigInteger(Secp256k1.FP);

        // Solves y² = x³ + B; the equation used here has no x term.
        BigInteger y2 = x.pow(3).add(B);
        BigInteger y = modSqrt(y2, P);

        byte[] byteX = y.toByteArray();
        // The parity of the root is taken from the last byte of its big-endian form.
        int yl = byteX[byteX.length - 1] & 1;
        ylsb = (byte) (ylsb & 1);
        if (yl != ylsb) {
            // Switches to the other root, P - y, when the parity does not match.
            y = P.subtract(y);
        }
        Point result = new Point(new BigInteger(ytmp), y);
        return result;
    }

    /**
     * Returns y with y² ≡ a (mod p). Returns null when p is not positive, p is even, no root
     * exists, or p is found not to be prime. Zero maps to zero.
     */
    public static BigInteger modSqrt(BigInteger a, BigInteger p) {
        if (p.signum() != 1) {
            return null;
        }
        a = a.mod(p);

        if (a.equals(BigInteger.ZERO)) {
            return BigInteger.ZERO;
        }

        BigInteger ans = null;
        // Branches on p mod 4 using its two low bits. For p ≡ 3 the root is a^((p+1)/4): for
        // example, p = 7 and a = 2 give 2² = 4, and 4² = 16 ≡ 2.
        if (p.testBit(0) && p.testBit(1)) {
            // p = 3 (mod 4)
            ans = a.modPow(p.add(BigInteger.ONE).shiftRight(2), p);
        } else if (p.testBit(0) && !p.testBit(1)) {
            // p = 1 (mod 4): search for c with c^2 - a a non-residue
            BigInteger c = BigInteger.ONE;
            BigInteger d;
            BigInteger pMinusOneOverTwo = p.subtract(BigInteger.ONE).shiftRight(1);
            // Cipolla's method: look for c such that d = c² - a has no square root, tested by
            // Euler's criterion d^((p-1)/2).
            for (int it = 1; true; ++it) {
                d = ((c.multiply(c)).subtract(a)).mod(p);
                if (d.equals(BigInteger.ZERO)) {
                    // d = 0 means c² ≡ a, so c is already the root.
                    return c;
                }
                BigInteger temp = d.modPow(pMinusOneOverTwo, p);
                // A result of p - 1 marks d as a non-residue and ends the search.
                if (temp.add(BigInteger.ONE).equals(p)) {
                    break;
                }
                // Any value other than 1 or p - 1 shows that p is not prime.
                if (!temp.equals(BigInteger.ONE)) {
                    return null;
                }
                c = c.add(BigInteger.ONE);
                // After 128 failed tries, p is tested for primality once before the search goes
                // on.
                if (it == 128) {
                    if (!p.isProbablePrime(80)) {
                        return null;
                    }
                }
            }
            BigInteger element;
            BigInteger C;
            BigInteger R = c;
            BigInteger S = BigInteger.ONE;
            // Raises c + √d to (p+1)/2, holding the value as R + S√d and scanning exponent bits
            // from the second highest down; the start value c + √d already covers the top bit.
            // Each step squares: (R + S√d)² = (R² + S²d) + 2RS√d.
            int i = (p.add(BigInteger.ONE).shiftRight(1)).bitLength() - 2;
            for (; i >= 0; --i) {
                element = R.multiply(S);
                R = R.multiply(R);
                C = (S.multiply(S));
                C = C.mod(p);
                R = R.add(C.multiply(d)).mod(p);
                S = element.add(element).mod(p);
                // For a set bit, multiplies by c + √d, giving (Rc + Sd) + (cS + R)√d.
                if ((p.add(BigInteger.ONE).shiftRight(1)).testBit(i)) {
                    element = R.multiply(c);
                    C = S.multiply(d);
                    S = c.multiply(S).add(R).mod(p);
                    R = element.add(C).mod(p);
                }
            }
            ans = R;
        }
        // Squares the candidate to reject an a that has no root, since the formulas still return a
        // number in that case.
        if (ans != null) {
            BigInteger check = (((ans.multiply(ans)).mod(p)));
            if (check.compareTo(a) != 0) {
                return null;
            }
        }
        return ans;
    }
}
