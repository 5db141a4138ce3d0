package org.elsavia;

/**
 * Callback handing back an array of StatsReport once reports are ready.
 */
public interface StatsObserver {
    /** Called when the reports are ready.*/
    public void onComplete(StatsReport[] reports);
}
