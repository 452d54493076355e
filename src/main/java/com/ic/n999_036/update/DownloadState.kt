/*
 * Three download states, from not started through downloading to completed.
 */
package com.ic.n999_036.update

/**
 * 下载状态
 */
enum class DownloadState {
    NOT_STARTED,
    DOWNLOADING,
    COMPLETED
}
