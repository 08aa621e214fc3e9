/*
 * Draws a 24-hour ruler split into twelve two-hour cells. init fixes the view's size, with a width
 * of twice the display width and a height taken from a dimension resource, and onMeasure reports
 * that size whatever the parent asks for. onDraw first paints the nine-patch background over the
 * top drawHeight pixels. It then draws 11 dividers between the cells and finally writes the labels
 * 0, 2, ... 24 in the strip below.
 */
package com.solvinia.chat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.huhoochat.R;

/*12个小格的24小时时间控件*/
public class Calendar24Widget extends View {
    /**
     * Twice the display width, set once in init; onMeasure reports it regardless of the measure
     * specs.
     */
    private int width;
    private int height;
    /**
     * Height of the background band, height / 2 * 1.39 with integer division first: height 100
     * gives 50 * 1.39 = 69.5, truncated to 69.
     */
    private int drawHeight;
    /**
     * Twelve cells of two hours each give 11 inner dividers and 13 labels.
     */
    private static final int SEGMENTS=12;
    private NinePatchDrawable background;
    private Drawable dividerDrawable;
    private Paint paint;
    private Paint textPaint;

    public Calendar24Widget(Context context) {
        super(context);
        init();
    }

    public Calendar24Widget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Calendar24Widget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        WindowManager wm = (WindowManager)getContext().getSystemService(
                Context.WINDOW_SERVICE);
        // 获取屏幕的宽
        width = wm.getDefaultDisplay().getWidth();

        width = width * 2;
        height = getContext().getResources().getDimensionPixelOffset(R.dimen.dimens_calendar_widget);
        drawHeight = (int) (height / 2 * 1.39);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);// 画笔
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(getContext().getResources().getDimensionPixelOffset(R.dimen.calendar_font_size));
        textPaint.setColor(Color.parseColor("#cfcfcf"));

        // The cast throws ClassCastException if bg_calendar is not a nine-patch. Its bounds are
        // set once from the computed width, not from the laid-out getWidth.
        background = (NinePatchDrawable) getContext().getResources().getDrawable(R.drawable.bg_calendar);
        background.setBounds(0, 0, width, drawHeight);
        paint = new Paint();
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setFilterBitmap(true);

        dividerDrawable = getContext().getResources().getDrawable(R.drawable.img_calendar_divider);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The save and restore pair keeps any canvas state the helpers change from leaking out of
        // onDraw.
        canvas.save();
        background.draw(canvas);
        drawDividers(canvas);
        drawLabels(canvas);

        canvas.restore();
    }

    private void drawDividers(Canvas canvas){
        // Cell width uses integer division, so any remainder pixels are left at the right edge.
        // For example, 2160 / 12 = 180, which puts 2-pixel dividers at 180, 360 ... 1980.
        int length = getWidth() / SEGMENTS;
        for (int i = 1; i < SEGMENTS; i++) {

            dividerDrawable.setBounds(i * length, 0, i * length + 2, drawHeight);
            dividerDrawable.draw(canvas);
        }
    }

    private void drawLabels(Canvas canvas){
        // The baseline sits midway down the strip below the band, for example drawHeight 69 and
        // height 100 give 69 + 15 = 84.
        int bottomY  = drawHeight + (getHeight() - drawHeight) / 2;
        int length = getWidth() / SEGMENTS;
        for(int i=0;i<=SEGMENTS;i++) {//0 2 4 6 8 10 12 14 16 18 20 22 24
            String t = String.valueOf(i*2);

            // The glyph widths are summed to get the label's drawn width, which is needed for
            // alignment.
            float widthArr2[] = new float[t.length()];
            textPaint.getTextWidths(t, widthArr2);
            float totalWidth = 0f;
            for(float width : widthArr2){
                totalWidth+= width;
            }
            // The first label is left-aligned at x 0 and the last is right-aligned at 12 * length,
            // so neither is clipped. Middle labels are centred on their divider, so "12" with a
            // width of 20 at length 180 starts at 1080 - 10 = 1070.
            if(i==0){
                canvas.drawText(t, i * length, bottomY, textPaint);
            }else if(i==SEGMENTS){
                canvas.drawText(t, i * length - totalWidth, bottomY, textPaint);
            }else{
                canvas.drawText(t, i * length - totalWidth/2, bottomY, textPaint);
            }
        }
    }

}
