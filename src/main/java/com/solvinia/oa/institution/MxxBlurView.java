package com.solvinia.oa.institution;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a blurred copy of what the window draws behind it. refresh() takes a new copy, e.g. once
 * the content behind has loaded or changed.
 */
public class MxxBlurView extends View {

    /** The copy is taken at 1/SCALE of the view's size, which also widens the blur. */
    private static final int SCALE = 8;
    private static final int RADIUS = 3;

    private Bitmap blurred;
    private boolean capturing;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();

    public MxxBlurView(Context context) {
        super(context);
    }

    public MxxBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MxxBlurView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Copies what lies behind this view from the window's root view, blurs it and redraws. */
    public void refresh() {
        int w = getWidth() / SCALE;
        int h = getHeight() / SCALE;
        if (w <= 0 || h <= 0) {
            return;
        }
        View root = getRootView();
        int[] mine = new int[2];
        int[] rootPos = new int[2];
        getLocationInWindow(mine);
        root.getLocationInWindow(rootPos);

        Bitmap copy = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(copy);
        canvas.scale(1f / SCALE, 1f / SCALE);
        canvas.translate(rootPos[0] - mine[0], rootPos[1] - mine[1]);
        capturing = true;
        try {
            root.draw(canvas);
        } finally {
            capturing = false;
        }
        int[] pixels = new int[w * h];
        copy.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h, RADIUS);
        copy.setPixels(pixels, 0, w, 0, 0, w, h);
        blurred = copy;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (capturing || blurred == null) {
            return;
        }
        dst.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(blurred, null, dst, paint);
    }

    /** Two passes of a horizontal then vertical box blur over ARGB pixels. */
    private static void boxBlur(int[] px, int w, int h, int r) {
        int[] tmp = new int[px.length];
        for (int pass = 0; pass < 2; pass++) {
            blurLine(px, tmp, w, h, r, 1, w);
            blurLine(tmp, px, h, w, r, w, 1);
        }
    }

    /**
     * Blurs every line of src into dst: a line has len pixels spaced step apart, and the lines
     * start lineStep apart.
     */
    private static void blurLine(int[] src, int[] dst, int len, int lines, int r, int step,
            int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = src[base + k * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                dst[base + i * step] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
