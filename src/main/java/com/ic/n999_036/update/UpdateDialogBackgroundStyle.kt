/*
 * Enumerates three fixed background choices: light white, dark blue and black.
 */
package com.ic.n999_036.update

/**
 * 更新对话框背景样式枚举
 */
enum class UpdateDialogBackgroundStyle {
    LIGHT_WHITE,
    DARK_BLUE,
    BLACK
}
