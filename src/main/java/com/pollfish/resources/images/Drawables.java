package com.pollfish.resources.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Built-in images of the SDK, drawn in code: one plain shape on a small bitmap each. Texts are
 * drawn by the views, never in these images; the tick and the info icon are white on transparent
 * because their views tint them.
 */
public final class Drawables {

    // indicator colours: survey, pressed survey, won, pressed won
    private static final int INDICATOR         = Color.parseColor("#2D7DD2");
    private static final int INDICATOR_PRESSED = Color.parseColor("#1B4F8A");
    private static final int WON               = Color.parseColor("#F0A202");
    private static final int WON_PRESSED       = Color.parseColor("#A86F00");

    // a 96x90 bitmap is 48x45 once halved, the default indicator size
    private static final int INDICATOR_WIDTH  = 96;
    private static final int INDICATOR_HEIGHT = 90;

    private Drawables() {
    }

    /**
     * Wraps a bitmap for use as a background or a state of a StateListDrawable.
     */
    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        // Passing the resources gives the drawable the device's density instead of the default
        // one.
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap getIndicatorLeft(Context context) {
        // Every call draws a new bitmap; nothing is cached.
        return indicator(true, INDICATOR);
    }

    public static Bitmap getIndicatorLeftPressed(Context context) {
        return indicator(true, INDICATOR_PRESSED);
    }

    public static Bitmap getIndicatorRight(Context context) {
        return indicator(false, INDICATOR);
    }

    public static Bitmap getIndicatorRightPressed(Context context) {
        return indicator(false, INDICATOR_PRESSED);
    }

    public static Bitmap getWonIndicatorLeft(Context context) {
        return indicator(true, WON);
    }

    public static Bitmap getWonIndicatorLeftPressed(Context context) {
        return indicator(true, WON_PRESSED);
    }

    public static Bitmap getWonIndicatorRight(Context context) {
        return indicator(false, WON);
    }

    public static Bitmap getWonIndicatorRightPressed(Context context) {
        return indicator(false, WON_PRESSED);
    }

    /** Background of the panel's bottom button. */
    public static Bitmap getButtonImage(Context context) {
        // A small single-colour bitmap stretches as a background with no visible loss.
        return rect(40, 20, Color.parseColor("#2E2E2E"));
    }

    public static Bitmap getButtonPressedImage(Context context) {
        return rect(40, 20, Color.parseColor("#0C0B0B"));
    }

    /** Header strip of the panel, stretched over its width. */
    public static Bitmap getLogo(Context context) {
        return rect(320, 48, INDICATOR);
    }

    public static Bitmap getCloseIconLeft(Context context) {
        // Left and right return identical crosses, since the cross is symmetric.
        return cross(44);
    }

    public static Bitmap getCloseIconRight(Context context) {
        return cross(44);
    }

    /** The prize of the reward header. */
    public static Bitmap getRewardImage(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        // A radius of 44 on a 96 px bitmap leaves a 4 px margin on every side, so the circle is
        // not clipped.
        new Canvas(bitmap).drawCircle(48, 48, 44, fill(WON));
        return bitmap;
    }

    /** Points right, from the explanation to the prize. */
    public static Bitmap getArrowImage(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        Path path = new Path();
        // The triangle runs from (16,8) to (72,40) to (16,72), so its tip sits at 40, the vertical
        // middle of 80.
        path.moveTo(16, 8);
        path.lineTo(72, 40);
        path.lineTo(16, 72);
        path.close();
        new Canvas(bitmap).drawPath(path, fill(Color.WHITE));
        return bitmap;
    }

    /** Shown above the end message. */
    public static Bitmap getCongratsImage(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawCircle(48, 48, 44, fill(Color.parseColor("#4CAF50")));
        return bitmap;
    }

    /** White tick on transparent; the button tints it. */
    public static Bitmap getCheckmark(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(36, 40, Bitmap.Config.ARGB_8888);
        Path path = new Path();
        // The 6 px round-capped stroke reaches 3 px past each point: x stays between 1 and 35
        // within 36, and y between 3 and 37 within 40.
        path.moveTo(4, 22);
        path.lineTo(14, 34);
        path.lineTo(32, 6);
        new Canvas(bitmap).drawPath(path, stroke(6));
        return bitmap;
    }

    /** White "i" on transparent, the closed state of the header's info toggle. */
    public static Bitmap getToggleIcon(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(44, 44, Bitmap.Config.ARGB_8888);
        Path path = new Path();
        // The dot of radius 5 at y 9 spans 4 to 14; the stem starts at 18, which leaves a 4 px
        // gap.
        path.addCircle(22, 9, 5, Path.Direction.CW);
        path.addRect(17, 18, 27, 40, Path.Direction.CW);
        new Canvas(bitmap).drawPath(path, fill(Color.WHITE));
        return bitmap;
    }

    /**
     * A rounded tab whose corners on the screen edge are cut square by the bitmap's edge.
     */
    private static Bitmap indicator(boolean left, int color) {
        Bitmap bitmap = Bitmap.createBitmap(INDICATOR_WIDTH, INDICATOR_HEIGHT, Bitmap.Config.ARGB_8888);
        float radius = 20f;
        // The left tab starts 20 px left of the bitmap, so its left rounded corners fall outside
        // and are cut square; the right tab mirrors this.
        RectF tab = left ? new RectF(-radius, 0, INDICATOR_WIDTH, INDICATOR_HEIGHT)
                : new RectF(0, 0, INDICATOR_WIDTH + radius, INDICATOR_HEIGHT);
        new Canvas(bitmap).drawRoundRect(tab, radius, radius, fill(color));
        return bitmap;
    }

    private static Bitmap rect(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // eraseColor sets every pixel, alpha included, to the colour.
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** White X on transparent. */
    private static Bitmap cross(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Path path = new Path();
        // The lines end 6 px inside the edges, and with the 3 px half-stroke a 3 px margin
        // remains: for size 44 they run from 6 to 38.
        path.moveTo(6, 6);
        path.lineTo(size - 6, size - 6);
        path.moveTo(size - 6, 6);
        path.lineTo(6, size - 6);
        new Canvas(bitmap).drawPath(path, stroke(6));
        return bitmap;
    }

    private static Paint fill(int color) {
        // Anti-aliasing smooths the curved edges of the circles and the rounded tabs.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    private static Paint stroke(float width) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        // Round caps soften the ends of the tick and the cross.
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        return paint;
    }
}
