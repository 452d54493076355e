/*
 * Inflates each generated view binding in this package and checks that every bound field is the
 * view carrying the matching id. It also checks that bind throws when the layout lacks those
 * views. Inflation runs under a Material Components theme because the layouts contain Material
 * widgets, such as the app bar and tab layout, which need that theme to inflate.
 */
package com.linecorp.linesdk.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.test.core.app.ApplicationProvider
import com.linecorp.linesdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.google.android.material.R as MaterialR

@RunWith(RobolectricTestRunner::class)
class LineBindingsTest {
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), MaterialR.style.Theme_MaterialComponents_Light_NoActionBar)
    private val inflater = LayoutInflater.from(context)

    /**
     * Takes view-to-id pairs and asserts each view's id, so a field bound to the wrong view fails
     * with the expected and actual ids.
     */
    private fun bound(vararg views: Pair<View, Int>) = views.forEach { (view, id) -> assertEquals(id, view.id) }

    @Test fun eachBindingInflatesAndBindsItsLayout() {
        ActivityCreateOpenChatBinding.inflate(inflater).run {
            bound(appbar to R.id.appbar, container to R.id.container, progressBar to R.id.progressBar, toolbar to R.id.toolbar)
        }
        DialogSendMessageBinding.inflate(inflater).run {
            bound(buttonConfirm to R.id.buttonConfirm, header to R.id.header, horizontalScrollView to R.id.horizontalScrollView,
                linearLayoutTargetUserList to R.id.linearLayoutTargetUserList, tabLayout to R.id.tabLayout, viewPager to R.id.viewPager)
        }
        LayoutSelectTargetBinding.inflate(inflater).run {
            bound(emptyView to R.id.emptyView, recyclerView to R.id.recyclerView, searchView to R.id.searchView)
        }
        LayoutTargetItemBinding.inflate(inflater).run {
            bound(checkBox to R.id.checkBox, imageView to R.id.imageView, textView to R.id.textView)
        }
        TargetUserThumbnailBinding.inflate(inflater).run {
            bound(imageViewTargetUser to R.id.imageViewTargetUser, textViewDisplayName to R.id.textViewDisplayName)
        }
        val parent = FrameLayout(context)
        // attachToParent is true in this three-argument inflate, so the root must end up inside
        // the given parent.
        val auth = LinesdkActivityLineauthenticationBinding.inflate(inflater, parent, true)
        assertSame(parent, auth.root.parent)
    }

    @Test fun bindNamesTheFirstMissingView() {
        val e = assertThrows(NullPointerException::class.java) { LayoutTargetItemBinding.bind(FrameLayout(context)) }
        // The message ends with the resource name of the missing id; checkBox is the first view
        // that bind looks for in this layout, and an empty FrameLayout has none of them.
        assertEquals(true, e.message!!.endsWith(":id/checkBox"))
    }
}
