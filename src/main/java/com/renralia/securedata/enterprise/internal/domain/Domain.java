/*
 * Represents one domain: it loads the policy and the domain's district XML, keeps the policy
 * fresh, and caches keys fetched through the transport. The constructor resolves the policy
 * location, builds the transport and fetches the first policy. It then derives the domain name and
 * key server URL from that policy. refreshPolicy re-fetches only once the policy is expired; one
 * lock serializes it, and until hard expiry it makes at most one attempt per 60 seconds. getKey
 * and refreshKey share the key cache and a map of per-request locks, so concurrent calls for the
 * same identity and credentials make one network request.
 */
package com.renralia.securedata.enterprise.internal.domain;

import com.renralia.securedata.enterprise.ErrorCodes;
import com.renralia.securedata.enterprise.LibraryContext;
import com.renralia.securedata.enterprise.VeException;
import com.renralia.securedata.enterprise.internal.district.DistrictParams;
import com.renralia.securedata.enterprise.internal.identity.ApplicationIdentity;
import com.renralia.securedata.enterprise.internal.key.VoltageKey;
import com.renralia.securedata.enterprise.internal.policy.Policy;
import com.renralia.securedata.enterprise.internal.policy.PolicyExpiredException;
import com.renralia.securedata.enterprise.internal.telemetry.TelemetryAggregator;
import com.renralia.securedata.enterprise.internal.telemetry.TelemetryKey;
import com.renralia.securedata.enterprise.internal.transport.ClientId;
import com.renralia.securedata.enterprise.internal.transport.auth.Credentials;
import com.renralia.securedata.enterprise.internal.transport.exception.HttpException;
import com.renralia.securedata.enterprise.internal.transport.exception.KeyAuthenticationException;
import com.renralia.securedata.enterprise.internal.transport.exception.KeyInvalidRequestException;
import com.renralia.securedata.enterprise.internal.transport.fetch.District;
import com.renralia.securedata.enterprise.internal.transport.fetch.VoltageTransport;
import com.renralia.securedata.enterprise.internal.util.SoftwareVersion;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;
import com.renralia.securedata.enterprise.internal.util.common;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Domain {
    private static final Logger log = LoggerFactory.getLogger(Domain.class.getName());
    private final String name;
    private final String keyServerUrl;
    private static final String KEYSERVER_CUSTOM_URL_FORMAT = "https://%1$s";
    private static final String KEYSERVER_DEFAULT_URL_FORMAT = "https://voltage-pp-0000.%1$s";

    private static final String POLICY_SERVER_CUSTOM_FORMAT = "https://%1$s/policy/clientPolicy.xml";

    private static final String DISTRICT_CONFIG_DEFAULT_URL = "https://voltage-pp-0000.%1$s/params/districts";
    private static final String DISTRICT_CONFIG_CUSTOM_URL = "https://%1$s/params/districts";

    private final String keyServerHost;
    private final LibraryContext parent;
    private final VoltageTransport transCtx;
    /**
     * Each cached key's metadata records when the key was last downloaded and last checked, which
     * refreshKey compares against the policy intervals.
     */
    private final ConcurrentHashMap<VoltageKey, VoltageKeyMetaData> keys;
    private final ConcurrentHashMap<DistrictParams, DistrictParamsMetaData> params;
    /**
     * Maps a request hash from VoltageKey.GenerateHash to the lock that serializes downloads for
     * it. Entries are added with putIfAbsent and are not removed anywhere in this class.
     */
    private final ConcurrentHashMap<String, ReentrantLock> keyRequests;
    private final ReentrantLock policyReqLock;
    private final ClientId clientId;
    private final TelemetryAggregator telemetryAggregator;

    private volatile Policy policy;
    /**
     * Read and written only while policyReqLock is held, which is why it needs no volatile.
     */
    private Instant policyLastChecked;
    /**
     * Both values are in seconds. They are copied from the current policy and replaced together
     * whenever a new policy is accepted; a hard expiration of 0 turns off key re-authentication.
     */
    private volatile long keyReAuthInterval;
    private volatile long keyHardExpiration;

    private final String policyURI;
    private final boolean policyIsFile;
    private final String fileCachePath;
    private final String trustStorePath;
    private final boolean allowShortFPE;
    private final int networkTimeout;

    static final class VoltageKeyMetaData {
        Instant LastRetrieved;
        Instant LastChecked;
        String hash;
    }

    static final class DistrictParamsMetaData {
        short status;
        Instant lastRetrieved;
        String hash;
    }

    public Domain(LibraryContext libCtx, SSLContext sslContext, String policyLocation, String keyServerHost,
            boolean policyIsFile, String fileCachePath, boolean shortFpeIsAllowed, ClientId clientId,
            int networkTimeout) throws VeException, VeInternalException {
        common.ensureNotNull(libCtx, "LibraryContext");
        common.ensureNotNull(clientId, "ClientId");

        // if policy location isn't specified, but keyServerHost is, then try default location
        if (Objects.nonNull(keyServerHost) && !keyServerHost.isBlank() && !policyIsFile
                && (Objects.isNull(policyLocation) || policyLocation.isBlank())) {
            policyLocation = String.format(POLICY_SERVER_CUSTOM_FORMAT, keyServerHost);
        }

        common.ensureStringNotNullOrBlank(policyLocation, "policyLocation or keyServerHost");
        this.parent = libCtx;
        this.clientId = clientId;
        this.policyURI = policyLocation;
        this.policyIsFile = policyIsFile;
        this.trustStorePath = libCtx.getTrustStorePath();
        this.fileCachePath = fileCachePath;
        this.allowShortFPE = shortFpeIsAllowed;
        this.keyServerHost = keyServerHost;
        this.networkTimeout = networkTimeout;

        // The transport must exist before retrievePolicy, which uses it for both HTTP fetches. The
        // domain name then comes from the fetched policy rather than from any argument.
        this.transCtx = new VoltageTransport(sslContext, this, this.clientId, this.networkTimeout);
        this.policy = retrievePolicy();
        this.name = this.policy.getDomain();

        this.keyReAuthInterval = this.policy.getKeyReAuthInterval();
        this.keyHardExpiration = this.policy.getKeyHardExpiration();

        // Allow key server url to be overridden from keyServerHost field
        if (Objects.isNull(keyServerHost) || keyServerHost.isBlank()) {
            this.keyServerUrl = String.format(KEYSERVER_DEFAULT_URL_FORMAT, this.name);
        } else {
            this.keyServerUrl = String.format(KEYSERVER_CUSTOM_URL_FORMAT, keyServerHost);
        }

        // When telemetry is disabled the aggregator stays null, and the increment methods below do
        // nothing.
        if (isTelemetryEnabled()) {
            this.telemetryAggregator = new TelemetryAggregator(this);
        } else {
            this.telemetryAggregator = null;
        }

        keys = new ConcurrentHashMap<>();
        params = new ConcurrentHashMap<>();
        this.keyRequests = new ConcurrentHashMap<>();
        this.policyReqLock = new ReentrantLock();
    }

    /**
     * Reads the policy XML from the file or URL, extracts its domain and fetches that domain's
     * district XML. It builds a Policy from both, with a maximum software version of 7.0.0.0. Any
     * failure ends the call with an exception and no Policy, so callers keep whatever policy they
     * had.
     */
    private Policy retrievePolicy() throws VeInternalException {
        String policyXML;
        String districtXML = null;
        if (this.policyIsFile) {
            try {
                // Decodes the bytes with the platform default charset. Any read error, including a
                // missing file, becomes a PolicyFileException.
                policyXML = new String(Files.readAllBytes(Paths.get(this.policyURI)));
            } catch (Exception ex) {
                log.error("Failed to read Policy file \"{}\": {}", this.policyURI, ex.getMessage());
                throw new PolicyFileException("Invalid Policy file path", ex);
            }
        } else {
            try {
                policyXML = this.transCtx.getPolicyFromUrl(this.policyURI);
            } catch (HttpException ex) {
                log.error("Failed to retrieve {}: {}", this.policyURI, ex.getMessage());
                throw ex;
            }
        }
        log.info("Retrieved policy from: {}", this.policyURI);

        String policyDomain = Policy.extractDomain(policyXML);
        Policy.Builder bldr = new Policy.Builder(policyDomain);

        try {
            // District data is requested for the domain named inside the policy, not for this
            // object's name, which is not yet set during construction.
            districtXML = this.transCtx.getDomainDistricts(policyDomain);
        } catch (HttpException ex) {
            log.error("Failed to retrieve District params: {}", ex.getMessage());
            throw ex;
        }

        bldr.setPolicyXMLString(policyXML);
        bldr.setDistrictXMLString(districtXML);
        bldr.setMaxSoftwareVersion(new SoftwareVersion(7, 0, 0, 0));

        return bldr.build();
    }

    /**
     * Returns at once while the policy is unexpired. The check is repeated under the lock because
     * another thread may have replaced the policy while this one waited.
     */
    private void refreshPolicy() throws VeInternalException {
        if (!this.policy.isExpired()) {
            return;
        }

        this.policyReqLock.lock();
        try {
            if (!this.policy.isExpired()) {
                return;
            }

            // prevent extra policy requests spawned when multiple key requests are made at the same time.
            if (!this.policy.isHardExpired()) {
                if (this.policyLastChecked != null) {
                    if (Instant.now().isBefore(this.policyLastChecked.plusSeconds(60L))) {
                        return;
                    }
                }
            }

            // Set before the fetch, so a failed attempt still counts toward the 60-second
            // throttle.
            this.policyLastChecked = Instant.now();

            log.info("refreshPolicy(): Policy has exceeded soft refresh, now re-fetch policy");
            Policy newPolicy = retrievePolicy();

            // A policy for another domain is rejected, and the current policy stays in place.
            if (!this.name.equals(newPolicy.getDomain())) {
                log.error("Policy mismatch for domain");
                throw new InvalidDomainException("Policy Mismatch");
            }

            this.policy = newPolicy;

            this.keyReAuthInterval = this.policy.getKeyReAuthInterval();
            this.keyHardExpiration = this.policy.getKeyHardExpiration();
        } catch (HttpException ex) {
            if (!this.policy.isHardExpired()) {
                return;
            }

            log.error("Policy {} has expired", this.name);
            throw new PolicyExpiredException("Policy has expired.", ex);
        } finally {
            policyReqLock.unlock();
        }
    }

    /**
     * May fetch a new policy, so it can throw when a hard-expired policy cannot be refreshed.
     */
    public Policy getPolicy() throws VeInternalException {
        refreshPolicy();
        return this.policy;
    }

    public VoltageTransport getTransportCtx() {
        return this.transCtx;
    }

    /**
     * Returns a cached key matching the identity and credentials after refreshKey has re-validated
     * it, or else downloads and caches a new one. The first scan runs without locking, for the
     * common cached case.
     */
    public VoltageKey getKey(ApplicationIdentity identity, Credentials credentials)
            throws VeInternalException {
        for (Map.Entry<VoltageKey, VoltageKeyMetaData> voltKey : this.keys.entrySet()) {
            VoltageKey vk = voltKey.getKey();

            if (vk.isEqual(identity, credentials)) {
                refreshKey(vk);
                return vk;
            }
        }

        VoltageKey key;

        // Lock on request hash so requests for the same identity don't cause fetch storms
        final String keyRequestHash = VoltageKey.GenerateHash(identity, credentials);
        final ReentrantLock newRequestLock = new ReentrantLock();
        // putIfAbsent returns the lock already registered for this hash, or null when
        // newRequestLock was just registered. Either way the thread locks the one stored in the
        // map, and the finally block unlocks that same lock.
        ReentrantLock reqLock = keyRequests.putIfAbsent(keyRequestHash, newRequestLock);
        if (reqLock != null) {
            reqLock.lock();
        } else {
            newRequestLock.lock();
        }
        try {
            // Repeated under the lock because a thread that held it earlier may have just
            // downloaded and cached this key.
            for (Map.Entry<VoltageKey, VoltageKeyMetaData> voltKey : this.keys.entrySet()) {
                VoltageKey vk = voltKey.getKey();

                if (vk.isEqual(identity, credentials)) {
                    refreshKey(vk);
                    return vk;
                }
            }

            VoltageKeyMetaData vkmd = new VoltageKeyMetaData();
            key = transCtx.downloadKey(identity, credentials);
            // A new entry starts with no LastChecked, so the first refreshKey call past the
            // re-auth interval always makes a network request.
            vkmd.LastRetrieved = Instant.now();
            vkmd.hash = key.getHash();
            this.keys.put(key, vkmd);
            return key;
        } catch (KeyInvalidRequestException e) {
            log.error("Unable to download key: {}", e.getMessage());
            throw e;
        } catch (KeyAuthenticationException e) {
            log.error("Unable to download key (Auth failure): {}", e.getMessage());
            throw e;
        } catch (Exception e) {
            log.error("Unable to download key: {}", e.getMessage());
            throw new KeyException("Unable to download key", e);
        } finally {
            if (reqLock != null) {
                reqLock.unlock();
            } else {
                newRequestLock.unlock();
            }
        }
    }

    public ClientId getClientId() {
        return this.clientId;
    }

    /**
     * Accepts only keys held in this domain's cache; any other key is denied with an authorization
     * error. The policy is refreshed first because the intervals used below come from it.
     */
    public void refreshKey(VoltageKey theKey) throws VeInternalException {
        Instant requestTime = Instant.now();

        VoltageKeyMetaData vkmd = this.keys.get(theKey);
        if (vkmd == null) {
            log.error("Key Authorization failure - Invalid Key");
            throw new KeyException("Invalid Key", ErrorCodes.ERROR_AUTHORIZATION_DENIED);
        }

        this.refreshPolicy();

        if (this.keyHardExpiration == 0) {
            return;
        }

        // Example with a re-auth interval of 3600 and a hard expiration of 86400: a key retrieved
        // at R needs no check at R+1800 and is re-authenticated at R+7200. Past R+86400 it must
        // re-download successfully to stay usable.
        if (vkmd.LastRetrieved.plusSeconds(this.keyReAuthInterval).isAfter(requestTime)
                && vkmd.LastRetrieved.plusSeconds(this.keyHardExpiration).isAfter(requestTime)) {
            return;
        }

        // Key retrieved after the policy but outside AuthInterval. check timestamp of
        // LastCheck and only make a network call if necessary
        if (vkmd.LastChecked != null &&
                vkmd.LastRetrieved.plusSeconds(this.keyHardExpiration).isAfter(requestTime) &&
                vkmd.LastChecked.plusSeconds(60L).isAfter(requestTime)) {
            return;
        }

        // Recorded before taking the lock, so other threads arriving within 60 seconds return at
        // the check above instead of queueing.
        vkmd.LastChecked = requestTime;

        // Lock on request hash so requests for the same identity don't cause fetch storms
        String keyRequestHash = VoltageKey.GenerateHash(theKey.getIdentity(), theKey.getCredentials());
        ReentrantLock newRequestLock = new ReentrantLock();
        ReentrantLock reqLock = this.keyRequests.putIfAbsent(keyRequestHash, newRequestLock);
        if (reqLock != null) {
            reqLock.lock();
        } else {
            newRequestLock.lock();
        }

        try {
            // Rechecked under the lock, since a thread that held it may have just moved
            // LastRetrieved forward.
            if (vkmd.LastRetrieved.plusSeconds(this.keyReAuthInterval).isAfter(requestTime)
                    && vkmd.LastRetrieved.plusSeconds(this.keyHardExpiration).isAfter(requestTime)) {
                return;
            }
            log.info("key past AuthInterval attempting download");

            // will throw exception if auth fails
            transCtx.downloadKey(theKey.getIdentity(), theKey.getCredentials());
            vkmd.LastRetrieved = Instant.now();
            log.info("key downloaded, auth validated, key can be used");
        } catch (KeyInvalidRequestException e) {
            log.error("Unable to download key {}", e.getMessage());
            throw e;
        } catch (KeyAuthenticationException e) {
            log.error("Unable to download key (Auth failure): {}", e.getMessage());
            throw e;
        } catch (Exception e) {
            // Network and other failures are tolerated while the key is still within its hard
            // expiration, measured from the last successful download. After that the call fails
            // with ERROR_AUTHORIZATION_EXPIRED.
            if (vkmd.LastRetrieved.plusSeconds(this.keyHardExpiration).isAfter(requestTime)) {
                log.info("Key download failed, but key is unexpired, ok to continue using");
                return;
            }
            log.error("Unable to download key: {}", e.getMessage());
            throw new KeyException("Key auth expired", ErrorCodes.ERROR_AUTHORIZATION_EXPIRED, e);
        } finally {
            if (reqLock != null) {
                reqLock.unlock();
            } else {
                newRequestLock.unlock();
            }
        }
    }

    public boolean getAllowShortFPE() {
        return allowShortFPE;
    }

    public String getName() {
        return name;
    }

    public String getKeyServerHost() {
        return keyServerHost;
    }

    /**
     * Does nothing when no aggregator was created.
     */
    public void incrementProtectCount(TelemetryKey key) {
        if (this.telemetryAggregator == null) {
            return;
        }
        this.telemetryAggregator.incrementProtectCount(key);
    }

    public void incrementAccessCount(TelemetryKey key) {
        if (this.telemetryAggregator == null) {
            return;
        }
        this.telemetryAggregator.incrementAccessCount(key);
    }

    public TelemetryAggregator getTelemetryAggregator() {
        return telemetryAggregator;
    }

    public Boolean isTelemetryEnabled() throws VeException {
        return false;
    }

    /**
     * Builds the district from the policy's domain and current district. refreshPolicy runs before
     * getPolicy, which checks expiry again.
     */
    public District getDefaultDistrict() throws VeException, VeInternalException {
        refreshPolicy();
        return new District(this.getPolicy().getDomain(), this.getPolicy().getCurrentDistrict());
    }

}
