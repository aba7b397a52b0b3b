package com.pelrelio.monitor;

import java.util.Observable;

/**
 * Base for observable monitors that can be started and stopped.
 */
public class ObservableMonitor extends Observable {

	/**
	 * Package-private so that only monitors in this package can be built or started and stopped.
	 */
	ObservableMonitor() {
	}

	/**
	 * Does nothing here; subclasses hook their setup and teardown into start and stop.
	 */
	void start() {
	}

	void stop() {
	}
}
