/*
 * Shared base for the animations: a default duration and a value type bundling position, alpha,
 * rotation and scale.
 */
package zenbevo.tool.cleaner.anim;

import android.graphics.Point;

public class BaseAnimation {
    public static final int ANIM_DURATION = 600;

    /**
     * Non-static inner class, so each instance needs an enclosing animation object.
     */
    class AnimationValue {
        Point point;
        float alpha;
        float rotation;
        float scale;

        public AnimationValue(int x, int y, float alpha, float rotation,
                float scale) {
            this.point = new Point(x, y);
            this.alpha = alpha;
            this.rotation = rotation;
            this.scale = scale;
        }
    }

}
