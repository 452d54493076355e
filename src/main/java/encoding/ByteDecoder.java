/*
 * Turns a hex string into bytes, two characters per byte with the high nibble first. Upper- and
 * lower-case digits both parse, and an empty string gives an empty array.
 */
package encoding;

public final class ByteDecoder {

    private ByteDecoder() {
    }

    /** Decodes a hex string; an odd length or a non-hex character throws IllegalArgumentException. */
    public static byte[] decode(String hex) {
        if ((hex.length() & 1) != 0) {
            throw new IllegalArgumentException("invalid hex string length: " + hex.length());
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                // The reported index is the first bad character of the pair.
                throw new IllegalArgumentException("invalid hex character at " + (high < 0 ? 2 * i : 2 * i + 1));
            }
            // For example, "7f" gives high 7 and low 15, so (7<<4)|15 is 127. "ff" gives 255,
            // which the byte cast stores as -1.
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
