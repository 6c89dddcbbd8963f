/*
 * Runs TelemetryTaskRunner on a single-thread scheduled executor so the domain's aggregator
 * submits its stats at a fixed period. startTelemetryTimer takes the period from the policy
 * interval, treated as minutes and converted to seconds, and schedules only when the aggregator is
 * enabled. changeTimerInterval replaces the executor with a fresh one at a new period, and
 * stopTelemetryTimer shuts it down.
 */
package com.renralia.securedata.enterprise.internal.telemetry;

import com.renralia.securedata.enterprise.ErrorCodes;
import com.renralia.securedata.enterprise.LibraryContext;
import com.renralia.securedata.enterprise.VeException;
import com.renralia.securedata.enterprise.internal.util.VeInternalException;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelemetryMonitor {

	private static final Logger log =
			LoggerFactory.getLogger(TelemetryMonitor.class.getName());
	 
    public static final long SECONDS_PER_MINUTE = 60L;
    /**
     * 600 seconds.
     */
    public static final long DEFAULT_INTERVAL_SECONDS = 10*SECONDS_PER_MINUTE;
    
    private LibraryContext libCtx = null;
	private TelemetryAggregator dcapData;
	private volatile Boolean enabled = false;
	private TelemetryTaskRunner telemetryTask = null;
	private ScheduledExecutorService executor = null;
	
	public TelemetryMonitor (LibraryContext libCtx) throws VeException {
	    
		if (libCtx == null) {
			throw new VeException("Parameter value cannot be null: ", ErrorCodes.ERROR_NULL_ARG);
		}
		this.libCtx = libCtx;
		this.dcapData = libCtx.getDomain().getTelemetryAggregator();
		telemetryTask = new TelemetryTaskRunner(libCtx, this);
		executor = Executors.newSingleThreadScheduledExecutor();
	}
	
	
	public void startTelemetryTimer () {
	    long interval =0L;
	    try {
	        // The policy value is treated as minutes; 5 gives 300 seconds. The same value is the
	        // initial delay and the period, so the first report comes one full interval after
	        // start.
	        interval = libCtx.getDomain().getPolicy().getTelemetryInterval() * SECONDS_PER_MINUTE;
        } catch (VeInternalException ex) {
            log.warn("Set Telemetry monitor to default interval of 10 minutes");
            interval = DEFAULT_INTERVAL_SECONDS;
        }
	    // When the aggregator is disabled nothing is scheduled, and the executor stays idle until
	    // stopTelemetryTimer.
	    if (libCtx.getDomain().getTelemetryAggregator().isEnabled()) {
	        executor.scheduleAtFixedRate(telemetryTask, interval, interval, TimeUnit.SECONDS);
	        log.debug("Started Telemetry monitor, interval: {}", interval);
	    }
	}

	public synchronized void stopTelemetryTimer() {
		if (executor != null) {
		    log.debug("Stopped Telemetry monitor timer");
			// shutdown stops further runs but lets a submission already in progress finish.
			executor.shutdown();
		}
	}
	
	public synchronized void changeTimerInterval(long newInterval) {
	    // Once stopped, the timer is not started again here.
	    if (executor != null && !executor.isShutdown()) {
	        log.debug("Changed Telemetry monitor interval");
	        // This is called from inside the running task, and shutdown does not interrupt that
	        // task, so the current run completes on the old executor.
	        executor.shutdown();
	        // a shut down executor rejects new tasks, so reschedule on a fresh one
	        executor = Executors.newSingleThreadScheduledExecutor();
	        executor.scheduleAtFixedRate(telemetryTask, newInterval, newInterval, TimeUnit.SECONDS);
	    }
	}
}
