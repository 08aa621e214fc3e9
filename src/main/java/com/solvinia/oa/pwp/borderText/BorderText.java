/*
 * A TextView that draws its text as usual and then paints a vertical line down its right edge and
 * a horizontal line along its bottom edge in the title_bg color.
 */
package com.solvinia.oa.pwp.borderText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.huhoochat.R;

/**
 * 扩展 TextView 以实现文本编辑框右下角的竖线和横线
 */
public class BorderText extends TextView {
    private Context context;

    public BorderText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.title_bg));
        // Width minus 1 and height minus 1 are the last pixel column and row inside the view, so
        // both lines fall within its bounds.
        canvas.drawLine(getWidth() - 1, (float) 0, getWidth() - 1, getHeight() - 1, paint);
        canvas.drawLine((float) 0, getHeight() - 1, getWidth() - 1, getHeight() - 1, paint);
    }

}
