/*
 * A Runnable that holds a domain and two refresh settings. The constructor rejects a null domain,
 * a percent outside 1 to 99, and an interval below 1, logging an error and throwing VeException
 * for each.
 */
package com.renralia.securedata.enterprise.internal.domain;

import com.renralia.securedata.enterprise.VeException;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DomainThread implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(DomainThread.class.getName());
    private Domain domain;
    private Integer refreshPercentCheck;
    private Integer refreshCheckInterval;

    public DomainThread(Domain domain, Integer refreshPercentCheck, Integer refreshCheckInterval)
            throws VeException {
        if (Objects.isNull(domain)) {
            log.error("Invalid NULL parameter: domain");
            throw new VeException("Parameter value cannot be null: domain");
        }
        // Both Integer arguments are unboxed in these comparisons, so a null value throws
        // NullPointerException rather than VeException.
        if (refreshPercentCheck < 1 || refreshPercentCheck > 99) {
            log.error("Invalid refreshPercentCheck value: {}", refreshPercentCheck);
            throw new VeException("Invalid Parameter value for: refreshPercentCheck");
        }
        if (refreshCheckInterval < 1) {
            log.error("Invalid refreshCheckInterval value: {}", refreshCheckInterval);
            throw new VeException("Invalid Parameter value for: refreshCheckInterval");
        }
        this.domain = domain;
        this.refreshPercentCheck = refreshPercentCheck;
        this.refreshCheckInterval = refreshCheckInterval;

    }

    @Override
    public void run() {

    }

}
