/*
 * A static initializer registers two named curves. Each name, after normalisation, maps to its
 * identifier, and that identifier maps to a params holder. FromUnsignedByteString turns a decoded
 * byte string into a non-negative BigInteger.
 */
package crypto.curves;

import java.math.BigInteger;
import java.util.Hashtable;

import encoding.ByteDecoder;

import identifiers.CurveIdentifier;

import params.CurveParamsHolder;

import textutil.NameNormalizer;

public abstract class CurveRegistry {
    /**
     * Keys are normalised names, so a lookup must pass its name through NameNormalizer.normalize
     * first.
     */
    public static final Hashtable curvesByName;
    public static final Hashtable paramsByCurve;

    static {
        CurveParamsHolder sm2Params = new CurveParamsHolder(13);
        CurveParamsHolder wapipParams = new CurveParamsHolder(14);
        curvesByName = new Hashtable<>();
        paramsByCurve = new Hashtable<>();
        // Reverse lookup; filled here but not kept.
        Hashtable namesByCurve = new Hashtable<>();
        CurveIdentifier wapip = CurveIds.wapip192v1;
        curvesByName.put(NameNormalizer.normalize("wapip192v1"), wapip);
        namesByCurve.put(wapip, "wapip192v1");
        paramsByCurve.put(wapip, wapipParams);
        CurveIdentifier sm2 = CurveIds.sm2p256v1;
        curvesByName.put(NameNormalizer.normalize("sm2p256v1"), sm2);
        namesByCurve.put(sm2, "sm2p256v1");
        paramsByCurve.put(sm2, sm2Params);
    }

    /**
     * Signum 1 reads the decoded bytes as an unsigned big-endian magnitude, so the single byte
     * 0xFF gives 255 rather than -1.
     */
    public static BigInteger fromUnsignedByteString(String str) {
        return new BigInteger(1, ByteDecoder.decode(str));
    }
}
