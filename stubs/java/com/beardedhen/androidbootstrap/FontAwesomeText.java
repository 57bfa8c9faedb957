// Replacement for the Android-Bootstrap library's FontAwesomeText (not in a registry): a text
// view that shows a word in place of the icon font, and spins it with a real rotate animation.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

public class FontAwesomeText extends TextView {

	public enum AnimationSpeed {
		MEDIUM(1000);

		final long millisPerTurn;

		AnimationSpeed(final long millisPerTurn) {
			this.millisPerTurn = millisPerTurn;
		}
	}

	public FontAwesomeText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/** Turns the view round its centre without end, until stopAnimation. */
	public void startRotate(final Context context, final boolean clockwise, final AnimationSpeed speed) {
		RotateAnimation rotate = new RotateAnimation(clockwise ? 0 : 360, clockwise ? 360 : 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(speed.millisPerTurn);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		startAnimation(rotate);
	}

	public void stopAnimation() {
		clearAnimation();
	}
}
