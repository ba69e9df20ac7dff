/*
 * Callback pair that reports progress as current out of max, then completion.
 */
package com.quarinor.mobilecbb.sport.listener;

public interface OnProgressBarListener {

    void onProgressChange(int current, int max);

    void onComplete();

}
