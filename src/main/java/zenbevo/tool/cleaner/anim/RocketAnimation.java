/*
 * Flies a rocket image straight up from a target view's height to the top, while a cloud image
 * rises from below a container's bottom edge. startAnim places both views and starts a
 * ValueAnimator that interpolates AnimationValue snapshots through CustomEvaluator on an
 * accelerating curve. Each frame, onAnimationUpdate moves the rocket and works out the cloud
 * position from how far the rocket has climbed. Both images are hidden when the animator ends,
 * including after stopAnim cancels it.
 */
package zenbevo.tool.cleaner.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import zenbevo.tool.cleaner.util.Util;

public class RocketAnimation extends BaseAnimation implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Hides BaseAnimation.ANIM_DURATION, so this class runs for 1000 ms, not 600.
     */
    public static final int ANIM_DURATION = 1000;

    private Context mContext;
    private ViewGroup mContainer;
    private ImageView mRocketView;
    private ImageView mCloudView;
    private View mTargetView;
    private DisplayMetrics mDisplayMetrics;
    private ValueAnimator mAnimator;
    /**
     * Set in startAnim and read each frame to measure the climb, so onAnimationUpdate depends on
     * startAnim having run first.
     */
    private Point mStartPoint;

    public RocketAnimation(Context context, ViewGroup rootView, View target,
            ImageView rocket, ImageView cloud) {
        this.mContext = context;
        this.mContainer = rootView;
        this.mTargetView = target;
        this.mRocketView = rocket;
        this.mCloudView = cloud;

        // Screen metrics are read once at construction; startAnim uses their width for horizontal
        // centring.
        this.mDisplayMetrics = Util.getScreenSize(mContext);
    }

    public void startAnim() {
        // Centres the rocket on the screen: a 1080 px screen and a 200 px rocket give x = 440.
        // This reads view sizes, so both views must already be laid out.
        int x = (mDisplayMetrics.widthPixels - mRocketView.getWidth()) / 2;
        int y = (int) mTargetView.getY();
        mStartPoint = new Point(x, y);

        AnimationValue start = new AnimationValue(x, y, 1f, 0f, 1f);
        // Only y changes between start and end; alpha and scale stay 1 and rotation stays 0, so
        // the rocket climbs to y = 0 without fading or resizing.
        AnimationValue end = new AnimationValue(x, 0, 1f, 0f, 1f);

        mRocketView.setX(start.point.x);
        mRocketView.setY(start.point.y);
        mRocketView.setAlpha(start.alpha);
        mRocketView.setScaleX(start.scale);
        mRocketView.setScaleY(start.scale);

        // The cloud starts just below the container's bottom edge, out of view, until
        // onAnimationUpdate raises it.
        mCloudView.setY(mContainer.getY() + mContainer.getHeight());

        mRocketView.setVisibility(View.VISIBLE);
        mCloudView.setVisibility(View.VISIBLE);

        mAnimator = ValueAnimator.ofObject(new CustomEvaluator(), start, end);
        mAnimator.addUpdateListener(this);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.setInterpolator(new AccelerateInterpolator());
        // Cancelling through stopAnim also reaches onAnimationEnd, so both images are hidden in
        // either case.
        mAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mRocketView.setVisibility(View.INVISIBLE);
                mCloudView.setVisibility(View.INVISIBLE);
            }

        });
        mAnimator.start();
    }

    /**
     * Does nothing until startAnim has created the animator.
     */
    public void stopAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        AnimationValue value = (AnimationValue) animation.getAnimatedValue();
        mRocketView.setX(value.point.x);
        mRocketView.setY(value.point.y);
        mRocketView.setAlpha(value.alpha);
        mRocketView.setScaleX(value.scale);
        mRocketView.setScaleY(value.scale);
        mRocketView.invalidate();

        int containerBottom = (int) (mContainer.getY() + mContainer.getHeight());
        int cloudBottom = containerBottom - mCloudView.getHeight();
        int rocketMaxY = containerBottom - mStartPoint.y;
        // delta is the rocket height minus the distance from the start to the container bottom;
        // the cloud only moves once the climb exceeds it.
        int delta = mRocketView.getHeight() - rocketMaxY;
        // Raise the cloud behind the rocket at two thirds of its travel, stopping once fully shown at the bottom
        if (Math.abs(value.point.y - mStartPoint.y) > delta) {
            // Example: container bottom 1000, start y 800, rocket 150 tall gives delta = -50, so
            // the test passes from the first frame. At y 500 the climb is -300, giving 1000 - 50 -
            // 200 = 750; with a 200 px cloud, cloudBottom is 800, so the clamp holds the cloud at
            // 800. Integer division truncates toward zero, so a climb of -100 adds -66.
            int cloudY = containerBottom + delta + (value.point.y - mStartPoint.y) / 3 * 2;
            mCloudView.setY(cloudY < cloudBottom ? cloudBottom : cloudY);
        }
    }

    public class CustomEvaluator implements TypeEvaluator<AnimationValue> {
        @Override
        public AnimationValue evaluate(float fraction, AnimationValue startValue,
                AnimationValue endValue) {
            // Each field moves linearly with fraction, and x and y are truncated to whole pixels:
            // fraction 0.5 between y 800 and 0 gives 400. The fraction arrives already bent by the
            // accelerate interpolator.
            int x = (int) (startValue.point.x + (endValue.point.x - startValue.point.x) * fraction);
            int y = (int) (startValue.point.y + (endValue.point.y - startValue.point.y) * fraction);

            float alpha = startValue.alpha + (endValue.alpha - startValue.alpha) * fraction;
            float rotation = startValue.rotation + (endValue.rotation - startValue.rotation)
                    * fraction;
            float scale = startValue.scale + (endValue.scale - startValue.scale) * fraction;

            return new AnimationValue(x, y, alpha, rotation, scale);
        }
    }

}
