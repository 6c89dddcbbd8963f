/*
 * Per-key counters of protect and access events, with the creation time and the time of the latest
 * increment; the atomics let many threads increment one instance without locking.
 */
package com.renralia.securedata.enterprise.internal.telemetry;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class TelemetryStats {
	
	private AtomicInteger protectCount;
	private AtomicInteger accessCounts;
	/**
	 * Fixed at construction; the aggregator uses it as a candidate for the start of the report
	 * range.
	 */
	private long statStartTime =  System.currentTimeMillis();
	private AtomicLong lastStatTime;
	
	public TelemetryStats() {
		protectCount = new AtomicInteger(0);
		accessCounts = new AtomicInteger(0);
		// Starts at the creation time, so an instance with no increments still has a range end no
		// earlier than its start.
		lastStatTime = new AtomicLong(System.currentTimeMillis());
	}
	
	public void incrementProtectCount() {
		protectCount.incrementAndGet();
		lastStatTime.set(System.currentTimeMillis());
	}

	public void incrementAccessCount() {
		accessCounts.incrementAndGet();
		lastStatTime.set(System.currentTimeMillis());
	}

	public int getProtectCount() {
		return protectCount.get();
	}
	
	public int getAccessCount() {
		return accessCounts.get();
	}

	public long getStartStatTime() {
		return statStartTime;
	}

	public long getLastStatTime() {
		return lastStatTime.get();
	}

}
