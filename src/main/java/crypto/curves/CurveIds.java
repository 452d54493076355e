package crypto.curves;

import identifiers.CurveIdentifier;

/** Object identifiers of the Chinese national (GM) curves, under 1.2.156.10197.1. */
public final class CurveIds {
    public static final CurveIdentifier sm2p256v1 = new CurveIdentifier("1.2.156.10197.1.301");
    public static final CurveIdentifier wapip192v1 = new CurveIdentifier("1.2.156.10197.1.301.101");

    private CurveIds() {
    }
}
