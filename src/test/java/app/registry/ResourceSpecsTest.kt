/*
 * Round-trips a font weight, an annotated string range and a color through ResourceSpecs savers,
 * and checks that resolveOrFalse gives the saved form, or false for null.
 */
package app.registry

import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import org.junit.Assert.assertEquals
import org.junit.Test

class ResourceSpecsTest {
    /**
     * A scope that accepts any value.
     */
    private val scope = SaverScope { true }

    @Test fun saversSaveAndRestore() {
        val range = AnnotatedString.Range("item", 1, 3, "tag")
        for ((saver, value) in listOf(ResourceSpecs.specM to FontWeight.Bold, ResourceSpecs.specB to range,
                ResourceSpecs.pairSpecP to Color(0xFF112233))) {
            assertEquals(value, saver.restore(with(saver) { scope.save(value) }!!))
        }
        // Bold is saved as its numeric weight, 700.
        assertEquals(700, ResourceSpecs.resolveOrFalse(FontWeight.Bold, ResourceSpecs.specM, scope))
        assertEquals(false, ResourceSpecs.resolveOrFalse(null, ResourceSpecs.specM, scope))
    }
}
