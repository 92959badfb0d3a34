package com.fenrozo.app

/**
 * Formats a byte extracted from a SHA-256 digest as a zero-padded two-digit lowercase hex string.
 */
internal object HexByteFormatter : Function1<Byte, CharSequence> {
    /**
     * Byte is signed, but %x prints it unsigned: 10 becomes "0a", -1 becomes "ff".
     */
    override fun invoke(byte: Byte): CharSequence {
        return "%02x".format(byte)
    }
}
