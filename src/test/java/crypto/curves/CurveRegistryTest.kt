/*
 * Looks up two named curves in CurveRegistry by normalised name and checks each identifier's OID.
 * It then loads the parameters for that OID and checks the prime's bit length and that the
 * generator point satisfies the curve equation.
 */
package crypto.curves

import identifiers.CurveIdentifier
import org.junit.Assert.assertEquals
import org.junit.Test
import params.CurveParamsHolder
import textutil.NameNormalizer
import java.security.spec.ECFieldFp

class CurveRegistryTest {
    @Test fun findsCurveByNameAnyCaseThenItsParametersById() {
        // The names are given in mixed case, so each lookup depends on NameNormalizer mapping them
        // to the registry's keys.
        for ((name, oid, bits) in listOf(Triple("SM2P256v1", "1.2.156.10197.1.301", 256), Triple("WAPIP192V1", "1.2.156.10197.1.301.101", 192))) {
            val id = CurveRegistry.curvesByName[NameNormalizer.normalize(name)] as CurveIdentifier
            assertEquals(oid, id.id)
            // A new CurveIdentifier built from the OID string must equal the registry's key for
            // this map lookup to succeed.
            val spec = (CurveRegistry.paramsByCurve[CurveIdentifier(oid)] as CurveParamsHolder).parameters
            val p = (spec.curve.field as ECFieldFp).p
            val x = spec.generator.affineX
            val y = spec.generator.affineY
            assertEquals(bits, p.bitLength())
            // The generator lies on y^2 = x^3 + ax + b (mod p).
            assertEquals(y.pow(2).mod(p), x.pow(3).add(spec.curve.a.multiply(x)).add(spec.curve.b).mod(p))
        }
    }
}
