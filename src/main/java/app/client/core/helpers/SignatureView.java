/*
 * Collects every touch stroke into one Path and redraws it whole in onDraw. It tells its Listener
 * once, when the first line segment is added.
 */
package app.client.core.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A pad a signature is drawn on with a finger.
 */
public class SignatureView extends View {
    public interface Listener {
        /** The first stroke has been drawn. */
        void onReady();
    }

    public boolean hasStrokes;
    public Bitmap bitmapCache;
    public final View parentView;
    public final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Listener listener;

    public SignatureView(Context context, LinearLayout parent, Listener listener) {
        super(context);
        this.parentView = parent;
        this.listener = listener;
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // Stroke style draws the path as lines; fill would shade the area it encloses.
        paint.setStrokeWidth(5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each touch-down starts a new subpath, so separate strokes are not joined.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                // A tap counts too: its UP adds a segment, so onReady fires after the first touch.
                if (!hasStrokes) {
                    hasStrokes = true;
                    listener.onReady();
                }
                break;
            default:
                // Unhandled actions return false without redrawing. Returning true for DOWN is
                // what keeps MOVE and UP events coming to this view.
                return false;
        }
        invalidate();
        return true;
    }
}
