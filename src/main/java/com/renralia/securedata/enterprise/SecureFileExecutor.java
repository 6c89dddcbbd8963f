package com.renralia.securedata.enterprise;

import com.renralia.securedata.enterprise.internal.util.NotImplementedException;

/**
 * SecureFile is a SSE component that allows you to create a file that can be decrypted at a future date based on the specified readers, after the readers have
 * been successfully authenticated and authorized.
 * SecureFileExecutor consists of the the following methods that can be used to operate on SecureFiles.
 * <ul>
 * <li>SecureFileExecutor</li>
 * <li>setVersion</li>
 * <li>setOutPath</li>
 * <li>setReaders</li>
 * <li>setSignerIdentity</li>
 * <li>setReaderIdentity</li>
 * <li>setSharedSecret</li>
 * <li>setUsernamePassword</li>
 * <li>setClientCertificate</li>
 * <li>create</li>
 * <li>read</li>
 * <li>getAccessList</li>
 * </ul>
 * SecureFile operations are currently unsupported; every operation throws a VeException.
 */
@SuppressWarnings("unused")
public class SecureFileExecutor
{
    private SecureFileVersion version = SecureFileVersion.VERSION_2;
    private String inPath;
    private String outPath;
    private String[] readers;
    private String signerIdentity;
    private String readerIdentity;
    private LibraryContext library;
    private String sharedSecret;
    private String username;
    private String password;
    private String clientCertificatePath;
    private String clientCertificatePassword;

    /**
     * These are the values pre4AuthMethodType returns. 999 means no credentials were given.
     */
    static final int AuthMethodTypeSharedSecret = 1;
    static final int AuthMethodTypeUsernamePassword = 2;
    static final int AuthMethodClientCertificate = 3;
    static final int AuthMethodTypeNone = 999;


    /**
     * Determine the intended authentication method.
     *
     * @return                                  - AuthMethodType
     * @throws VeLogicError                     - thrown if there is ambiguity about authentication method.
     */
    int pre4AuthMethodType() throws VeLogicError
    {
        // A shared secret takes precedence. When it is set, the other credential pairs are not
        // examined, so a half-set pair does not raise an error.
        if (!Util.isNullOrEmpty(sharedSecret))
        {
            return AuthMethodTypeSharedSecret;
        }

        // Username/password is checked before the client certificate. A half-set username pair
        // throws here before the certificate fields are looked at.
        if (haveUsernamePassword())
        {
            return AuthMethodTypeUsernamePassword;
        }

        if (haveClientCertInfo())
        {
            return AuthMethodClientCertificate;

        }

        // This is reached only when every credential field is null or empty.
        return AuthMethodTypeNone;
    }


    /**
     * Do we have the client Username and Password values set.
     *
     * @return                                   - Does the property values exist or not
     * @throws VeLogicError                     - thrown if only one of the username or password has been set.
     */
    private boolean haveUsernamePassword() throws VeLogicError
    {
        // An empty string counts as unset, the same as null. Exactly one of the two being set is
        // an error.
        if (Util.isNullOrEmpty(username) && Util.isNullOrEmpty(password))
        {
            return false;
        }
        else if (!Util.isNullOrEmpty(username) && !Util.isNullOrEmpty(password))
        {
            return true;
        }
        else
        {
            throw new VeLogicError();                                                                 // both must either be set or not-set.
        }
    }


    /**
     * Do we have the client Certificate information
     *
     * @return                                  - Does the property values exist or not
     * @throws VeLogicError                     - thrown if only one of path or password has been set.
     */
    private boolean haveClientCertInfo() throws VeLogicError
    {
        // This follows the same rule as haveUsernamePassword: both fields must be set or neither.
        if (Util.isNullOrEmpty(clientCertificatePath) && Util.isNullOrEmpty(clientCertificatePassword))
        {
            return false;
        }
        else if (!Util.isNullOrEmpty(clientCertificatePath) && !Util.isNullOrEmpty(clientCertificatePassword))
        {
            return true;
        }
        else
        {
            throw new VeLogicError();                                                                  // Both must either be set or not-set.
        }
    }


    /**
     * Convert the SecureFileVersion enum value into a string.
     *
     * @param fileVersion           - The SecureFileVersion whose string we want.
     *
     * @return                      - The string representing the enum value.
     * @throws VeException          - Thrown if there is a logic error.
     */
    private String getSecureFileVersionAsString(final SecureFileVersion fileVersion) throws VeException
    {
        String secureFileVersionString = null;

        // A null fileVersion makes this switch throw NullPointerException, not VeException.
        switch (fileVersion)
        {
            case VERSION_1:
                secureFileVersionString = "SECURE_FILE_VERSION_1";
                break;

            case VERSION_2:
                secureFileVersionString = "SECURE_FILE_VERSION_2";
                break;

            default:
                // Any constant without its own case above ends here.
                throw new VeException("Logic Error");
        }

        return secureFileVersionString;
    }

    /**
     * This method returns "**********" for any non-null input, and null otherwise.
     *
     * @param data          - The string to be scrubbed
     *
     * @return              - "**********", or null if the input is null.
     */
    String getScrubbedData(final String data)
    {
        // A fixed-length mask hides both the content and its length. An empty string also yields
        // ten asterisks.
        String maskedVal = "**********";
        if (data != null)
        {
          return maskedVal;
        }
        // Only null reaches here, so toString prints "null" for an unset secret.
        return data;
    }

    /**
     * The constructor accepts path to the input file whose contents need to
     * be secured.
     *
     * @param library           - The LibraryContext associated with the operation.
     * @param inPath            - The path to the file to protect.
     *
     * @throws VeException      - Always thrown, since SecureFile is unsupported.
     */
    SecureFileExecutor(final LibraryContext library, final String inPath) throws VeException
    {
        // NotImplementedException is kept as the cause so that getDetailedMessage shows it.
        throw new VeException("SecureFileExecutor is unsupported at this time", new NotImplementedException("SecureFile"));
    }

    /**
     * This method allows you to specify the SecureFile version.
     *
     * @param version           - The the version of the SecureFile.
     *
     * @return                  - The SecureFile object associated with the operation.
     * @throws VeException      - Always thrown, since SecureFile is unsupported.
     */
    public SecureFileExecutor setVersion(final SecureFileVersion version) throws VeException
    {
        throw new VeException("SecureFileExecutor is unsupported at this time", new NotImplementedException("SecureFile"));
    }

    /**
     * Use this to set the output path for the SecureFile when create method is called.
     *
     * @param outPath           - Path to the SecureFile to create.
     *
     * @return                  - The SecureFile object associated with the operation.
     * @throws VeException      - Always thrown, since SecureFile is unsupported.
     */
    public SecureFileExecutor setOutPath(final String outPath) throws VeException
    {
        throw new VeException("SecureFileExecutor is unsupported at this time", new NotImplementedException("SecureFile"));
    }

    /**
     * This method needs to be called before executing the create method to
     * assign the list of readers that can read the file.  One of these reader
     * identities must match the readerIdentity passed in to the read operation.
     *
     * @param readers           - The list of readers that can access the file.
     *
     * @return                  - The SecureFile object associated with the operation.
     * @throws VeException      - Always thrown, since SecureFile is unsupported.
     */
    public SecureFileExecutor setReaders(String[] readers) throws VeException
    {
        throw new VeException("SecureFileExecutor is unsupported at this time", new NotImplementedException("SecureFile"));
    }

    /**
     * The signer identity is the unique identity of the application and must
     * match when reading the file.
     *
     * @param signerIdentity    - The identity of the signer.
     *
     * @return                  - The SecureFile object associated with the operation.
     * @throws VeException      - Always thrown, since SecureFile is unsupported.
     */
    public SecureFileExecutor setSignerIdentity(String signerIdentity) throws VeException
    {
        throw new VeException("SecureFileExecutor is unsupported at this time", new NotImplementedException("SecureFile"));
    }

    /**
     * The reader identity needs to match one of the reader identities passed in
     * for read operation for the specified reader to read from the file.
     *
     * @param readerIdentity    - The identity of the reader.
     *
     * @return                  - The SecureFile object associated with the operation.
     * @throws VeException      - Always thrown, since SecureFile is unsupported.
     */
    public SecureFileExecutor setReaderIdentity(String readerIdentity) throws VeException
    {
        throw new VeException("SecureFileExecutor is unsupported at this time", new NotImplementedException("SecureFile"));
    }

    /**
     * If sharedSecret authentication is to be used, this method needs to be called before executing
     * create and read operations.
     *
     * @param sharedSecret      - String providing shared secret.
     *
     * @return                  - The SecureFile object associated with the operation.
     * @throws VeException      - Always thrown, since SecureFile is unsupported.
     */
    public SecureFileExecutor setSharedSecret(final String sharedSecret) throws VeException
    {
        throw new VeException("SecureFileExecutor is unsupported at this time", new NotImplementedException("SecureFile"));
    }

    /**
     * If user name and password authentication is to be used, this method needs
     * to be called before executing create and read operations.
     *
     * @param username          - Username required for authentication
     * @param password          - Password required for authentication
     *
     * @return                  - The SecureFile object associated with the operation.
     * @throws VeException      - Always thrown, since SecureFile is unsupported.
     */
    public SecureFileExecutor setUsernamePassword(final String username, final String password) throws VeException
    {
        throw new VeException("SecureFileExecutor is unsupported at this time", new NotImplementedException("SecureFile"));
    }

    /**
     * If client certificate authentication is to be used, this method needs
     * to be called before executing create and read operations.
     *
     * @param clientCertificatePath         - Path to a PKCS#12 certificate bundle (.p12 or .pfx file)
     *                                        that must include the private key.
     * @param clientCertificatePassword     - Password for certificate file.
     *
     * @return                  - The SecureFile object associated with the operation.
     * @throws VeException      - Always thrown, since SecureFile is unsupported.
     */
    public SecureFileExecutor setClientCertificate(final String clientCertificatePath, final String clientCertificatePassword) throws VeException
    {
        throw new VeException("SecureFileExecutor is unsupported at this time", new NotImplementedException("SecureFile"));
    }


    /**
     * The create method creates the SecureFile used to provide secure access file (of any type) to one or more readers.
     *
     * @throws VeException      - Always thrown, since SecureFile is unsupported.
     */
    public void create() throws VeException
    {
        throw new VeException("SecureFileExecutor is unsupported at this time", new NotImplementedException("SecureFile"));
    }

    /**
     * The read method reads the contents of SecureFile after verifying the readerIdentity that is passed.
     *
     * @throws VeException      - Always thrown, since SecureFile is unsupported.
     */
    public void read() throws VeException
    {
        throw new VeException("SecureFileExecutor is unsupported at this time", new NotImplementedException("SecureFile"));
    }

    /**
     * The getAccessList method provides the list of all the readers that are provided access to the SecureFile.
     *
     * @return                  - List of readers that have access to SecureFile at inPath (if the input is readable)
     *
     * @throws VeException      - Always thrown, since SecureFile is unsupported.
     */
    public String[] getAccessList() throws VeException
    {
        throw new VeException("SecureFileExecutor is unsupported at this time", new NotImplementedException("SecureFile"));
    }


    /**
     * Perform client authentication.
     *
     * @throws VeException      - Always thrown, since SecureFile is unsupported.
     */
    void validateAuth() throws VeException
    {
        throw new VeException("SecureFileExecutor is unsupported at this time", new NotImplementedException("SecureFile"));
    }

    /**
     * The toString method of the class SecureFileExecutor.
     *
     * @return          - The string contains the member variable and their values.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        // The version field is never printed. This line always shows "N/A".
        sb.append("version        = ");
        sb.append("N/A");
        sb.append("\n");

        sb.append("inPath         = ");
        sb.append(inPath);
        sb.append("\n");

        sb.append("outPath        = ");
        sb.append(outPath);
        sb.append("\n");

        sb.append("readers        = ");
        // A null array prints nothing after the label. Entries are joined without spaces, e.g.
        // {"a","b"} gives "a,b".
        if (readers != null)
        {
            for (int i = 0; i < readers.length; i++)
            {
                if (i != 0)
                {
                    sb.append(",");
                }
                sb.append(readers[i]);
            }
        }
        sb.append("\n");

        sb.append("signerIdentity = ");
        sb.append(signerIdentity);
        sb.append("\n");

        sb.append("readerIdentity = ");
        sb.append(readerIdentity);
        sb.append("\n");

        // Secrets go through getScrubbedData. The username is printed as is, and neither client
        // certificate field is included in the output.
        sb.append("sharedSecret   = ");
        sb.append(getScrubbedData(sharedSecret));
        sb.append("\n");

        sb.append("username       = ");
        sb.append(username);
        sb.append("\n");

        sb.append("password       = ");
        sb.append(getScrubbedData(password));
        sb.append("\n");

        return sb.toString();
    }
}
