/*
 * A Gallery that moves exactly one item per fling and, when it lands on the first item, jumps to a
 * position set by the caller.
 */
package com.solvinia.market.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class InfiniteGallery extends Gallery {

	private int initialPosition;
	
	public InfiniteGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InfiniteGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	// 重写onFling方法
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// 向右滑动时发送左方向键，否则发送右方向键，每次只移动一项
		int keyCode = isRightward(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT
				: KeyEvent.KEYCODE_DPAD_RIGHT;
		// The fling becomes one arrow-key press, so its speed is ignored; a swipe to the right
		// sends left and moves to the previous item.
		this.onKeyDown(keyCode, null);
		// 回到第一项时跳到设定的位置
		if (getSelectedItemPosition() == 0 && initialPosition > 1) {
			try {
			    setSelection(initialPosition);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return true;

	}

	// 判断方向
	private boolean isRightward(MotionEvent me1, MotionEvent me2) {
		return me2.getX() > me1.getX();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	public int getInitialPosition() {
		return initialPosition;
	}

	public void setInitialPosition(int initialPosition) {
		this.initialPosition = initialPosition;
	}

}
