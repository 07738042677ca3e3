/*
 * Small working replacement of the FancyCoverFlow library (no registry serves it), written from
 * the app's callers: a Gallery whose items away from the centre are drawn smaller and fainter.
 * Items within the action distance of the centre (half the width when unlimited) change gradually;
 * farther ones get the full unselected look. Saturation and rotation are taken but not drawn (the
 * app sets no rotation).
 */
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {
    private float unselectedAlpha = 1f, unselectedScale = 1f, scaleDownGravity = 0.5f;
    private int actionDistance = Integer.MAX_VALUE;

    public FancyCoverFlow(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    @Override
    public void setUnselectedAlpha(float unselectedAlpha) {
        super.setUnselectedAlpha(unselectedAlpha);
        this.unselectedAlpha = unselectedAlpha;
    }

    /** Not drawn. */
    public void setUnselectedSaturation(float unselectedSaturation) {
    }

    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    /** Not drawn. */
    public void setMaxRotation(int maxRotation) {
    }

    /** Where an item shrinks towards: 0 its top, 1 its bottom. */
    public void setScaleDownGravity(float scaleDownGravity) {
        this.scaleDownGravity = scaleDownGravity;
    }

    public void setActionDistance(int actionDistance) {
        this.actionDistance = actionDistance;
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int centre = getWidth() / 2, childCentre = child.getLeft() + child.getWidth() / 2;
        int distance = actionDistance == Integer.MAX_VALUE ? Math.max(centre, 1) : Math.max(actionDistance, 1);
        float weight = Math.min(1f, Math.abs(childCentre - centre) / (float) distance);
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        t.setAlpha(1f - weight * (1f - unselectedAlpha));
        float scale = 1f - weight * (1f - unselectedScale);
        t.getMatrix().setScale(scale, scale, child.getWidth() / 2f, child.getHeight() * scaleDownGravity);
        return true;
    }
}
