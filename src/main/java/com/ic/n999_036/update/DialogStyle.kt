package com.ic.n999_036.update

/**
 * 对话框样式枚举
 */
enum class DialogStyle {
    /** 红色样式 */
    RED,
    /** 蓝色样式 */
    BLUE
}
