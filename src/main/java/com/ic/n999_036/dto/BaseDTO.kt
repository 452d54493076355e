package com.ic.n999_036.dto

/**
 * Envelope of the server's JSON answers; code 10000 means success.
 */
class BaseDTO<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null

    fun isSuccess(): Boolean = code == 10000
}
