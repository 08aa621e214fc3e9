/*
 * Plays a pulse on an image: alpha and scale move together from startScale to endScale over 300
 * ms, and when that ends, AnimationEndListener runs the same animation from endScale back to
 * startScale. The reverse pass gets no listener, so the sequence plays once there and once back.
 * Only weak references to the image are kept, so a discarded view is skipped rather than held.
 */
package com.solvinia.circle.ui.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class LikeAnimator {
	private float startScale;
	private float endScale;
	private WeakReference<ImageView> imageRef;
	private AnimationEndListener listener;

	public LikeAnimator(float startScale, float endScale, ImageView image) {
		this.startScale = startScale;
		this.endScale = endScale;
		this.imageRef = new WeakReference<ImageView>(image);
		// The arguments are passed end first, matching the listener's order of endAlpha, then
		// startAlpha.
		this.listener = new AnimationEndListener(image, this.endScale, this.startScale);
	}

	public void playAnimation() {
		ImageView image = this.imageRef.get();
		if (image != null) {
			animateView(image, startScale, endScale, listener);
		}
	}

	@SuppressLint("NewApi")
	private static void animateView(final View view, float startValue, float endValue, Animator.AnimatorListener listener) {
		// The view's alpha and scale are set from the animated value in the update listener below.
		// Example: 0.5 to 1.0 fades and grows the image to full, then the reverse pass returns it
		// to 0.5.
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "like_effect", startValue, endValue).setDuration(300);
		anim.start();
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@SuppressLint("NewApi")
			@TargetApi(11)
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Below API 11 the view is left unchanged while the animator still runs.
				if (Build.VERSION.SDK_INT >= 11) {
					float cVal = ((Float) animation.getAnimatedValue()).floatValue();
					view.setAlpha(cVal);
					view.setScaleX(cVal);
					view.setScaleY(cVal);
				}
			}
		});
		if (listener != null){
			anim.addListener(listener);
		}
			
	}

	/** Plays the animation back in reverse once it ends. */
	@SuppressLint("NewApi")
	private static class AnimationEndListener implements Animator.AnimatorListener {
		private WeakReference<ImageView> imageRef;
		private float endAlpha;
		private float startAlpha;

		public AnimationEndListener(ImageView view, float endAlpha, float startAlpha) {
			this.imageRef = new WeakReference<ImageView>(view);
			this.endAlpha = endAlpha;
			this.startAlpha = startAlpha;
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			ImageView image = this.imageRef.get();
			// No listener is passed for the reverse pass, which keeps the pulse from repeating
			// forever.
			if (image != null)
				animateView(image, endAlpha, startAlpha, null);
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}
	}
}
