package com.ic.n999_036.dto

/**
 * Game report settings in the KC check's answer.
 */
class ApkConfigDTO {
    var gameReportEnable: Boolean = false
    var gameReportKey: String? = null
    var gameReportApi: String? = null
}
