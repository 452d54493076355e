/*
 * Builds and caches the java.security ECParameterSpec for one of two curves, chosen by kind.
 * getParameters is synchronized, so concurrent first callers build the spec only once, and every
 * later call returns that same instance.
 */
package params;

import crypto.curves.CurveRegistry;

import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;

/**
 * Domain parameters of one curve, built on the first getParameters call. Kind 13 is sm2p256v1,
 * kind 14 is wapip192v1.
 */
public final class CurveParamsHolder {
    private final int kind;
    private ECParameterSpec parameters;

    public CurveParamsHolder(int kind) {
        this.kind = kind;
    }

    public synchronized ECParameterSpec getParameters() {
        if (parameters == null) {
            // Only kind 13 selects the first constant set. Any other kind, not just 14, falls
            // through to the second set.
            parameters = kind == 13
                    ? create("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF",
                    "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC",
                    "28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93",
                    "FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123",
                    "32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7",
                    "BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0")
                    : create("BDB6F4FE3E8B1D9E0DA8C0D46F4C318CEFE4AFE3B6B8551F",
                    "BB8E5E8FBC115E139FE6A814FE48AAA6F0ADA1AA5DF91985",
                    "1854BEBDC31B21B7AEFC80AB0ECD10D5B1B3308E6DBF11C1",
                    "BDB6F4FE3E8B1D9E0DA8C0D40FC962195DFAE76F56564677",
                    "4AD5F7048DE709AD51236DE65E4D4B482C836DC6E4106640",
                    "02BB3A02D4AAADACAE24817A4CA3A1B014B5270432DB27D2");
        }
        return parameters;
    }

    /**
     * Arguments come in this order: field prime p, curve coefficients a and b, group order n, then
     * the generator's x and y. Each hex string goes through CurveRegistry.fromUnsignedByteString
     * to become the BigInteger that the spec classes take.
     */
    private static ECParameterSpec create(String p, String a, String b, String n, String gx, String gy) {
        EllipticCurve curve = new EllipticCurve(new ECFieldFp(CurveRegistry.fromUnsignedByteString(p)),
                CurveRegistry.fromUnsignedByteString(a), CurveRegistry.fromUnsignedByteString(b));
        ECPoint generator = new ECPoint(CurveRegistry.fromUnsignedByteString(gx), CurveRegistry.fromUnsignedByteString(gy));
        // The cofactor is fixed at 1 for both constant sets.
        return new ECParameterSpec(curve, generator, CurveRegistry.fromUnsignedByteString(n), 1);
    }
}
