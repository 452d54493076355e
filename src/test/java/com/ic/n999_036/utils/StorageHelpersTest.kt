/*
 * Covers the Utils image and file helpers against Robolectric's MediaStore, and the MMKVUtils
 * key-value wrapper. The first test decodes a data URL into a bitmap, saves it to the gallery, and
 * reads the row and its bytes back through the content resolver. The second writes one value of
 * each supported type and reads each one back.
 */
package com.ic.n999_036.utils

import android.app.Application
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageHelpersTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * A data class, so the list that is read back compares equal field by field.
     */
    data class Item(val name: String, val count: Int)

    @Test fun base64ImageDecodesAndSavesToTheGallery() {
        val png = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="
        val bitmap = Utils.base64ToBitmap(png)!!
        assertEquals(1, bitmap.width)
        val saved = Utils.saveImageToGallery(app, bitmap, "shot.jpg")!!
        // IS_PENDING of 0 shows the save finished and released the row; MediaStore hides a pending
        // row from other apps.
        app.contentResolver.query(saved, arrayOf(MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.IS_PENDING), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("shot.jpg", it.getString(0))
            assertEquals(0, it.getInt(1))
        }
        assertTrue(app.contentResolver.openInputStream(saved)!!.use { it.readBytes() }.isNotEmpty())
        // Cut to 31 characters, the data URL no longer holds a whole image, and the helper returns
        // null rather than throwing.
        assertNull(Utils.base64ToBitmap(png.take(31)))
        // A PNG file keeps its own bytes; only JPEG is re-encoded.
        val file = Utils.saveFileFromBase64Url(app, png, "shot.png")
        assertTrue(file.success)
        // The saved file must hold exactly the bytes of the Base64 payload after the comma.
        assertArrayEquals(Base64.decode(png.substringAfter(","), Base64.DEFAULT),
            app.contentResolver.openInputStream(Uri.parse(file.path))!!.use { it.readBytes() })
    }

    @Test fun mmkvStoresEachTypeAndAnObjectList() {
        MMKVUtils.putBoolean("b", true)
        MMKVUtils.putInt("i", 7)
        // 1L shl 40 is 1,099,511,627,776, beyond the Int range, so a value cut to 32 bits would
        // fail the check below.
        MMKVUtils.putLong("l", 1L shl 40)
        MMKVUtils.putFloat("f", 1.5f)
        MMKVUtils.putDouble("d", 2.25)
        MMKVUtils.putString("s", "text")
        MMKVUtils.putByteArray("a", byteArrayOf(1, 2))
        val items = listOf(Item("x", 1), Item("y", 2))
        MMKVUtils.putList("list", items)
        assertTrue(MMKVUtils.getBoolean("b"))
        assertEquals(7, MMKVUtils.getInt("i"))
        assertEquals(1L shl 40, MMKVUtils.getLong("l"))
        assertEquals(1.5f, MMKVUtils.getFloat("f"), 0f)
        assertEquals(2.25, MMKVUtils.getDouble("d"), 0.0)
        assertEquals("text", MMKVUtils.getString("s"))
        assertArrayEquals(byteArrayOf(1, 2), MMKVUtils.getByteArray("a"))
        // The list goes in through putList but comes back through getObject as an array type, so
        // it is read as Array<Item> and turned into a list before comparing.
        assertEquals(items, MMKVUtils.getObject("list", Array<Item>::class.java)?.toList())
    }
}
