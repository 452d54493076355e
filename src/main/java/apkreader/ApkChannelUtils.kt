package apkreader

import com.tencent.vasdolly.common.apk.SignatureNotFoundException
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads the channel an APK carries: the id-value pairs of its APK Signing Block (v2 scheme), or
 * the comment of its zip end-of-central-directory record. All numbers are little-endian.
 */
object ApkChannelUtils {

    private const val EOCD_SIGNATURE = 0x06054b50
    private const val EOCD_MIN_SIZE = 22
    private const val BLOCK_MAGIC = "APK Sig Block 42"

    /**
     * The whole APK Signing Block that ends where the central directory starts: its leading size
     * field, the id-value pairs, then the trailing size field and the magic.
     */
    fun findSignatureBlock(apk: File): ByteBuffer = RandomAccessFile(apk, "r").use { file ->
        val cdOffset = read(file, findEocd(file) + 16, 4).int.toLong() and 0xFFFFFFFFL
        if (cdOffset < 32) throw SignatureNotFoundException("APK too small for APK Signing Block")
        val footer = read(file, cdOffset - 24, 24)
        if (String(footer.array(), 8, 16, Charsets.US_ASCII) != BLOCK_MAGIC) {
            throw SignatureNotFoundException("No APK Signing Block before ZIP Central Directory")
        }
        // The size fields count the block without its leading size field.
        val blockSize = footer.getLong(0)
        if (blockSize < 24 || blockSize > cdOffset - 8) {
            throw SignatureNotFoundException("APK Signing Block size out of range: $blockSize")
        }
        val block = read(file, cdOffset - blockSize - 8, (blockSize + 8).toInt())
        if (block.getLong(0) != blockSize) throw SignatureNotFoundException("APK Signing Block sizes in header and footer do not match")
        block
    }

    /**
     * The block's pairs (uint64 length, uint32 id, value), each value a view of the block's array.
     */
    fun readIdValueMap(block: ByteBuffer): Map<Int, ByteBuffer> {
        val pairs = block.duplicate().order(ByteOrder.LITTLE_ENDIAN)
        pairs.limit(block.limit() - 24)
        pairs.position(8)
        val idValues = LinkedHashMap<Int, ByteBuffer>()
        while (pairs.remaining() >= 12) {
            val length = pairs.long
            if (length < 4 || length > pairs.remaining()) throw SignatureNotFoundException("APK Signing Block pair length out of range: $length")
            val id = pairs.int
            val end = pairs.position() + (length - 4).toInt()
            val value = pairs.duplicate()
            value.limit(end)
            idValues[id] = value.slice()
            pairs.position(end)
        }
        return idValues
    }

    /**
     * The zip comment as UTF-8 text, "" when the zip has none.
     */
    fun readZipComment(apk: File): String = RandomAccessFile(apk, "r").use { file ->
        val eocd = findEocd(file)
        String(read(file, eocd + EOCD_MIN_SIZE, (file.length() - eocd - EOCD_MIN_SIZE).toInt()).array(), Charsets.UTF_8).trim()
    }

    /**
     * Offset of the end-of-central-directory record: the last one whose comment length reaches
     * exactly to the end of the file.
     */
    private fun findEocd(file: RandomAccessFile): Long {
        val length = file.length()
        if (length < EOCD_MIN_SIZE) throw IOException("Not a zip file: too short")
        val maxComment = minOf(0xFFFFL, length - EOCD_MIN_SIZE).toInt()
        val tail = read(file, length - EOCD_MIN_SIZE - maxComment, EOCD_MIN_SIZE + maxComment)
        for (comment in 0..maxComment) {
            val pos = tail.capacity() - EOCD_MIN_SIZE - comment
            if (tail.getInt(pos) == EOCD_SIGNATURE && (tail.getShort(pos + 20).toInt() and 0xFFFF) == comment) {
                return length - EOCD_MIN_SIZE - comment
            }
        }
        throw IOException("ZIP End of Central Directory record not found")
    }

    private fun read(file: RandomAccessFile, offset: Long, size: Int): ByteBuffer {
        val bytes = ByteArray(size)
        file.seek(offset)
        file.readFully(bytes)
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    }
}
