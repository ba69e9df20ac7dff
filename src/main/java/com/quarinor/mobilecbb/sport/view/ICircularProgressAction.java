/*
 * Declares scan start and stop, plus a timed progress sweep with animator listener.
 */
package com.quarinor.mobilecbb.sport.view;

import android.animation.Animator;

public interface ICircularProgressAction {
	void startScanning();

	void stopScanning();

	void sweepProgress(float progress, long duration,
			Animator.AnimatorListener animatorListener);
}
