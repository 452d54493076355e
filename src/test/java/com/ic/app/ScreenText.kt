/*
 * Collects the strings a view tree displays, depth first in child order, skipping any view that is
 * not VISIBLE together with its subtree. Compose hosts are read through their semantics tree
 * instead of their child views.
 */
package com.ic.app

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull

/** The texts a window shows: its TextViews and its Compose text nodes. */
fun screenTexts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    // Tested before the ViewGroup case because a Compose host view is itself a ViewGroup.
    view is ViewRootForTest -> composeTexts(view.semanticsOwner.unmergedRootSemanticsNode)
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { screenTexts(view.getChildAt(it)) }
    else -> emptyList()
}

private fun composeTexts(node: SemanticsNode): List<String> =
    node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        node.children.flatMap { composeTexts(it) }
