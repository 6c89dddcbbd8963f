package com.renralia.hv.core;

import com.renralia.hv.HvException;
import com.renralia.hv.fpdata.BignumRadixData;
import com.renralia.hv.fpdata.FPData;
import com.renralia.hv.fpdata.NumberData;
import com.renralia.hv.fpdata.RadixData;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Format-preserving, Feistel-based encryption
 * This class allows use of the FFX algorithm. Specifically the FFX_10 algorithm in FF1 (Format Preserving and Arbitrary
 * length) modes with 2-radix split. That is, both halves of the input are the same size or differ by one.
 * 
 */
public class FFX
{
    private int m_mode;
    private ThreadLocal<Cipher> m_cipher;
	private static final byte FFX_ROUNDS = 10;

	/**
	 * Initialize FFX instance
	 * 
	 * @param key		Key for AES
	 * 
	 * @exception NoSuchAlgorithmException		Thrown when the AES cipher is unavailable
	 * @exception NoSuchPaddingException		Thrown when the no-padding AES cipher is unavailable
	 * @exception InvalidKeyException			Thrown when AES fails to accept the key. 
	 */
	public void init(byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
	    SecretKeySpec sk = new SecretKeySpec(key, "AES");
	    init(0, sk);
	}
	
    public void init(int mode, Key key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException{
        m_mode = mode;
        final Key _key = key;
        final Cipher default_cipher = Cipher.getInstance("AES/ECB/NoPadding");
        default_cipher.init(Cipher.ENCRYPT_MODE, key);
        // Cipher objects keep state between calls, so each thread builds its own. If that fails,
        // the thread falls back to default_cipher, the instance created above.
        m_cipher = new ThreadLocal<Cipher>() {
            @Override
                protected Cipher initialValue() {
                Cipher c = null;
                try {
                    c = Cipher.getInstance("AES/ECB/NoPadding");
                    c.init(Cipher.ENCRYPT_MODE, _key);
                } catch (Exception e) { c = default_cipher; }
                return c;
            }
        };    
    }

	/**
	 * Builds one 16-byte big-endian block: 1,2,1, radix in 3 bytes, round count, n/2 in one byte,
	 * n in 4 bytes, tweak length in 4 bytes. Radix bits above 24 are dropped. Its AES encryption
	 * seeds every cbcmac in this call.
	 */
	private byte[] precompF(Cipher cipher, int n, byte[] tweak, int radix) throws HvException {
		byte[] P = {	(byte) 0x1, (byte) 0x2, (byte) 0x1,//[1,2,1]
	   					(byte) ((radix>>16) & 0xff), (byte) ((radix>>8) & 0xff), (byte) (radix & 0xff),
	   				FFX_ROUNDS,(byte) ((n/2) & 0xff),
	   					(byte) ((n>>24) & 0xff), (byte) ((n>>16) & 0xff), (byte) ((n>>8) & 0xff), (byte) (n & 0xff),
	   					(byte) ((tweak.length>>24) & 0xff), (byte) ((tweak.length>>16) & 0xff), (byte) ((tweak.length>>8) & 0xff), (byte) (tweak.length & 0xff)};

		try {
			return cipher.doFinal(P);
		} catch (BadPaddingException e) { 
			throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected BadPaddingException");
		} catch (IllegalBlockSizeException e) {
			throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected IllegalBlockSizeException");
		}
	}
	
	/**
	 * CBC-MAC with P as the starting value. P needs at least 16 bytes, and an empty Q returns P's
	 * first 16 bytes unencrypted.
	 */
	private byte[] cbcmac(Cipher cipher, byte[] P, byte[] Q) throws
    IllegalBlockSizeException, BadPaddingException
    {
	    byte B1[] = new byte[16];
	    System.arraycopy(P, 0, B1, 0, 16);
	    
	    // Q is expected to be a multiple of 16 bytes long
	    for (int i = 0; i<Q.length; i += 16) {
	        for (int j=0; j<16; j++) B1[j] ^= Q[i+j];
	        B1 = cipher.doFinal(B1);
	    }
	    return B1;
	}

    private BigInteger F(Cipher cipher, byte round, byte[] tweak, BigInteger val, byte[] IV, int b) throws HvException
    {
	    // Output length is b rounded up to a multiple of 4, plus 4. For example, b = 2 gives 8,
	    // and b = 13 gives 20, which needs a second AES block.
	    int d = 4 * ((b+3) / 4 + 1);
	    // Pads tweak, fill, round byte and the b value bytes to a multiple of 16. For example,
	    // tweak length 3 and b = 5 give fill 7 and a 16-byte Q.
	    int fill = ((tweak.length+b+1) & 0xf);
	    if (fill > 0) fill = 16 - fill; // ((v+15) & ~15) is more circuit-like, but this uses fewer operations
	    byte Q[] = new byte[tweak.length + fill + b + 1];
	    System.arraycopy(tweak, 0, Q, 0, tweak.length);
	    // everything else is already zero
	    Q[tweak.length+fill] = round;

	    byte[] V = val.toByteArray();
	    // toByteArray adds a leading zero byte when the top bit is set; dropping it keeps val
	    // right-aligned in b bytes. val must be non-negative and below 256^b.
	    if (V[0] == 0) System.arraycopy(V, 1, Q, Q.length - V.length + 1, V.length - 1);
	    else System.arraycopy(V, 0, Q, Q.length - V.length, V.length);
	    try {
	        byte Y[] = cbcmac(cipher, IV, Q);

	        byte R[] = new byte[d];
	        if (d <= 16) System.arraycopy(Y, 0, R, 0, d); // 0 < d <= 16 uses only one cipher block and no XORs
	        else {
	            System.arraycopy(Y, 0, R, 0, 16);
	            int c = 1;
	            while((16*c) < d) { // second and remaining iterations lengthen the output
	                // the AES input is Y XORed with c (big endian) in the last four bytes
	                byte X[] = new byte[16];
	                System.arraycopy(Y, 0, X, 0, 12);
	                X[12] = (byte) (Y[12] ^ ((c>>24) & 0xff));
	                X[13] = (byte) (Y[13] ^ ((c>>16) & 0xff));
	                X[14] = (byte) (Y[14] ^ ((c>>8) & 0xff));
	                X[15] = (byte) (Y[15] ^ ((c) & 0xff));
	                byte[] Z = cipher.doFinal(X);
	                int len = d - (16*c);
	                if (len > 16) len = 16; // this needs to be set to the minimum of 16 and the remaining d bytes
	                System.arraycopy(Z, 0, R, 16*(c), len);
	                c++;
	            }
	       }
	       return new BigInteger(1, R); // signum 1 => the bytes are read as a non-negative number
	    } catch(BadPaddingException e) { throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected BadPaddingException"); }
	      catch(IllegalBlockSizeException e) { throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected IllegalBlockSizeException"); }
	}

    /**
     * Same Q layout as F, used only when b ≤ 4. It returns the first 8 MAC bytes, as F would with
     * d = 8, but as a signed long, so callers reduce it as unsigned.
     */
    private long F8(Cipher cipher, byte round, byte[] tweak, long val, byte[] IV, int b) throws HvException {
        int fill  = ((tweak.length+b+1) & 0xf);
        if (fill > 0) fill = 16 - fill;
        byte Q[] = new byte[tweak.length + fill + b + 1];
        System.arraycopy(tweak, 0, Q, 0, tweak.length);
        Q[tweak.length+fill] = round;
        int j = Q.length;
        while (val != 0) {
            j--;
            Q[j] = (byte) ((val) & 0xff);
            val = val >>> 8;
        }
        try {
            byte Y[] = cbcmac(cipher, IV, Q);
            return (Y[7] & 0xffL) | ((Y[6] & 0xffL) << 8 )  | ((Y[5] & 0xffL) << 16)  | ((Y[4] & 0xffL) << 24) | ((Y[3] & 0xffL) << 32)  | ((Y[2] & 0xffL) << 40)   | ((Y[1] & 0xffL) << 48)  | ((Y[0] & 0xffL) << 56);
        } catch(BadPaddingException e) { throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected BadPaddingException"); }
          catch(IllegalBlockSizeException e) { throw new HvException(HvException.COMMON_ERR_LOGIC, "Unexpected IllegalBlockSizeException"); }
    }

	/**
	 * Perform primary cipher operation.
	 * This method operates on a piece of data and returns ciphertext.
	 * 
	 * @param plaintext
	 * @param tweak
	 * @return Encrypted data
	 * @throws HvException
	 */
	public FPData encrypt(FPData plaintext, byte[] tweak) throws HvException {
        return process(1, plaintext, tweak);
	}

	/**
	 * Perform secondary cipher operation.
	 * This method operates on a piece of data and returns plaintext.
	 * 
	 * @param ciphertext
	 * @param tweak
	 * @return Decrypted data
	 * @throws HvException
	 */
	public FPData decrypt(FPData ciphertext, byte[] tweak) throws HvException {
	    return process(2, ciphertext, tweak);
	}
	
    /**
     * Perform the cipher operation determined by the previous init call. 
     * This method operates on a piece of data and returns ciphertext or 
     * plaintext depending on the operating mode. 
     * 
     * @param plaintext 
     * @param tweak     
     * @return Encrypted or decrypted data
     * @throws HvException
     */
    public FPData doFinal(FPData plaintext, byte[] tweak) throws HvException {
        return process(m_mode, plaintext, tweak);
    }
    
    /**
     * Mode 2 decrypts, and every other value encrypts. This includes the 0 set by init(byte[]).
     */
    private FPData process(int mode, FPData plaintext, byte[] tweak) throws HvException{ 
        if (plaintext instanceof RadixData) {
            RadixData rd = (RadixData) plaintext;
            int n = rd.digitCount;
            int radix = rd.radix;
            BigInteger v = rd.getValue();
            
            BigInteger result;
            // A single digit can't be split into two halves. So the value is enciphered as a bit
            // string wide enough for domain-1 and re-enciphered until it falls below the domain.
            // For example, domain 10 gives 4 bits (0..15), repeated while the result is at least
            // 10.
            if (n == 1) {
                // we use base 2 for modding 
                BigInteger d = rd.getDomain();
                int bits = d.subtract(BigInteger.ONE).bitLength();
                do { v = process(mode, 2, bits, v, tweak); }
                while (d.compareTo(v) <= 0);
                result = v;
            } else {
                result = process(mode, radix, n, v, tweak);
            }
            return new BignumRadixData(radix, result, n);
        } else {
           // Any FPData that isn't RadixData is cast here, so other types throw
           // ClassCastException.
           NumberData nd = (NumberData) plaintext;
           BigInteger d = nd.getDomain();
           BigInteger v = nd.getValue();
           int bits = d.subtract(BigInteger.ONE).bitLength();
           do { v = process(mode, 2, bits, v, tweak); }
           while (d.compareTo(v) <= 0);
           return new NumberData(d, v);
        }
    }
    
    private BigInteger process(int mode, int radix, int n, BigInteger v, byte[] tweak) throws HvException{
        Cipher cipher = m_cipher.get();
        BigInteger _radix = BigInteger.valueOf(radix);
        byte[] IV = precompF(cipher, n, tweak, radix);
    
        BigInteger[] LR;
        BigInteger Lmod, Rmod;
        // Instead of operating on L and R digits, operate on a concatenated value.
        int b;
        // With odd n, R holds one digit more and Rmod = Lmod * radix.
        int L_len = n/2;
        int R_len = n - L_len;
    
        // For example, radix 10 and n = 5 give Lmod 100 and Rmod 1000. Then b = 2, since 999 needs
        // 10 bits, and v = 12345 splits into L 12 and R 345.
        Lmod = _radix.pow(L_len);
        if (R_len == L_len)  Rmod = Lmod;
        else Rmod = Lmod.multiply(_radix);
      
        // b is the number of bytes needed to hold values below Rmod,
        // used for the F() input
        b = (Rmod.subtract(BigInteger.ONE).bitLength() + 7) / 8;
        
        LR = v.divideAndRemainder(Rmod);
        // b ≤ 4 means Rmod ≤ 2^32, so both halves and both moduli fit in a long.
        return (b <= 4) ? ff1Long(mode, cipher, tweak, IV, b, Lmod.longValue(), Rmod.longValue(), LR[0].longValue(), LR[1].longValue()) 
                          : ff1BigInt(mode,cipher, tweak, IV, b, Lmod, Rmod, LR[0], LR[1]);
    }

    private BigInteger ff1BigInt(int mode, Cipher cipher, byte[] tweak, byte[] IV, int b, BigInteger Lmod, BigInteger Rmod, BigInteger L, BigInteger R) throws HvException
    {
        BigInteger Fout;
        
        if (mode == 2) {
            // Rounds are replayed from 9 down to 0. The last round applied changed R using L, so
            // it is undone first.
            byte r = FFX_ROUNDS;
            while (r > 0) {
                r--;
                // if r is even, (A, B) = (Sr, Tr).
                // if r is odd, (A, B) = (Tr, Sr).
                Fout = F(cipher, r, tweak, L, IV, b);
                R = R.subtract(Fout).mod(Rmod);
                r--;
                Fout = F(cipher, r, tweak, R, IV, b);
                L =  L.subtract(Fout).mod(Lmod);
            }
        } else {
            byte r = 0;
            while (r < FFX_ROUNDS) {
                // if r is even, (A, B) = (Sr, Tr).
                // if r is odd, (A, B) = (Tr, Sr).
                Fout = F(cipher, r++, tweak, R, IV, b);
                L =  L.add(Fout).mod(Lmod);
                Fout = F(cipher, r++, tweak, L, IV, b);
                R = R.add(Fout).mod(Rmod);
            }
        }
        return L.multiply(Rmod).add(R);
    }
    
    /**
     * 2^63 doesn't fit in a long, so 2^64 mod m is taken as 2 * (2^63 mod m) mod m. For m = 10: 7
     * + 1 = 8, doubled to 16, reduced to 6.
     */
    private long computeSignedCorrection(long m) {
        // computes 2^64 mod m, which corrects a signed remainder
        // of a negative value into the unsigned remainder
        // m is assumed to be positive
        long c = (Long.MAX_VALUE%m)+1L;
        if (c == m) c = 0; // if Long.MAX_VALUE % m == m-1
        c *= 2L;
        if (c >= m) c -= m;
        return c;
    }

    private BigInteger ff1Long(int mode, Cipher cipher, byte[] tweak, byte[] IV, int b, long Lmod, long Rmod, long L, long R) throws HvException
    {
        // F8 output is treated as unsigned: take the signed % and then
        // correct it to get a non-negative answer
        long Lcorr = computeSignedCorrection(Lmod);
        long Rcorr = Rmod==Lmod ? Lcorr : computeSignedCorrection(Rmod);
        
        if (mode == 2) {
            byte r = FFX_ROUNDS;
            while (r > 0) {
                // rounds run backwards from the last to 0
                r--;
                // if r is even, (A, B) = (Sr, Tr).
                // if r is odd, (A, B) = (Tr, Sr).
                long Fout = F8(cipher, r, tweak, L, IV, b);
                // For negative Fout, Fout % Rmod lies in (-Rmod, 0] and Rcorr in [0, Rmod). One
                // conditional add of Rmod then gives [0, Rmod). R and Fout both lie in that range,
                // so the subtraction needs one correction at most.
                Fout = (Fout%Rmod) + (Fout < 0 ? Rcorr : 0L);
                if (Fout < 0) Fout += Rmod;
                R -= Fout;
                if (R < 0) R += Rmod;
                r--;
                Fout = F8(cipher, r, tweak, R, IV, b);
                Fout = (Fout%Lmod)+ (Fout < 0 ? Lcorr : 0L);
                if (Fout < 0) Fout += Lmod;
                L -= Fout;
                if (L < 0) L += Lmod;
            }
        } else {
            byte r = 0;
            while (r < FFX_ROUNDS) {
                // if r is even, (A, B) = (Sr, Tr).
                // if r is odd, (A, B) = (Tr, Sr).
                long Fout = F8(cipher, r++, tweak, R, IV, b);
                Fout = (Fout%Lmod) + (Fout < 0 ? Lcorr : 0L);
                if (Fout < 0) Fout += Lmod;
                // L and Fout are both below Lmod ≤ 2^32, so the sum can't overflow and one
                // subtraction reduces it.
                L += Fout;
                if (L >= Lmod) L -= Lmod;
                Fout = F8(cipher, r++, tweak, L, IV, b);
                Fout = (Fout%Rmod) + (Fout < 0 ? Rcorr : 0L);
                if (Fout < 0) Fout += Rmod;
                R += Fout;
                if (R >= Rmod) R -= Rmod;
            }
        }
	    return BigInteger.valueOf(L).multiply(BigInteger.valueOf(Rmod)).add(BigInteger.valueOf(R));
	}
}
