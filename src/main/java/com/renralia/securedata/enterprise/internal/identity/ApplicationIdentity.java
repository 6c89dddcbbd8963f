/*
 * Holds an immutable eight-field identity (common name, timestamp, district, application,
 * algorithm, key size, policy, label) and the mutable Builder that assembles it. A Builder is
 * filled either through setters, which trim and lower-case text, or by parsing a colon-separated
 * string in which a backslash escapes a literal colon or backslash. Calling build hands the
 * builder to the ApplicationIdentity constructor, which merges values from an optional template
 * builder, rejects conflicts, fills defaults, takes the district from a Domain when none is set,
 * and validates the district and key size. A finished identity can be rendered back into the
 * colon-separated form or into a base64 DER structure. A builder marked as a template is frozen
 * and only serves as a source of values for other builders.
 */
package com.renralia.securedata.enterprise.internal.identity;

import com.renralia.securedata.enterprise.ErrorCodes;
import com.renralia.securedata.enterprise.VeException;
import com.renralia.securedata.enterprise.internal.domain.Domain;
import com.renralia.securedata.enterprise.internal.domain.InvalidDomainException;
import com.renralia.securedata.enterprise.internal.transport.fetch.District;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_GeneralizedTime;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_INTEGER;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_OCTET;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_OID;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_SEQUENCE;
import com.renralia.securedata.enterprise.internal.util.asn.ASN1_UTF8;
import com.renralia.securedata.enterprise.internal.util.common;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IBE Identity which is saved with secured data.
 * <p>
 * Exceptions will be thrown for invalid forms.
 * <p>
 * The {@link ApplicationIdentity} is immutable and thread safe.
 */
public final class ApplicationIdentity
{
   private static final Logger log = LoggerFactory.getLogger(ApplicationIdentity.class.getName());

   // used for escaping application identity fields
   private static final String LITERAL_SLASH = "\\";
   /**
    * Escaping doubles each backslash and puts a backslash before each colon, so a colon inside a
    * field cannot be read as a field separator.
    */
   private static final String ESCAPED_SLASH = "\\\\";
   private static final String ESCAPED_COLON = "\\:";

   /**
    * Thirteen characters is the two-digit-year form: twelve digits for yyMMddHHmmss plus the
    * trailing 'Z'; the four-digit-year form is fifteen.
    */
   private static final int SHORT_TIMESTAMP_LENGTH = 13;

   /**
    * After construction none of these fields is null: policy and label fall back to an empty
    * string, and the rest are either required or defaulted.
    */
   private final String  commonName;
   private final String  timestamp;
   private final District  district;
   private final String  application;
   private final Algorithm algorithm;
   /**
    * Always one of the sizes listed by algorithm.getKeySizes(), since the constructor rejects any
    * other value.
    */
   private final int keySize;
   private final String  policy;
   private final String  label;


   /**
    * Computed once in the constructor; this is possible because every field is final.
    */
   private final int hash;

   /**
    * Constructing this object validates all components of the identity, including the district.
    * <p>
    * Values missing from the builder are taken from its template, if any, and otherwise from defaults.
    *
    * @param builder    builder
    * @param domain Domain object at time of Identity creation.  This may be used if the district has not been defined.
    *                   If not needed, use null.
    * @throws VeException
    */
   public ApplicationIdentity(Builder builder, Domain domain)  throws VeException, VeInternalException
   {
      // The builder's own values win; the template only fills gaps, and a non-empty value on both
      // sides must match exactly or construction fails.
      Builder template = builder.templateAppId;
      String com = builder.getCommonName();
      String tim = builder.getTimestamp();
      District dis = builder.getDistrict();
      String app = builder.getApplication();
      Algorithm alg = builder.getAlgorithm();
      int keySize = builder.getKeySize();
      String pol = builder.getPolicy();
      String lab = builder.getLabel();

      // Merge in the template values, rejecting conflicts
      if(template != null)
      {
         // Common name and timestamp treat a whitespace-only value as unset (isBlank), while
         // application, policy and label only treat the empty string as unset (isEmpty).
         if(template.commonName != null && !template.commonName.isBlank())
         {
            if(com != null && !com.isBlank())
            {
               if(!template.commonName.equals(com))
               {
                  log.error("Identity mismatch");
                  throw new InvalidIdentityException("Identity mismatch", 685);
               }
            }
            else
            {
               com = template.commonName;
            }
         }
         if(template.timestamp != null && !template.timestamp.isBlank())
         {
            if(tim != null && !tim.isBlank())
            {
               if(!template.timestamp.equals(tim))
               {
                  log.error("Identity time mismatch");
                  throw new InvalidIdentityException("Identity time mismatch", 690);
               }
            }
            else
            {
               tim = template.timestamp;
            }
         }
         if(template.district != null)
         {
            if (dis == null)
            {
               dis = template.district;
            }
            else
            {
               if(!template.district.equals(dis))
               {
                  log.error("District mismatch");
                  throw new InvalidIdentityException("District mismatch", 686);
               }
            }
         }
         if(template.application != null && !template.application.isEmpty())
         {
            if(app != null && !app.isEmpty())
            {
               if(!template.application.equals(app))
               {
                  log.error("Application mismatch");
                  throw new InvalidIdentityException("Application mismatch", 687);
               }
            }
            else
            {
               app = template.application;
            }
         }
         if(template.algorithm != null)
         {
            if (alg == null)
            {
               alg = template.algorithm;
            }
            else
            {
               // One asymmetric exception: a template with FPE accepts a builder with FFX, and the
               // builder's FFX is kept; a template with FFX and a builder with FPE still fails
               // with code 691.
               if(!template.algorithm.equals(alg) && !(template.algorithm == Algorithm.FPE && alg == Algorithm.FFX))
               {
                  log.error("Algorithm mismatch");
                  throw new InvalidIdentityException("Algorithm mismatch", 691);
               }
            }
         }
         // Zero is the builder's marker for an unset key size, so a template key size of zero
         // imposes nothing.
         if (template.keySize != 0)
         {
            if (keySize == 0)
            {
               keySize = template.keySize;
            }
            else
            {
               if (template.keySize != keySize)
               {
                  log.error("Key size mismatch");
                  throw new InvalidIdentityException("Key size mismatch", 692);
               }
            }
         }
         if(template.policy != null && !template.policy.isEmpty())
         {
            if(pol != null && !pol.isEmpty())
            {
               if(!template.policy.equals(pol))
               {
                  log.error("Policy mismatch");
                  throw new InvalidIdentityException("Policy mismatch", 688);
               }
            }
            else
            {
               pol = template.policy;
            }
         }
         if(template.label != null && !template.label.isEmpty())
         {
            if(lab != null && !lab.isEmpty())
            {
               if(!template.label.equals(lab))
               {
                  log.error("Label mismatch");
                  throw new InvalidIdentityException("Label mismatch", 689);
               }
            }
            else
            {
               lab = template.label;
            }
         }
      }
      // The common name is the only field with no default; without it from either the builder or
      // the template, construction fails with code 683.
      if(com == null || com.isEmpty())
      {
         log.error("commonName has not been set");
         throw new InvalidIdentityException("commonName has not been set.", 683);
      }
      // The default timestamp is thirteen characters long, so getTimestampFullYear and the DER
      // encoding see it with a "20" prefix.
      if(tim == null || tim.isBlank())
      {
         tim = Builder.DEFAULT_TIMESTAMP;
      }
      // With no district from builder or template, the district is derived from the domain's name
      // and its policy's current district; without a domain, construction fails.
      if(dis == null)
      {
         if(domain == null)
         {
            log.error("district has not been set");
            throw new InvalidIdentityException("district has not been set.");
         }
         dis = new District(domain.getName(), domain.getPolicy().getCurrentDistrict());
      }
      // Both a supplied and a derived district are validated, and a domain-level failure is
      // rewrapped as an identity error with code 13 and the original as its cause.
      try
      {
         dis.validate();
      }
      catch (InvalidDomainException e)
      {
         throw new InvalidIdentityException("District is not valid", 13, e);
      }
      if(app == null || app.isEmpty())
      {
         app = Builder.DEFAULT_APPLICATION;
      }
      if(alg == null)
      {
         alg = Builder.DEFAULT_ALGORITHM;
      }
      if(keySize == 0)
      {
         keySize = Builder.DEFAULT_KEY_SIZE;
      }
      // Key size is checked after defaulting; for example, a builder with no algorithm and no key
      // size becomes FPE with 256, and 256 must then appear in FPE's getKeySizes() list or
      // construction fails.
      boolean goodKeySize = false;
      for(int x: alg.getKeySizes())
      {
         if(keySize == x)
         {
            goodKeySize = true;
            break;
         }
      }
      if(!goodKeySize)
      {
         throw new InvalidIdentityException("Invalid key size: " + keySize,
                                            13);
      }
      // Replacing null with an empty string lets hashing, equals and encoding call methods on
      // policy and label without null checks.
      if(pol == null)
      {
         pol = "";
      }
      if(lab == null)
      {
         lab = "";
      }

      this.commonName = com;
      this.timestamp = tim;
      this.district = dis;
      this.application = app;
      this.algorithm = alg;
      this.keySize = keySize;
      this.policy = pol;
      this.label = lab;

      // hash
      final int prime = 41;
      // Seed 59 with multiplier 41 over all eight fields in a fixed order; equals compares the
      // same fields, so equal identities always get the same hash.
      int h = 59;
      h = h * prime + this.commonName.hashCode();
      h = h * prime + this.timestamp.hashCode();
      h = h * prime + this.district.hashCode();
      h = h * prime + this.application.hashCode();
      // The algorithm contributes the hash of its OID rather than its own hashCode.
      h = h * prime + this.algorithm.getOID().hashCode();
      h = h * prime + this.keySize;
      h = h * prime + this.policy.hashCode();
      h = h * prime + this.label.hashCode();
      this.hash = h;
   }

   public String getCommonName()
   {
      return commonName;
   }

   public String getTimestamp()
   {
      return timestamp;
   }

   /**
    *
    * @return the timestamp with a "20" century prefix if it was stored with a two-digit year.
    */
   public String getTimestampFullYear()
   {
      // A thirteen-character stored value gains a fixed "20" prefix and becomes fifteen
      // characters; a fifteen-character value is returned unchanged.
      if(timestamp.length() == SHORT_TIMESTAMP_LENGTH)
      {
         return "20" + timestamp;
      }
      return timestamp;
   }

   public District getDistrict()
   {
      return district;
   }

   public String getApplication()
   {
      return application;
   }

   public Algorithm getAlgorithm()
   {
      return algorithm;
   }

   public int getKeySize()
   {
      return keySize;
   }

   public String getPolicy()
   {
      return policy;
   }

   public String getLabel()
   {
      return label;
   }

   @Override
   public int hashCode()
   {
      return hash;
   }

   @Override
   public boolean equals(Object obj)
   {
      if(this == obj)
      {
         return true;
      }
      if(!(obj instanceof ApplicationIdentity))
      {
         return false;
      }
      ApplicationIdentity that = (ApplicationIdentity) obj;
      // The cached hashes are compared first as a quick rejection; the field comparison below is
      // still needed because different identities can share a hash.
      if(this.hashCode() != that.hashCode())
      {
         return false;
      }
      return (this.getCommonName().equals(that.getCommonName())
            && this.getTimestamp().equals(that.getTimestamp())
            && this.getDistrict().equals(that.getDistrict())
            && this.getApplication().equals(that.getApplication())
            && this.getAlgorithm().equals(that.getAlgorithm())
            && this.getKeySize() == that.getKeySize()
            && this.getPolicy().equals(that.getPolicy())
            && this.getLabel().equals(that.getLabel()));
   }

   @Override
   public String toString()
   {
      return "ApplicationIdentity [commonName=" + commonName + ", timestamp=" + timestamp + ", district="
             + district + ", application=" + application + ", algorithm=" + algorithm + ", keySize="
             + keySize + ", policy=" + policy + ", label=" + label + "]";
   }

   /**
    * Returns a colon-separated full identity string representation of the identity,
    * with all encoded Strings escaped for reentry.
    * @return full identity String
    */
   public String buildFullIdentity()
   {
      // Yields eight colon-separated fields, e.g. common name "a:b" is written as "a\:b";
      // timestamp, district qualified name, algorithm name and key size are appended without
      // escaping.
      StringBuilder sb = new StringBuilder(nameEscape(commonName)).append(":")
            .append(this.getTimestamp()).append (":")
            .append(this.getDistrict().getQualifiedName()).append (":")
            .append(nameEscape(this.getApplication())).append (":")
            .append(this.getAlgorithm().getName()).append (":")
            .append(this.getKeySize()).append (":")
            .append(nameEscape(this.getPolicy())).append (":")
            .append(nameEscape(this.getLabel()));
      return sb.toString();
   }

   private static String nameEscape(String stringToEscape)
   {
      // Backslashes are doubled before colons are escaped; in the other order, the backslash just
      // added before a colon would itself be doubled.
      return stringToEscape.replace(LITERAL_SLASH, ESCAPED_SLASH).replace(":", ESCAPED_COLON);
   }

   private static String nameRestore(String escapedString)
   {
      // Reverses nameEscape by first collapsing doubled backslashes and then turning an escaped
      // colon back into a colon.
      return escapedString.replace(ESCAPED_SLASH, LITERAL_SLASH).replace(ESCAPED_COLON, ":");
   }

   /**
    * Attempts to determine if a certain string could be a full identity.  It may not have a commonName.
    * @param identityString a string to test
    * @return true is this is probably a full identity string.  False would be giving a commonName-only or invalid strings.
    */
   public static boolean isFullIdentity(String identityString)
   {
      // Reports true as soon as it meets an unescaped colon, so "a:b" gives true while "a\:b", a
      // plain common name, null and blank input give false.
      boolean escaping = false;
      if (identityString == null)
         return false;
      // Surrounding whitespace is ignored, so a string of only spaces counts as empty.
      identityString = identityString.trim();
      if (identityString.length() == 0)
         return false;

      for(int i = 0; i < identityString.length(); i++)
      {
         // The character right after a backslash is skipped, which is how "\:" avoids being read
         // as a separator.
         if (escaping)
         {
            escaping = false;
         }
         else
         {
            switch(identityString.charAt(i))
            {
               case ':':
                  return true;

               case '\\':
                  escaping = true;
                  break;

               default:
                  // Don't need to worry about others
            }
         }
      }
      return false;
   }


   /**
    * Encodes the identity components into ASN1
    * @return base64 of the DER-encoded identity
    * @throws InvalidIdentityException
    */
   public String getEncodedIdentity() throws InvalidIdentityException
   {
      // An AES_CBC identity is named by one of the three per-key-size OIDs below; every other
      // algorithm supplies its own OID through getOID.
      final String APPLICATION_ID_OID = "2.16.840.1.114334.2.1.2";
      final String OID_AES128 = "2.16.840.1.101.3.4.1.2"; // "AES128"
      final String OID_AES192 = "2.16.840.1.101.3.4.1.22"; // "AES192"
      final String OID_AES256 = "2.16.840.1.101.3.4.1.42"; // "AES256"
      try
      {
         //
         // Encode Application Identity
         //
         ASN1_SEQUENCE ibeIdentityInfo = new ASN1_SEQUENCE();

         // districtName
         ibeIdentityInfo.add(new ASN1_UTF8(this.getDistrict().getDomain()));

         // domainSerialNum
         ibeIdentityInfo.add(new ASN1_INTEGER(this.getDistrict().getSerialNumberAsLong()));

         //ibeType
         ibeIdentityInfo.add(new ASN1_OID(APPLICATION_ID_OID));

         //
         // Encode Id infomation
         //
         ASN1_SEQUENCE applicationIdentity = new ASN1_SEQUENCE();

         //commonName
         applicationIdentity.add(new ASN1_UTF8(this.getCommonName()));

         //timeStamp
         applicationIdentity.add(new ASN1_GeneralizedTime(this.getTimestampFullYear()));

         //application
         applicationIdentity.add(new ASN1_UTF8(this.getApplication()));

         //algorithm...
         if (this.getAlgorithm() == Algorithm.AES_CBC)
         {
            // Key size selects the OID for AES_CBC; for other sizes no OID is added in this
            // branch.
            if (keySize == 128)
            {
               applicationIdentity.add(new ASN1_OID(OID_AES128));
            }
            else if (keySize == 192)
            {
               applicationIdentity.add(new ASN1_OID(OID_AES192));
            }
            else if (keySize == 256)
            {
               applicationIdentity.add(new ASN1_OID(OID_AES256));
            }
         }
         else
         {
            applicationIdentity.add(new ASN1_OID(this.getAlgorithm().getOID()));
         }

         // keySize
         applicationIdentity.add(new ASN1_INTEGER(this.getKeySize()));

         // policy
         applicationIdentity.add(new ASN1_UTF8(this.getPolicy()));

         //label
         if(!this.getLabel().isEmpty())
         {
            // The label is written only when non-empty, as UTF-8 bytes in an octet string rather
            // than as a UTF8 string.
            byte[] labelBytes = this.getLabel().getBytes(StandardCharsets.UTF_8);
            applicationIdentity.add(new ASN1_OCTET(labelBytes));
         }

         // The inner identity sequence is DER-encoded on its own and wrapped as an octet string,
         // forming the last element of the outer sequence after district name, serial number and
         // type OID.
         ibeIdentityInfo.add(new ASN1_OCTET(applicationIdentity.encodeDer()));

         return common.base64encode(ibeIdentityInfo.encodeDer());
      }
      catch (Exception e)
      {
         // Any failure while building or encoding either sequence becomes an
         // InvalidIdentityException with code 550 and the original exception as its cause.
         log.error("encodeIdentity failed: {}", e.getMessage());
         throw new InvalidIdentityException("encodeIdentity failure", 550, e);
      }
   }

   /**
    * Builder for {@link ApplicationIdentity}; a builder may also be marked as a template for other builders.
    */
   public static final class Builder
   {
      public static final String APPLICATION_DATA = "data";
      public static final String APPLICATION_EMAIL = "email";

      private String commonName; /// Reasonable identifier for the user
      private String timestamp; /// timestamp when the identity is created
      private District district; /// District of the domain that will be used.
      private String application; /// The application id
      private Algorithm algorithm; /// Encryption algorithm, FPE by default
      private int keySize; /// Encryption key size
      /**
       * Policy and label start as empty strings while the other text fields start null; the
       * setters can still set them to null.
       */
      private String policy = ""; /// Transport policy
      private String label = ""; /// IBE decryption label

      // Template stuff
      private Builder templateAppId;
      /**
       * Once true, every setter and build throw, which is what keeps a template fixed while other
       * builders read it.
       */
      private boolean template = false;

      /**
       * These defaults are applied only by the ApplicationIdentity constructor, so the default
       * timestamp never goes through setTimestamp's validation.
       */
      private static final String DEFAULT_TIMESTAMP = "070101000000Z";
      private static final String DEFAULT_APPLICATION = "data";
      private static final Algorithm DEFAULT_ALGORITHM = Algorithm.FPE;
      private static final int DEFAULT_KEY_SIZE = 256;


      public Builder()
      {
      }

      /**
       * Creates an appIdBuilder from a fully parsed identity
       * @param fullIdentity An identity in <code>buildFullIdentity()</code> format.
       * @throws InvalidIdentityException
       */
      public Builder(String fullIdentity) throws InvalidIdentityException
      {
         // Field positions in the colon-separated form, in the same order that buildFullIdentity
         // and toString write them.
         final int COMMON_NAME_TAG = 0;
         final int TIMESTAMP_TAG = 1;
         final int QUALIFIED_DISTRICT_TAG = 2;
         final int APPLICATION_TAG = 3;
         final int ALGORITHM_TAG = 4;
         final int KEY_SIZE_TAG = 5;
         final int POLICY_TAG = 6;
         final int LABEL_TAG = 7;
         final int NUMBER_OF_FIELDS_TAG = 8;

         // A null string gives a builder with nothing set, the same as the no-argument
         // constructor.
         if (fullIdentity == null)
            return;


         String[] parts = splitIdentity(fullIdentity);
         // More than eight fields is rejected, but fewer is accepted: "bob" yields a builder with
         // only the common name set.
         if (parts.length > NUMBER_OF_FIELDS_TAG)
            throw new InvalidIdentityException("Too many fields in Full Identity String.");

         // An empty slot is skipped, leaving that field unset; only the four text fields are
         // unescaped, while timestamp, district, algorithm and key size are passed on as they
         // appear.
         if(parts.length > 0 && !parts[0].isEmpty()) this.setCommonName(ApplicationIdentity.nameRestore(parts[COMMON_NAME_TAG]));
         if(parts.length > 1 && !parts[1].isEmpty()) this.setTimestamp(parts[TIMESTAMP_TAG]);
         if(parts.length > 2 && !parts[2].isEmpty()) this.setDistrict(new District(parts[QUALIFIED_DISTRICT_TAG]));
         if(parts.length > 3 && !parts[3].isEmpty()) this.setApplication(ApplicationIdentity.nameRestore(parts[APPLICATION_TAG]));
         if(parts.length > 4 && !parts[4].isEmpty()) this.setAlgorithm(parts[ALGORITHM_TAG]);
         // A non-numeric key size field surfaces as Integer.parseInt's NumberFormatException, not
         // as an InvalidIdentityException.
         if(parts.length > 5 && !parts[5].isEmpty()) this.setKeySize(Integer.parseInt(parts[KEY_SIZE_TAG]));
         if(parts.length > 6 && !parts[6].isEmpty()) this.setPolicy(ApplicationIdentity.nameRestore(parts[POLICY_TAG]));
         if(parts.length > 7 && !parts[7].isEmpty()) this.setLabel(ApplicationIdentity.nameRestore(parts[LABEL_TAG]));
      }

      @Override
      public Builder clone()
      {
         // Fields are copied through the setters, so text is normalised again and the timestamp is
         // parsed again; the template flag is not copied, so a clone of a template is an editable
         // builder.
         Builder theNew = new Builder();
         try
         {
            if(commonName != null) theNew.setCommonName(commonName);
            if(timestamp != null) theNew.setTimestamp(timestamp);
            if(district != null) theNew.setDistrict(district);
            if(application != null) theNew.setApplication(application);
            if(algorithm != null) theNew.setAlgorithm(algorithm);
            if(keySize != 0) theNew.setKeySize(keySize);
            if(policy != null) theNew.setPolicy(policy);
            if(label != null) theNew.setLabel(label);
            // The clone refers to the same template builder instance.
            if(templateAppId != null) theNew.setTemplateAppId(templateAppId);
         }
         catch(Exception e)  // the new builder is not a template, so the setters are not expected to throw
         {}
         return theNew;
      }

      public Boolean isFullIdentity()
      {
         // The common name scores 1 and every other set field scores 2, so any total of 2 or more
         // means at least one field besides the common name is set, e.g. common name plus key size
         // gives 3 and returns true.
         int fieldCount = 0;

         if(commonName != null && !commonName.isEmpty()) fieldCount++;
         if(timestamp != null && !timestamp.isEmpty()) fieldCount = fieldCount + 2;
         if(application != null && !application.isEmpty()) fieldCount = fieldCount + 2;
         if(policy != null && !policy.isEmpty()) fieldCount = fieldCount + 2;
         if(label != null && !label.isEmpty()) fieldCount = fieldCount + 2;
         if(keySize > 0) fieldCount = fieldCount + 2;
         if(district != null) fieldCount = fieldCount + 2;
         if(algorithm != null) fieldCount = fieldCount + 2;

         switch(fieldCount)
         {
         case 0:
         case 1:
            return false;
         default:
            return true;
         }
      }

      /**
       * Please use {@link #build(Domain)} instead.
       * @deprecated
       * @return the built identity
       * @throws VeException
       * @throws VeInternalException
       */
      @Deprecated
      public ApplicationIdentity build() throws VeException, VeInternalException
      {
         // Passing a null domain means a builder with no district of its own or from its template
         // fails with "district has not been set".
         return build(null);
      }

      public ApplicationIdentity build(Domain domain)
            throws VeException, VeInternalException
      {
         // A template only lends its values through setTemplateAppId; building it directly is
         // refused.
         if(template)
            throw new InvalidIdentityException("Templates cannot be built.");
         return new ApplicationIdentity(this, domain);
      }

      public String getCommonName()
      {
         return commonName;
      }

      public Builder setCommonName(String commonName) throws InvalidIdentityException
      {
         if(template)
            throw new InvalidIdentityException("Cannot modify a template");
         if(commonName == null)
         {
            log.error("Parameter commonName can't be NULL");
            throw new InvalidIdentityException("Parameter value cannot be null: commonName",
                                               ErrorCodes.ERROR_INVALID_ARG);
         }
         // The name is trimmed and lower-cased, so " Alice " is stored as "alice" and identities
         // differing only in case compare equal.
         this.commonName = commonName.trim().toLowerCase();
         return this;
      }

      public String getTimestamp()
      {
         return timestamp;
      }

      public Builder setTimestamp(String timestamp) throws InvalidIdentityException
      {
         if(template)
            throw new InvalidIdentityException("Cannot modify a template");

         // A two-digit year gets its century from a pivot for validation: "49…" is read as 2049
         // and "50…" as 1949 plus one, i.e. 1950; a non-numeric year fails with
         // ERROR_INPUT_OUT_OF_RANGE.
         String timestampToParse = timestamp.trim();
         if(timestampToParse.length() == SHORT_TIMESTAMP_LENGTH)
         {
            try
            {
               int year = Integer.parseInt(timestampToParse.substring(0, 2));
               if(year < 50)
               {
                  timestampToParse = "20" + timestampToParse;
               }
               else
               {
                  timestampToParse = "19" + timestampToParse;
               }
            }
            catch(NumberFormatException ex)
            {
               throw new InvalidIdentityException("Invalid timestamp", ErrorCodes.ERROR_INPUT_OUT_OF_RANGE);
            }
         }
         SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss'Z'");

         try
         {
            // The parsed date is discarded; parsing only checks that the value fits the
            // yyyyMMddHHmmss'Z' pattern.
            sdf.parse(timestampToParse);
         }
         catch(ParseException ex)
         {
            throw new InvalidIdentityException("Invalid timestamp", ErrorCodes.ERROR_INPUT_OUT_OF_RANGE);
         }

         // The trimmed input is stored, not the century-expanded form used for checking, so a
         // thirteen-character value stays thirteen characters.
         this.timestamp = timestamp.trim();
         return this;
      }

      public District getDistrict()
      {
         return district;
      }

      public Builder setDistrict(District district) throws InvalidIdentityException
      {
         if(template)
            throw new InvalidIdentityException("Cannot modify a template");
         this.district = district;
         return this;
      }

      public Builder setDistrict(String domain, String serialNumber) throws InvalidIdentityException
      {
         return this.setDistrict(new District(domain, serialNumber));
      }

      public Builder setDistrict(String domainAndSerialNumber) throws InvalidIdentityException
      {
         // Exactly one '#' is required: "x#y" splits into domain "x" and serial "y", while "x",
         // "x#y#z" and "x#" are rejected, the last because split drops the trailing empty part.
         String[] parts = domainAndSerialNumber.split("#");
         if(parts.length != 2)
         {
            log.error("district does not have the requisite number of parts.");
            throw new InvalidIdentityException("district is invalid.",
                                               ErrorCodes.ERROR_INVALID_ARG);
         }

         return this.setDistrict(parts[0], parts[1]);
      }

      public String getApplication()
      {
         return application;
      }

      public Builder setApplication(String application) throws InvalidIdentityException
      {
         if(template)
            throw new InvalidIdentityException("Cannot modify a template");
         // Null is kept as null so the field reads as unset; the constructor then applies the
         // default application.
         this.application = (application == null ? null : application.trim().toLowerCase());
         return this;
      }

      public Algorithm getAlgorithm()
      {
         return algorithm;
      }

      public Builder setAlgorithm(Algorithm algorithm, int keySize) throws InvalidIdentityException
      {
         // The algorithm is set before the key size; on a template the first setter already
         // throws, so neither value changes.
         return this.setAlgorithm(algorithm).setKeySize(keySize);
      }

      public Builder setAlgorithm(String algorithm, int keySize) throws InvalidIdentityException
      {
         return this.setAlgorithm(algorithm).setKeySize(keySize);
      }

      public Builder setAlgorithm(Algorithm algorithm) throws InvalidIdentityException
      {
         if(template)
            throw new InvalidIdentityException("Cannot modify a template");
         this.algorithm = algorithm;
         return this;
      }

      public Builder setAlgorithm(String algorithm) throws InvalidIdentityException
      {
         return this.setAlgorithm(Algorithm.fromString(algorithm));
      }

      public int getKeySize()
      {
         return keySize;
      }

      public Builder setKeySize(int keySize) throws InvalidIdentityException
      {
         if(template)
            throw new InvalidIdentityException("Cannot modify a template");
         // No range check happens here; the value is checked against the algorithm's allowed sizes
         // only when the identity is built.
         this.keySize = keySize;
         return this;
      }

      public String getPolicy()
      {
         return policy;
      }

      public Builder setPolicy(String policy) throws InvalidIdentityException
      {
         if(template)
            throw new InvalidIdentityException("Cannot modify a template");
         this.policy = policy == null ? null : policy.trim().toLowerCase();
         return this;
      }

      public String getLabel()
      {
         return label;
      }

      public Builder setLabel(String label) throws InvalidIdentityException
      {
         if(template)
            throw new InvalidIdentityException("Cannot modify a template");
         this.label = label == null ? null : label.trim().toLowerCase();
         return this;
      }


      /**
       * A builder that already has a template cannot itself become one, so templates never chain.
       */
      public Builder setTemplate() throws InvalidIdentityException
      {
         if(this.templateAppId != null)
         {
            log.error("Cannot create a template from an builder with a template.");
            throw new InvalidIdentityException("Cannot create a template from an builder with a template.");
         }
         this.template = true;
         return this;
      }

      public Builder setTemplateAppId(final Builder templateAppId) throws InvalidIdentityException
      {
         // Null is accepted and removes the template; any non-null argument must have been marked
         // with setTemplate.
         if(templateAppId != null && !templateAppId.template)
         {
            log.error("Cannot add a non-template identity as a template.");
            throw new InvalidIdentityException("Not a template");
         }
         // Replacing one template with a different one is refused, but setting an equal template
         // again is allowed; to switch, set null first.
         if(this.templateAppId != null  &&  templateAppId != null && !this.templateAppId.equals(templateAppId))
         {
            log.error("Cannot change a templated application identity, try unsetting it first.");
            throw new InvalidIdentityException("can not reset template");
         }
         this.templateAppId = templateAppId;
         return this;
      }

      @Override
      public int hashCode()
      {
         // Mirrors ApplicationIdentity's field order with multiplier 31, mapping each null field
         // to 0; the template flag and template reference are not included.
         final int prime = 31;
         int result = 59;
         result = prime * result + ((commonName == null) ? 0 : commonName.hashCode());
         result = prime * result + ((timestamp == null) ? 0 : timestamp.hashCode());
         result = prime * result + ((district == null) ? 0 : district.hashCode());
         result = prime * result + ((application == null) ? 0 : application.hashCode());
         result = prime * result + ((algorithm == null) ? 0 : algorithm.getOID().hashCode());
         result = prime * result + keySize;
         result = prime * result + ((policy == null) ? 0 : policy.hashCode());
         result = prime * result + ((label == null) ? 0 : label.hashCode());
         return result;
      }

      @Override
      public boolean equals(Object obj)
      {
         if(this == obj)
         {
            return true;
         }
         if(!(obj instanceof Builder))
         {
            return false;
         }
         Builder that = (Builder) obj;
         // Compares the eight field values with null-tolerant equality; the template flag and the
         // template reference play no part.
         return (Objects.equals(this.getCommonName(), that.getCommonName())
                 && Objects.equals(this.getTimestamp(), that.getTimestamp())
                 && Objects.equals(this.getDistrict(), that.getDistrict())
                 && Objects.equals(this.getApplication(), that.getApplication())
                 && Objects.equals(this.getAlgorithm(), that.getAlgorithm())
                 && this.getKeySize() == that.getKeySize()
                 && Objects.equals(this.getPolicy(), that.getPolicy())
                 && Objects.equals(this.getLabel(), that.getLabel()));
      }

      /**
       * Walks the colons from left to right; for each, it counts the backslashes directly before
       * it, and an odd count means the colon is escaped.
       */
      private String[] splitIdentity(String identityString)
      {
         // Split on colons that are not escaped by an odd number of backslashes
         ArrayList<String> stringList = new ArrayList<>();
         int i = 0, j = 0, p = 0;
         while ((j = identityString.indexOf(':', p)) != -1)
         {
            // Steps back over the run of backslashes, stopping at the start of the current field
            // so earlier fields are not counted.
            p = j - 1;
            while (p >= i && identityString.charAt(p) == '\\')
               --p;
            // j - p is one more than the backslash count: in "a\:b:c" the first colon gives 2 and
            // is kept as text, while the second gives 1 and splits, yielding "a\:b" and "c".
            if ((j - p) % 2 != 0)
            {
               stringList.add(identityString.substring(i, j));
               i = j + 1;
               p = i;
            }
            else
               p = j + 1;
         }
         // The text after the last separator is always added, so a string with no separators gives
         // one field and a trailing colon gives an empty last field.
         stringList.add(identityString.substring(i));
         String[] value = new String[stringList.size()];
         value = stringList.toArray(value);

         return value;
      }

      @Override
      public String toString()
      {
         // Writes the same eight-slot colon-separated layout as buildFullIdentity, leaving a slot
         // empty when its field is unset, which the string constructor then skips.
         StringBuilder sb = new StringBuilder(commonName == null ? "" : nameEscape(commonName)).append(":")
               .append(timestamp == null ? "" : this.timestamp).append (":")
               .append(district == null ? "" : this.district.getQualifiedName()).append (":")
               .append(application == null ? "" : nameEscape(this.application)).append (":")
               .append(algorithm == null ? "" : this.algorithm.getName()).append (":")
               .append(keySize == 0 ? "" :this.keySize).append (":")
               .append(policy == null ? "" : nameEscape(this.policy)).append (":")
               .append(label == null ? "" : nameEscape(this.label));
         return sb.toString();
      }
   }
}
