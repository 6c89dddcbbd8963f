/*
 * Counts protect and access events per TelemetryKey and sends them as one JSON report to the
 * telemetry URL taken from the domain policy. Each increment looks up, or creates, a
 * TelemetryStats in the live map held by atomicMapReference. submitTelemetry swaps that map for an
 * empty one, serializes the detached snapshot together with client identity fields and the overall
 * time range, and posts it through the domain transport, with retries if asked. Collection is on
 * only while the policy URL is non-empty, and that flag is re-read at construction and before each
 * submission.
 */
package com.renralia.securedata.enterprise.internal.telemetry;

import com.renralia.securedata.enterprise.ErrorCodes;
import com.renralia.securedata.enterprise.VeException;
import com.renralia.securedata.enterprise.internal.domain.Domain;
import com.renralia.securedata.enterprise.internal.json.JsonProvider;
import com.renralia.securedata.enterprise.internal.json.JsonProviderFactory;
import com.renralia.securedata.enterprise.internal.transport.exception.HttpException;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelemetryAggregator {
	
	private static final Logger log =
	        LoggerFactory.getLogger(TelemetryAggregator.class.getName());
	
	private static final JsonProvider JSON_PROVIDER = JsonProviderFactory.getProvider();
	
	/******************************************************************************
	 * Fields
	 ******************************************************************************/
	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	
	/**
	 * The first map instance; after the first swap in getTelemetryAndResetStats it is no longer
	 * the live map, so current stats must be reached through atomicMapReference.
	 */
	private final Map<TelemetryKey, TelemetryStats> telmetryMap;
	/**
	 * Holds the live map; swapping it lets a report take every count gathered so far while new
	 * increments go into a fresh map.
	 */
	private final AtomicReference<Map<TelemetryKey, TelemetryStats>> atomicMapReference;
	private Domain domain = null;
	/**
	 * Set from the policy URL in updateConfiguration; while false the increment methods and
	 * submitTelemetry return without doing anything.
	 */
	private Boolean enabled = true;
	private String statsServerUrl = null;
	
	/******************************************************************************
	 * Methods
	 ******************************************************************************/
	public TelemetryAggregator(Domain domain) throws VeException, VeInternalException {
		if (domain == null) {
			log.error("TelemetryAggregator() - domain can't be null");
			throw new VeException("Parameter value cannot be null: domain.",	8);
		}
		
		this.telmetryMap = new ConcurrentHashMap<TelemetryKey, TelemetryStats>();
		this.atomicMapReference = new AtomicReference<Map<TelemetryKey, TelemetryStats>>(telmetryMap);
		this.domain = domain;
		// Reads the policy now so enabled and statsServerUrl are set before any increment; a
		// VeInternalException from the policy lookup leaves the constructor.
		updateConfiguration();
	}

	/**
	 * A null or empty telemetry URL turns collection off; the URL is stored either way, so
	 * statsServerUrl can be null while disabled.
	 */
	private void updateConfiguration() throws VeInternalException {
		String url = this.domain.getPolicy().getTelemetryUrl();
		if (url != null && !url.isEmpty()) {
			this.enabled = true;
		} else {
			log.warn("Telemetry collection is NOT enabled");
			this.enabled = false;
		}
		this.statsServerUrl = url;
	}
	
	public void incrementAccessCount ( TelemetryKey key ) {
		// While disabled, counts are dropped rather than queued.
		if (! this.enabled ) return;
		if ( key != null ) {
			getStats(key).incrementAccessCount();
		}
		else {
			log.warn("incrementAccessCount() - passed a null key value");
		}
	}
	
	public void incrementProtectCount( TelemetryKey key ) {
		if (! this.enabled ) return;
		if ( key != null ) {
			getStats(key).incrementProtectCount();
		}
		else {
			log.warn("incrementProtectCount() - passed a null key value");
		}	
	}
	
	
	private String getTelemetryAndResetStats() {
		// Detaches the current map and installs an empty one in one atomic step, so increments
		// made after this point go into the next report.
		Map<TelemetryKey, TelemetryStats> snapshot = atomicMapReference.getAndSet(new ConcurrentHashMap<TelemetryKey, TelemetryStats>());
		// Zero means not yet set; with an empty snapshot both range values stay 0 in the report.
		long dateRangeStartMilli = 0L;
		long dataRangeEndMilli = 0L;
		Map<String, Object> requestMap = new LinkedHashMap<String, Object>();
		// product, device and hostName are left out when null, while api, framework and os are
		// written even if null.
		String product = domain.getClientId().getProduct();
		if ( product != null) {
		    requestMap.put("product", product);
		}
		requestMap.put("api", this.domain.getClientId().getApi());
		requestMap.put("framework", this.domain.getClientId().getFramework());
		requestMap.put("os", this.domain.getClientId().getOS());
		String device = this.domain.getClientId().getDevice();
		if ( device != null) {
			requestMap.put("device", device);
		}
		String hostname = domain.getClientId().getHostname();
        if (hostname != null) {
            requestMap.put("hostName", hostname);
        }
		List<Map<String, Object>> statsList = new ArrayList<Map<String, Object>>();
		
		Set<Map.Entry<TelemetryKey, TelemetryStats>> entries = snapshot.entrySet();
		for (Map.Entry<TelemetryKey, TelemetryStats> entry : entries) {
			Map<String, Object> statsLine  = new LinkedHashMap<String, Object>();
		 
			TelemetryKey tkey = entry.getKey();
			TelemetryStats tStats = entry.getValue();
			statsLine.put("format", tkey.getFormat());
			statsLine.put("identity", tkey.getIdentity());
			statsLine.put("authMethod", tkey.getAuthType());
			// The auth data goes under a key that depends on the auth type; for any other type no
			// auth data field is written.
			if ( tkey.getAuthType() == AuthType.UserPassword ) {
				statsLine.put("userName", tkey.getAuthData());
			}
			if ( tkey.getAuthType() == AuthType.ClientCertificate ) {
				statsLine.put("certInfo", tkey.getAuthData());
			}
			statsLine.put("protectCount", tStats.getProtectCount());
			statsLine.put("accessCount", tStats.getAccessCount());

			// The range start is the earliest creation time among entries and the range end is the
			// latest update time. For example, entries started at 1000 and 800 and last updated at
			// 1500 and 1200 give a range of 800 to 1500.
			if ( dateRangeStartMilli == 0L ) {
				dateRangeStartMilli = tStats.getStartStatTime();
			}
			else {
				if ( dateRangeStartMilli > tStats.getStartStatTime() ) dateRangeStartMilli = tStats.getStartStatTime();
			}
			if ( dataRangeEndMilli == 0L ) {
				dataRangeEndMilli = tStats.getLastStatTime();
			}
			else {
				if ( dataRangeEndMilli < tStats.getLastStatTime() ) dataRangeEndMilli = tStats.getLastStatTime();
			}
			statsList.add(statsLine);
		}
		
		requestMap.put("dateRangeStartMillis", dateRangeStartMilli);
		requestMap.put("dateRangeEndMillis", dataRangeEndMilli);
		requestMap.put("stats", statsList);
		
		// LinkedHashMap keeps insertion order, so the JSON fields appear in the order they were
		// put.
		return JSON_PROVIDER.toJson(requestMap);
	}
	
	/* 
	 * submit telemetry data for this session using the default retry interval
	 */
	public void submitTelemetry(String authToken, boolean retry ) throws VeInternalException {
		// 30-second interval, and through the next overload a retry count of 1.
		submitTelemetry(authToken, retry, 30);
	}
	
	/* submit telemetry data using the default retry count */
	public void submitTelemetry(String authToken, boolean retry, int retryIntervalSeconds) throws VeInternalException {
		submitTelemetry(authToken, retry, retryIntervalSeconds, 1);
	}

	/* WARNING - retryIntervalSeconds is not currently implemented 
	 * The number of retry attempts is constrained solely by the maxRetryCount 
	 */
	public void submitTelemetry(String authToken, boolean retry, int retryIntervalSeconds, int maxRetryCount) throws VeInternalException {
		int maxSendAttempts = 0;
		int i = 0;
		
		
		// Re-reading the policy here lets a URL change take effect without building a new
		// aggregator.
		updateConfiguration();
		if (! this.enabled) return;
		
		// One attempt without retry, or 1 + maxRetryCount with it; maxRetryCount 1 gives two
		// attempts.
		if ( ! retry ) {
			maxSendAttempts = 1;
		}
		else{
			maxSendAttempts = 1 + maxRetryCount;	
		}
		
		// Stats are reset before sending, so if every attempt fails these counts are not carried
		// into the next report.
		String jsonFormattedData = getTelemetryAndResetStats();
		if (! enabled) {
			log.warn("submitTelemetry(): Telemetry gathering is not enabled, unable to submit.");
			return;
		}
		
		// Stops at the first successful send; only HttpException is caught, so any other exception
		// leaves the loop and the method.
		for (i = 0; i < maxSendAttempts; i++) {
			try {
				this.domain.getTransportCtx().submitTelemetry(this.statsServerUrl, jsonFormattedData, authToken);
				break;
			} catch (HttpException ex) {
				log.error("submitTelemetry(): failed to send Telemetry to {}  {} {}",  this.statsServerUrl, ex.getMessage(), ErrorCodes.ERROR_NETWORK_CONNECT);
			}
			if ( ! retry ) break;
		}
	}
	
	/* 
	 * Get method to retrieve statistics for a corresponding key
	 */
	private TelemetryStats getStats(TelemetryKey key) {
		
		TelemetryStats stats = null;
		if ( key == null ) {
			return null;
		}
		// The usual case of an existing entry takes only the read lock. On a miss the read lock is
		// released, since it cannot be upgraded, and the key is checked again under the write lock
		// because another thread may have inserted it in between. Returns null only for a null
		// key.
		rwl.readLock().lock();
		stats = atomicMapReference.get().get(key);
		if (stats == null) {
			rwl.readLock().unlock();
			rwl.writeLock().lock();
			try {
				stats = atomicMapReference.get().get(key);
				if (stats == null) {
					stats = new TelemetryStats();
					atomicMapReference.get().put(key, stats);
				}
			}
			finally {
				rwl.writeLock().unlock();
			}
		} else {
			rwl.readLock().unlock();
		}
		return stats;
	}
	
	private void clearStats() {
		atomicMapReference.set(new ConcurrentHashMap<TelemetryKey, TelemetryStats>());
	}

    /**
     * Reflects the policy as of the last updateConfiguration call.
     */
    public Boolean isEnabled() {
        return this.enabled;
    }
	
}
