package com.ic.n999_036.update

/**
 * 通知对话框样式枚举
 */
enum class NoticeDialogStyle {
    /** 红色样式 */
    RED,
    /** 蓝色样式 */
    BLUE
}
