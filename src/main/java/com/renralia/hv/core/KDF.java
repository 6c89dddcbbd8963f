package com.renralia.hv.core;

import java.security.GeneralSecurityException;

/**
 * A collection of symmetric key derivation function (KDF) methods  
 */
public class KDF {
	/**
	 * 
	 * Counter-mode KDF using CMAC-AES (as specified in NIST Special Publication 800-108)
	 * 
	 * @param key		Key for CMAC
	 * @param label		Label for KDF
	 * @param context	Context for KDF
	 * @param out_bytes	Desired size in bytes for the returned byte array 
	 * @return			The derived key
	 * @exception GeneralSecurityException
	 */
	public static byte[] CTR_CMAC_AES(byte[] key, byte[] label, byte[] context, int out_bytes) throws GeneralSecurityException {
	    CMAC mac = new CMAC();
	    mac.init(key);
	    return CTR(mac, label, context, out_bytes);
	}

	/**
	 * Counter-mode KDF using HMAC-SHA256 (as specified in NIST Special Publication 800-108)
	 * 
	 * @param key		Key for HMAC
	 * @param label		Label for KDF
	 * @param context	Context for KDF
	 * @param out_bytes	Desired size in bytes for the returned byte array 
	 * @return			The derived key
	 * @exception GeneralSecurityException
	 */
    public static byte[] CTR_HMAC_SHA256(byte[] key, byte[] label, byte[] context, int out_bytes) throws GeneralSecurityException {
        HMAC_SHA256 mac = new HMAC_SHA256();
        mac.init(key);
        return CTR(mac, label, context, out_bytes);
    }

	/**
	 * Counter-mode KDF using a message authentication code (MAC) implementation (as specified in NIST Special Publication 800-108)
	 * 
	 * @param mac		Initialized MAC implementation
	 * @param label		Label for KDF
	 * @param context	Context for KDF
	 * @param out_bytes	Desired size in bytes for the returned byte array 
	 * @return			The derived key
	 * @exception GeneralSecurityException
	 */
    public static byte[] CTR(MAC mac, byte[] label, byte[] context, int out_bytes) throws GeneralSecurityException {
	    // might as well allocate it all up front
	    int buf_len = 9;
	    // The buffer holds 9 fixed bytes: 4-byte counter, 0x00 separator and 4-byte output bit
	    // length. A null label or context counts as empty.
	    if (label != null) buf_len += label.length;
	    if (context != null) buf_len += context.length;
	    
	    byte[] buf = new byte[buf_len]; // do all allocations here
	    
	    // counter || label || 0x00 || context || output bit length
	    int offset = 4;
	    if (label != null) {
	      System.arraycopy(label, 0, buf, offset, label.length);
	      offset += label.length;
	    }
	    buf[offset++] = 0x00; // null terminate string
	    if (context != null) {
          System.arraycopy(context, 0, buf, offset, context.length);
          offset += context.length;
        }
	    // put this out_bits in big endian order
	    int out_bits = out_bytes * 8;
	    // For example, out_bytes 32 gives out_bits 256, written as 00 00 01 00.
	    buf[offset++] = (byte) ((out_bits>>24) & 0xff);
	    buf[offset++] = (byte) ((out_bits>>16) & 0xff);
	    buf[offset++] = (byte) ((out_bits>>8) & 0xff);
	    buf[offset++] = (byte) ((out_bits) & 0xff);
	    
	    // we'll directly update the output buffer and avoid another copy
	    byte[] ret = new byte[out_bytes];
	    
	    // now we'll loop through, writing the 4 byte counter
	    // at the beginning of buf
	    offset = 0;
	    // The counter starts at 1, and only buf[0..3] change between blocks.
	    int i = 1;
	    while (out_bytes > 0) {
            // write the 32-bit counter in big endian order
            buf[0] = (byte) ((i>>24) & 0xff);
            buf[1] = (byte) ((i>>16) & 0xff);
            buf[2] = (byte) ((i>>8) & 0xff);
            buf[3] = (byte) ((i) & 0xff);

            // compute the MAC
            byte[] b = mac.doFinal(buf);

            // this allows us to use out_bytes to determine when
            // we've computed enough output bytes
            int n = (out_bytes >= b.length) ? b.length : out_bytes;
            // For example, a 16-byte MAC with out_bytes 40 takes three calls copying 16, 16 and 8
            // bytes. out_bytes 0 returns an empty array with no MAC call.
            System.arraycopy(b, 0, ret, offset, n);

            // jump the output buf forward by the number of bytes just copied
            offset += n;
            // decrease count until it's zero
            out_bytes -= n;
            i++;
        }
		return ret;
	}
	
}
