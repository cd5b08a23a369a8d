/*
 * Animation that turns a view once around its vertical axis over the run. It builds each frame's
 * 3D matrix with a Camera and shifts the pivot to the given center.
 */
package com.meltetec.rush2.ui.activity;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Spins a view a full turn around the vertical axis through (centerX, centerY).
 */
public class RotateY3DAdmin extends Animation {
    private final float centerX;
    private final float centerY;
    private final Camera camera = new Camera();

    public RotateY3DAdmin(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        // Saving and restoring around the rotation keeps the camera from adding up turns across
        // frames.
        camera.save();
        // The angle grows with time; for example, interpolatedTime 0.5 gives 180 degrees.
        camera.rotateY(360 * interpolatedTime);
        camera.getMatrix(matrix);
        camera.restore();
        // Rotating about the origin alone would swing the view around its left edge. Shifting by
        // minus the center first and back afterwards puts the axis through (centerX, centerY).
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
