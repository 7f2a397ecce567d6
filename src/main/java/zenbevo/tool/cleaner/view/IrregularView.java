/*
 * Lets touches pass through the parts of this view whose rendered pixel is fully transparent. A
 * snapshot of the view is taken on the first touch, the pixel under the finger is read from it,
 * and a zero colour makes onTouchEvent return false.
 */
package zenbevo.tool.cleaner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class IrregularView extends View {

    public IrregularView(Context context) {
        super(context);
    }

    public IrregularView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IrregularView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on a transparent pixel declines the event, so the views beneath can
        // receive it.
        return !isPointTransparent(event) && super.onTouchEvent(event);
    }

    private Bitmap bitmap;

    private boolean isPointTransparent(MotionEvent event) {
        int color = getPointColor((int) event.getX(), (int) event.getY());
        return color == 0;
    }

    /**
     * 获取当前点像素值
     *
     * @param pointX
     * @param pointY
     * @return
     */
    private int getPointColor(int pointX, int pointY) {
        if (bitmap == null) {
            // The snapshot is taken once and cached, so later changes to how the view looks are
            // not reflected.
            bitmap = getBitmap();
        }
        int color = 0;
        try {
            color = bitmap.getPixel(pointX, pointY);
        } catch (Exception e) {
            // A point outside the bitmap makes getPixel throw; it is then treated as opaque white
            // and handled normally.
            color = 0xffffffff;
        }
        return color;
    }

    /**
     * get the view's bitmap
     */
    private Bitmap getBitmap() {
        //enable the drawingCache
        setDrawingCacheEnabled(true);
        //get the view's bitmap
        Bitmap obmp = Bitmap.createBitmap(getDrawingCache());
        //close the drawingCache
        setDrawingCacheEnabled(false);
        // The cache is copied before it is disabled, since disabling it releases the cached
        // bitmap.
        return obmp;
    }
}
