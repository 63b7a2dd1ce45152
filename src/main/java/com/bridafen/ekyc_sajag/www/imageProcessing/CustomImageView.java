/*
 * Lets the shown picture be zoomed with two fingers and dragged with one by building up its own
 * Matrix. The constructor only calls super, so nothing responds to touch until sharedConstructing
 * installs the scale detector and touch listener. On the first touch the view switches to MATRIX
 * scale type, starting from the matrix it was fitted with. Each event then goes to the scale
 * detector before the one-finger drag handling. scale holds the total zoom relative to that fitted
 * size, and both listeners change the same matrix.
 */
package com.bridafen.ekyc_sajag.www.imageProcessing;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView that, once sharedConstructing has run, zooms with two fingers (1 to 5 times the
 * size it is shown at) and moves with one.
 */
public class CustomImageView extends ImageView {

    private Matrix matrix = new Matrix();
    private PointF last = new PointF();
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void sharedConstructing(Context context) {
        setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so that scale stays within 1 to 5: with scale at 4 and a gesture
                // factor of 2, the factor becomes min(2, 5/4) = 1.25 and scale ends at 5; with
                // scale at 1, any shrink becomes 1/1 = 1, so there is no change.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), 5f / scale));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // the first touch starts from the fitted picture
                if (getScaleType() != ScaleType.MATRIX) {
                    // Copies the matrix the fitted scale type produced, so the first gesture
                    // continues from the picture as shown instead of jumping to its unscaled size.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                    setImageMatrix(matrix);
                }
                scaleDetector.onTouchEvent(event);
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    last.set(event.getX(), event.getY());
                } else if (action == MotionEvent.ACTION_POINTER_UP) {
                    // When one of two fingers lifts, the finger that stays becomes the drag anchor
                    // (pointer 0 up keeps index 1, otherwise index 0), so the next one-finger move
                    // does not jump.
                    int stays = event.getActionIndex() == 0 ? 1 : 0;
                    last.set(event.getX(stays), event.getY(stays));
                } else if (action == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    // Moves by the distance since the last event; this runs only with one finger
                    // and no scale in progress.
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                    last.set(event.getX(), event.getY());
                }
                // Consuming every event keeps the move and up events of each gesture coming to
                // this listener.
                return true;
            }
        });
    }
}
