/*
 * Bundles colors, two image references and three texts describing one notice's appearance.
 */
package com.ic.n999_036.update

import androidx.compose.ui.graphics.Color

/**
 * The three texts default to empty, so callers may omit them.
 */
data class NoticeStyleConfig(
    val backgroundColors: List<Color>,  // 背景颜色
    val borderColors: List<Color>,
    val leftbg: List<Color>,  // 左侧按钮背景
    val shadowColor: Color,
    val textColor: Color,
    val lefttextColor: Color,
    val titleColor: Color,
    val imageRes: Int,
    val closeRes: Int,
    val messageText: String = "",  // 消息文本
    val leftButtonText: String = "",
    val rightButtonText: String = ""
)
