package com.solvinia.chat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar at the side of contact lists: "*" (top of the list), A to Z and "#", spread evenly
 * over the height. Touching or sliding over a letter reports it to the listener, once per change
 * of letter; the bar is shaded while touched.
 */
public class AlphaBetIndexerBar extends View {

	private static final String[] LETTERS = { "*", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public interface IndexerLetterListener {
		void onLetterSelected(String letter);
	}

	private IndexerLetterListener letterListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int touchedIndex = -1;

	public AlphaBetIndexerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setLetterListener(IndexerLetterListener letterListener) {
		this.letterListener = letterListener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (touchedIndex != -1) {
			canvas.drawColor(0x33000000);
		}
		float cellHeight = (float) getHeight() / LETTERS.length;
		paint.setTextSize(Math.min(cellHeight * 0.8f, getWidth() * 0.8f));
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			// Baseline placed so the glyph sits centred in its cell.
			float y = cellHeight * i + (cellHeight - paint.ascent() - paint.descent()) / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != touchedIndex) {
				touchedIndex = index;
				if (letterListener != null) {
					letterListener.onLetterSelected(LETTERS[index]);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchedIndex = -1;
			invalidate();
			return true;
		default:
			return true;
		}
	}
}
