package com.draleren.socket.client.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view drawn over a camera preview that renders a set of graphics, such as the boxes of the
 * text blocks an OCR detector found. Graphic coordinates are used as view coordinates (no preview
 * scaling is applied).
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {

    private final Object mLock = new Object();
    private final List<T> mGraphics = new ArrayList<>();

    /**
     * One item drawn on the overlay. Subclasses implement draw and may override contains for hit
     * tests.
     */
    public static abstract class Graphic {

        private final GraphicOverlay<?> mOverlay;

        public Graphic(GraphicOverlay<?> overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /**
         * Whether the point, in overlay coordinates, lies on this graphic. None by default.
         */
        public boolean contains(float x, float y) {
            return false;
        }

        /**
         * Maps a horizontal position from the detector's frame to the overlay.
         */
        public float translateX(float x) {
            return x;
        }

        /**
         * Maps a vertical position from the detector's frame to the overlay.
         */
        public float translateY(float y) {
            return y;
        }

        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes all graphics. Called from the detector's thread, so it redraws with postInvalidate.
     */
    public void clear() {
        synchronized (mLock) {
            mGraphics.clear();
        }
        postInvalidate();
    }

    public void add(T graphic) {
        synchronized (mLock) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (mLock) {
            for (T graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
    }
}
