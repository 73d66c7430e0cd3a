package com.draleren.socket.client.customclass;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.draleren.socket.client.ui.camera.GraphicOverlay;

/**
 * Graphic instance for rendering TextBlock position, size, and ID within an associated graphic
 * overlay view.
 */
public class OcrGraphic extends GraphicOverlay.Graphic {

    private static final int TEXT_COLOR = Color.WHITE;

    /**
     * Shared by every instance and created lazily by the first constructor; the 4.0f stroke width
     * and 54.0f text size are in pixels.
     */
    private static Paint sRectPaint;
    private static Paint sTextPaint;
    private final TextBlock mText;
    private int mId;

    OcrGraphic(GraphicOverlay overlay, TextBlock text) {
        super(overlay);

        mText = text;

        if (sRectPaint == null) {
            sRectPaint = new Paint();
            sRectPaint.setColor(Color.WHITE);
            sRectPaint.setStyle(Paint.Style.STROKE);
            sRectPaint.setStrokeWidth(4.0f);
        }

        if (sTextPaint == null) {
            sTextPaint = new Paint();
            sTextPaint.setColor(TEXT_COLOR);
            sTextPaint.setTextSize(54.0f);
        }
        // Redraw the overlay, as this graphic has been added.
        postInvalidate();
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public TextBlock getTextBlock() {
        return mText;
    }

    /**
     * Checks whether a point is within the bounding box of this graphic. The provided point should
     * be relative to this graphic's containing overlay.
     * @param x An x parameter in the relative context of the canvas.
     * @param y A y parameter in the relative context of the canvas.
     * @return True if the provided point is contained within this graphic's bounding box.
     */
    @Override
    public boolean contains(float x, float y) {
        // A graphic built with a null block never reports a hit and draws nothing.
        if (mText == null) {
            return false;
        }

        // Uses the same translateX/translateY mapping as draw, so a hit test matches the box the
        // user sees.
        RectF rect = new RectF(mText.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);

        // Comparisons are strict, so a point exactly on an edge counts as outside.
        if(rect.left < x && rect.right > x && rect.top < y && rect.bottom > y){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Draws the text block annotations for position, size, and raw value on the supplied canvas.
     */
    @Override
    public void draw(Canvas canvas) {
        if (mText == null) {
            return;
        }

        // Draws the bounding box around the TextBlock.
        RectF rect = new RectF(mText.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, sRectPaint);

        // Render each text component at the bottom-left of its own box.
        for (Text text : mText.getComponents()) {
            // drawText treats y as the baseline, so letters sit on the component's bottom edge and
            // descenders go below it.
            float left = translateX(text.getBoundingBox().left);
            float bottom = translateY(text.getBoundingBox().bottom);
            canvas.drawText(text.getValue(), left, bottom, sTextPaint);
        }
    }
}
