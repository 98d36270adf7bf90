/*
 * Stand-in for the NOS upload SDK: the upload configuration. It only holds the one switch the
 * app sets.
 */
package com.netease.cloud.nos.android.core;

/**
 * Upload settings handed to {@link WanAccelerator#setConf(AcceleratorConf)}.
 */
public class AcceleratorConf {

    boolean monitorThread;

    /**
     * Creates a configuration with the monitor thread off.
     */
    public AcceleratorConf() {
    }

    /**
     * Turns the upload monitor thread on or off. The stand-in keeps the value but runs no monitor.
     */
    public void setMonitorThread(boolean monitorThread) {
        this.monitorThread = monitorThread;
    }
}
