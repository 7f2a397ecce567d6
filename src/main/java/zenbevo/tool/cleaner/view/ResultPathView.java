/*
 * Draws two white diagonal lines, scaled to the view size, and moves an icon along the first one.
 * On the first draw onDraw builds both paths and starts a five-second animator. That animator
 * measures the first path and feeds positions back through invalidate. Each later draw places the
 * icon centred on the current point.
 */
package zenbevo.tool.cleaner.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import gp.zenbevo.tool.cleaner.R;

import zenbevo.tool.cleaner.util.Util;

public class ResultPathView extends View {

    private int mCurrentDistance;
    private Paint mPaint;
    private Path mPath1;
    private Path mPath2;
    private PathMeasure pathMeasure;
    private PathMeasure pathMeasure2;
    private int mLength;
    private Bitmap clean1;
    private Bitmap clean2;

    /**
     * This holds the icon's current x and y on the first path, filled by getPosTan on each
     * animator update.
     */
    private float currentPosition[] = new float[2];
    private ValueAnimator valueAnimator;

    private int viewWidth, viewHeight;


    public ResultPathView(Context context) {
        super(context);
        init();
    }

    public ResultPathView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResultPathView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);

        mPath1 = new Path();
        mPath2 = new Path();

        clean1 = BitmapFactory.decodeResource(getResources(), R.mipmap.clean_1);
        clean2 = BitmapFactory.decodeResource(getResources(), R.mipmap.clean_2);

        pathMeasure = new PathMeasure();
        // The paths are still empty here; startAnimator measures the first one once it is drawn.
        pathMeasure.setPath(mPath1, true);


        pathMeasure2 = new PathMeasure();
        pathMeasure2.setPath(mPath2, true);

        // The length is 0 here because the path has no segments yet.
        mLength = (int) pathMeasure.getLength();


    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Size is read during drawing, so the paths follow the size at each draw.
        viewHeight = getHeight();
        viewWidth = getWidth();


        mPaint.setStrokeWidth(Util.dip2px(getContext(), 2f));
        // Integer division is used for the coordinates: a 600 by 600 view gives a first line from
        // (0, 240) to (300, 100) and a second from (0, 360) to (360, 85).
        mPath1.moveTo(0, viewHeight / 5 * 2);
        mPath1.lineTo(viewWidth / 2, viewHeight / 6);

        mPath2.moveTo(0, viewHeight / 5 * 3);
        mPath2.lineTo(viewWidth / 5 * 3, viewHeight / 7);

        Log.d("TAG-View", viewHeight + "  " + viewWidth);
        canvas.drawPath(mPath1, mPaint);

        // The second line is drawn thinner, at 1dp against the first line's 2dp.
        mPaint.setStrokeWidth(Util.dip2px(getContext(), 1f));
        canvas.drawPath(mPath2, mPaint);

        // While the position is 0 the first draw starts the animator; only a non-zero position
        // draws the icon centred on the path point.
        if (mCurrentDistance == 0) {
            startAnimator();
        } else {
            canvas.drawBitmap(clean1, currentPosition[0] - clean1.getWidth() / 2, currentPosition[1] - clean1.getHeight() / 2, mPaint);

        }

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void startAnimator() {
        // Walks the distance along the first path over five seconds, redrawing on each step. The
        // path is measured here, after onDraw has built it, and only one animator is started.
        if (valueAnimator != null) {
            return;
        }
        // With forceClosed true the measured length includes the return to the start. The 600 by
        // 600 line, about 331px long, measures about 662, so the icon travels out to the far end
        // and back.
        pathMeasure.setPath(mPath1, true);
        mLength = (int) pathMeasure.getLength();
        // The integer animator gives whole-pixel steps, and the final value leaves the icon back
        // at the path's start.
        valueAnimator = ValueAnimator.ofInt(0, mLength);
        valueAnimator.setDuration(5000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentDistance = (int) animation.getAnimatedValue();

                pathMeasure.getPosTan(mCurrentDistance, currentPosition, null);

                // Each step redraws, and onDraw then places the icon at the new point.
                invalidate();
            }
        });

        valueAnimator.start();

    }

}
