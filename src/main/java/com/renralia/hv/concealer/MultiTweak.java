package com.renralia.hv.concealer;

public class MultiTweak {
    private static final byte TYPE_MUX_PRIMARY_NS = 0x0;
    private static final byte TYPE_MUX_SECONDARY_NS = 0x1;
    private static final byte TYPE_EXTERNAL = 0x5;
    private static final byte TYPE_INTERNAL = 0x6;


    private static int sectionSize(int len) {
        if (len == 0) {
            return 0;
        } else {
            // Each started 32-byte chunk costs its length plus one header. Example: len 70 gives
            // 70 + 3 = 73 and len 64 gives 64 + 2 = 66, which matches what writeTweak writes.
            return len + (len + 31) / 32;
        }
    }

    private static
    int writeTweak(byte t, byte[] src, byte[] dst, int dst_offset) {
        int sz = src.length;
        int src_offset = 0;
        // This loop is strictly greater than 32, so a final chunk of exactly 32 bytes goes through
        // the tail branch with header length bits 0x1f.
        while (sz > 32) {
            // The type sits in the top three bits, so a type must stay below 8. The length bits
            // 0x1f mean 32 bytes.
            dst[dst_offset++] = (byte) ((t << 5) | 0x1f);
            System.arraycopy(src, src_offset, dst, dst_offset, 32);
            sz -= 32;
            src_offset += 32;
            dst_offset += 32;
        }
        if (sz > 0) {
            dst[dst_offset++] = (byte) ((t << 5) | (sz - 1));
            System.arraycopy(src, src_offset, dst, dst_offset, sz);
            dst_offset += sz;
        }
        return dst_offset;
    }

    /**
     * Build the multi-tweak.  The tweak is structured as a packet made
     * up of multiple fields. Each section gets its headers every 32
     * bytes.
     *
     * Each section starts with a byte of the form xxxyyyyy. xxx
     * defines the tweak type and yyyyy is the length of the section
     * minus one.  The data field follows the header.
     *
     * At the end of 32 bytes, the header is repeated.
     *
     * At the end of a section, the next section starts immediately
     * with its header.  The empty tweak is sent without a header and
     * therefore is completely empty data.
     */
    public static byte[] combineExternalInternal(byte[] external, byte[] internal) {
        int total = 0;
        // A null tweak adds no section, and neither does an empty one. Two nulls give a
        // zero-length array.
        if (external != null) {
            total += sectionSize(external.length);
        }
        if (internal != null) {
            total += sectionSize(internal.length);
        }

        byte[] ret = new byte[total];

        int offset = 0;
        // External is written before internal. Swapping the order changes every combined tweak and
        // therefore every ciphertext.
        if (external != null) {
            offset = writeTweak(MultiTweak.TYPE_EXTERNAL, external, ret, offset);
        }

        if (internal != null) {
            offset = writeTweak(MultiTweak.TYPE_INTERNAL, internal, ret, offset); 
        }
        return ret;
    }
}
