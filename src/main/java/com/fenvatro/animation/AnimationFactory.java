package com.fenvatro.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ViewFlipper;

/**
 * Flip animations for a ViewFlipper: the shown child turns away around its vertical centre line
 * to the edge-on position, then the other child turns in from edge-on, like a card turned over.
 */
public class AnimationFactory {

	/** The way the card turns: its left edge towards the right, or its right edge towards the left. */
	public enum FlipDirection {
		LEFT_RIGHT, RIGHT_LEFT
	}

	private static final long DURATION = 250;

	/** Flips the ViewFlipper to its next child (the last one flips back to the first). */
	public static void flipTransition(ViewFlipper viewFlipper, FlipDirection direction) {
		float sign = direction == FlipDirection.LEFT_RIGHT ? 1f : -1f;
		viewFlipper.setOutAnimation(new Flip(0f, 90f * sign, 0));
		viewFlipper.setInAnimation(new Flip(-90f * sign, 0f, DURATION));
		viewFlipper.showNext();
	}

	/** Turns a view around its vertical centre line from one angle to another. */
	private static class Flip extends Animation {
		private final float from, to;
		private final Camera camera = new Camera();
		private float centerX, centerY;

		Flip(float from, float to, long delay) {
			this.from = from;
			this.to = to;
			setDuration(DURATION);
			setStartOffset(delay);
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			centerX = width / 2f;
			centerY = height / 2f;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			Matrix matrix = t.getMatrix();
			camera.save();
			camera.rotateY(from + (to - from) * interpolatedTime);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
