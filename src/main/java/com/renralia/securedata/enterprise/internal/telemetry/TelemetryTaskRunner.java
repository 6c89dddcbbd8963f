/*
 * Runnable run on each monitor tick: it submits the aggregator's stats once without retry, using
 * "INTERVAL" as the auth token. It then re-reads the policy interval and asks the monitor to
 * reschedule when that differs from the last one seen. The interval field starts from the policy
 * at construction, or TelemetryMonitor's default if the lookup fails.
 */
package com.renralia.securedata.enterprise.internal.telemetry;

import com.renralia.securedata.enterprise.LibraryContext;
import com.renralia.securedata.enterprise.VeException;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelemetryTaskRunner implements Runnable {

	private static final Logger log =
			LoggerFactory.getLogger(TelemetryTaskRunner.class.getName());
	
	private LibraryContext libCtx = null;
	private TelemetryMonitor monitor = null;
	private long interval = 0;
	
	public TelemetryTaskRunner (LibraryContext libraryContext, TelemetryMonitor monitor) throws VeException {
		this.libCtx = libraryContext;
		this.monitor = monitor;
		if (libraryContext == null || monitor == null)  {
			log.error("TelemetryTaskRunner(): Invalid NULL arguments");
			throw new VeException("Parameter value cannot be null: : Invalid NULL arguments.");
		}
		try {
		    interval = libCtx.getDomain().getPolicy().getTelemetryInterval() * TelemetryMonitor.SECONDS_PER_MINUTE;
		} catch (VeInternalException ex) {
		    interval = TelemetryMonitor.DEFAULT_INTERVAL_SECONDS;
		}
	}
	
	/*
	 * performs time interval based TelemetryAggregator.submitTelemetry operation with no retry
	 */
	public void run() {
		log.debug("IntervalTask::run()");
		
		try {
		    long policyInterval = 0L;    
		    // Submission comes first, so an interval change is noticed only after the current
		    // report is sent. A VeInternalException from the submission skips the interval check
		    // for this tick.
		    libCtx.getDomain().getTelemetryAggregator().submitTelemetry("INTERVAL", false);
		    try {
		        policyInterval = libCtx.getDomain().getPolicy().getTelemetryInterval() * TelemetryMonitor.SECONDS_PER_MINUTE;
            } catch (VeInternalException ex) {
                policyInterval = TelemetryMonitor.DEFAULT_INTERVAL_SECONDS;
            }
		    // If policy interval value does not match previous interval
		    if (policyInterval != interval) {
		        monitor.changeTimerInterval(policyInterval);
		        interval = policyInterval;
		    }
		} catch (VeInternalException ex) {
			// Only VeInternalException is caught; under scheduleAtFixedRate, an unchecked
			// exception escaping run cancels all later runs.
			log.error("Failed to submitTelemetry: {}", ex.getMessage());
		}
	}
	
	
}
