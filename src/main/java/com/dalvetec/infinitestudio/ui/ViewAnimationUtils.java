package com.dalvetec.infinitestudio.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Circular reveals as SupportAnimators, done by the platform's
 * android.view.ViewAnimationUtils.
 */
public class ViewAnimationUtils {

	/**
	 * Reveals the view in a circle centred on (centerX, centerY), in the view's coordinates,
	 * growing from startRadius to endRadius. The view must be attached when start() is called.
	 */
	public static SupportAnimator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
		return new NativeAnimator(android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius));
	}

	private static class NativeAnimator extends SupportAnimator {

		private final Animator animator;

		NativeAnimator(Animator animator) {
			this.animator = animator;
		}

		@Override
		public void start() {
			animator.start();
		}

		@Override
		public void setDuration(int duration) {
			animator.setDuration(duration);
		}

		@Override
		public void setInterpolator(Interpolator interpolator) {
			animator.setInterpolator(interpolator);
		}

		@Override
		public Object get() {
			return animator;
		}

		@Override
		public void addListener(final AnimatorListener listener) {
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					listener.onAnimationStart();
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					listener.onAnimationEnd();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					listener.onAnimationCancel();
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					listener.onAnimationRepeat();
				}
			});
		}

		@Override
		public boolean isRunning() {
			return animator.isRunning();
		}

		@Override
		public boolean isNativeAnimator() {
			return true;
		}
	}
}
