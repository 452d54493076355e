/*
 * Carries a download URL, integer version code and forced-update flag together.
 */
package com.ic.n999_036.update

data class UpdateInfo(
    val downloadUrl: String,
    val versionCode: Int,
    val forceUpdate: Boolean
)
