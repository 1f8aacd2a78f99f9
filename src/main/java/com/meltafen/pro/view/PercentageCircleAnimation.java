/*
 * Animates a PercentageCircle by moving one angle linearly from startFrom to newAngle over the run
 * of the animation and pushing it into the circle on each frame. In reverse mode the start angle,
 * center start angle and sweep are all derived from that angle; otherwise the start angle stays
 * fixed and only the sweep changes.
 */
package com.meltafen.pro.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class PercentageCircleAnimation extends Animation {

	private PercentageCircle circle;
	private float startFrom;
	private float newAngle;
	private boolean reverse;
	private float fixedStartAngle;
	
	/**
	 * The sweep is interpolated from startFrom. fixedStartAngle is the start angle used when the
	 * animation is not reversed.
	 */
	public PercentageCircleAnimation(PercentageCircle circle, int startFrom, int fixedStartAngle, int newAngle, boolean reverse) {
		
		this.startFrom = startFrom;
		this.fixedStartAngle = fixedStartAngle;
		this.newAngle = newAngle;
		this.circle = circle;
		this.reverse = reverse;
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {

		// For example, startFrom 0 and newAngle 270 give 135 halfway through, at interpolatedTime
		// 0.5.
		float angle = startFrom + ((newAngle - startFrom) * interpolatedTime);
		
		if(reverse) {
			// With angle 135, the start angle is 135, the center start angle is 180 - 135 = 45,
			// and the sweep is 360 - 225 = 135.
			this.circle.setStartAngle(angle);	
			this.circle.setStartAngleCenter(180 - angle);
			this.circle.setAngle(360 - (90 + angle));
		}
		else {
			this.circle.setStartAngle(fixedStartAngle);

			this.circle.setAngle(angle);
		}
		// Asks for a new layout after each frame so the circle picks up the angles it was just
		// given.
		this.circle.requestLayout();
	}	
}
