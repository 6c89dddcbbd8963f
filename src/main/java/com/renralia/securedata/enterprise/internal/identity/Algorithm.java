/*
 * Lists the supported encryption algorithms, each pairing a display name with an OID string, a
 * symmetric or IBE category and its allowed key sizes. Callers resolve a name through fromString,
 * and toString returns the same name, so the two round-trip. Because enum constants are single
 * shared instances, setOID changes the OID for every user of that constant.
 */
package com.renralia.securedata.enterprise.internal.identity;

public enum Algorithm
{
   // @formatter:off
   AES_CBC("AES-CBC", "2.16.840.1.101.3.4.1.42", AlgorithmType.Symmetric, new int[]{128,192,256}),
   AES_EMEStar("AES-EMES", "2.16.840.1.114334.4.1.4", AlgorithmType.Symmetric, new int[]{128,192,256}),
   LRFC("LRFC", "2.16.840.1.114334.4.1.1", AlgorithmType.Symmetric, new int[]{128,192,256}),
   Prefix("PREFIX", "2.16.840.1.114334.4.1.3", AlgorithmType.Symmetric, new int[]{128,192,256}),
   FPE("FPE", "2.16.840.1.114334.4.1.5", AlgorithmType.Symmetric, new int[]{128,192,256}),
   FFX("FFX", "2.16.840.1.114334.4.1.7", AlgorithmType.Symmetric, new int[]{128,192,256}),
   FFX_FIPS("FFX-FIPS", "2.16.840.1.114334.4.1.10", AlgorithmType.Symmetric, new int[]{128,192,256}),
   FPH("FPH", "2.16.840.1.114334.4.1.11", AlgorithmType.Symmetric, new int[]{128,256}),
   PIE_KDF("PIE-KDF", "2.16.840.1.114334.6.1.1", AlgorithmType.Symmetric, new int[]{256}),
   TDES_CBC("TDES-CBC", "1.2.840.113549.3.7", AlgorithmType.Symmetric, new int[]{192}),
   BRCW("BRCW", "2.16.840.1.114334.4.1.2", AlgorithmType.Symmetric, new int[]{192}),


   BF_IBE("BF-IBE", "2.16.840.1.114334.1.1.2.1", AlgorithmType.IBE, new int[]{0}),
   BB_IBE("BB-IBE", "2.16.840.1.114334.1.1.2.5", AlgorithmType.IBE, new int[]{1024,2048,3072}),
   BBX_IBE("BBX-IBE", "2.16.840.1.114334.1.1.2.7",AlgorithmType.IBE, new int[]{2048,3072,7680,15360});
   // @formatter:on


   public enum AlgorithmType
   {
      Symmetric,
      IBE
   }


   private String name;
   private String oid;
   private AlgorithmType algType;
   /**
    * getKeySizes hands out this array itself, so writes through the returned reference change the
    * sizes every caller sees.
    */
   private int[] algKeySizes;


   private Algorithm(String name, String oid, AlgorithmType algType, int[] algKeySizes)
   {
      this.name = name;
      this.oid = oid;
      this.algType = algType;
      this.algKeySizes = algKeySizes;
   }


   public String getName()
   {
      return this.name;
   }


   public String getOID()
   {
      return this.oid;
   }

   public void setOID(String oid) { this.oid = oid; }

   public AlgorithmType getAlgType()
   {
      return algType;
   }


   public int[] getKeySizes()
   {
      return algKeySizes;
   }


   @Override
   public String toString()
   {
      return getName();
   }

   // Case-insensitive lookup by algorithm name, ignoring surrounding whitespace
   public final static Algorithm fromString(String algName) throws InvalidIdentityException
   {
      // Null is folded into the empty case, so null and blank input both raise
      // IllegalArgumentException rather than InvalidIdentityException.
      algName = algName != null ? algName.trim() : "";
      if (algName.isEmpty())
      {
         throw new IllegalArgumentException("Invalid empty algorithm name");
      }
      // Matching uses each constant's display name, not its Java identifier: " aes-emes " trims to
      // "aes-emes" and matches AES_EMEStar, while "AES_EMEStar" matches nothing. The display names
      // are all distinct, so at most one constant can match.
      for (Algorithm alg : Algorithm.values())
      {
         if (algName.equalsIgnoreCase(alg.getName()))
         {
            return alg;
         }
      }
      // Any name that matches no constant ends here, with error code 13 and the trimmed input in
      // the message.
      throw new InvalidIdentityException("Unknown/unsupported algorithm '" + algName + "'", 13);
   }

}
