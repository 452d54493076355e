package channel

/**
 * The channel read from the APK, kept once read.
 */
object ChannelInfo {
    @Volatile
    var channel: String? = null
}
