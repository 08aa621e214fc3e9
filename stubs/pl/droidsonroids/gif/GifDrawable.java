package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the android-gif-drawable library (Maven Central serves it only as an AAR with a
 * native decoder): a Drawable that plays an animated GIF resource, decoded and timed with
 * android.graphics.Movie, looping and scaled to its bounds.
 */
public class GifDrawable extends Drawable {

    private final Movie movie;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Time of the first draw; the frame shown is chosen from the time since then.
     */
    private long startTime;

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        InputStream in = res.openRawResource(id);
        try {
            movie = Movie.decodeStream(in);
        } finally {
            in.close();
        }
        if (movie == null) {
            throw new IOException("resource " + id + " is not a GIF");
        }
    }

    @Override
    public void draw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = now;
        }
        int duration = movie.duration();
        movie.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);
        Rect bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        if (movie.width() > 0 && movie.height() > 0) {
            canvas.scale((float) bounds.width() / movie.width(), (float) bounds.height() / movie.height());
        }
        movie.draw(canvas, 0, 0, paint);
        canvas.restore();
        if (duration > 0) {
            // asks for the next frame
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        paint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
