package com.ic.n999_036.update

import androidx.compose.ui.graphics.Color

/**
 * 背景样式配置类
 */
data class StyleConfig(
    val backgroundColors: List<Color>,  // 背景颜色
    val borderColors: List<Color>,      // 边框颜色
    val shadowColor: Color,                  // 阴影颜色
    val textColor: Color,                   // 文字颜色
    val imageRes: Int,                      // 图片资源
    val closeRes: Int                       // 关闭按钮图片
)
