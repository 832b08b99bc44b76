/*
 * Subclasses supply run(); the fixed DDNS id is the key TimerTaskManager files the task under.
 */
package com.dallatia.rxcam.util;

import java.util.TimerTask;

/** A timer task for the relay connection of one DDNS id. */
public abstract class RalayStopTimerTask extends TimerTask {
	private final String ddnsid;

	public RalayStopTimerTask(String ddnsid) {
		this.ddnsid = ddnsid;
	}

	public String getDdnsid() {
		return ddnsid;
	}
}
