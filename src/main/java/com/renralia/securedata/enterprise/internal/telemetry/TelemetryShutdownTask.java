/*
 * Thread that deletes the given LibraryContext when run, logging before and after; construction
 * rejects a null context.
 */
package com.renralia.securedata.enterprise.internal.telemetry;

import com.renralia.securedata.enterprise.LibraryContext;
import com.renralia.securedata.enterprise.VeException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelemetryShutdownTask extends Thread {
	private static final Logger log =
			LoggerFactory.getLogger(TelemetryShutdownTask.class.getName());
 
	private LibraryContext libCtx = null;
	
	public TelemetryShutdownTask (LibraryContext libraryContext) throws VeException {
		if (libraryContext == null)  {
			throw new VeException("Failed to create ShutdownTask");
		}
		libCtx = libraryContext;
	}
	
	public void run() {
		log.debug("Shutdown task running...");
		
		// If delete throws, the thread ends without logging completion.
		libCtx.delete();
		
		log.debug("Shutdown task complete");
	}

}
