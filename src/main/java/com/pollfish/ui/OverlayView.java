package com.pollfish.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * A plain view filled with one colour: the dim layer and the pulse layer of {@link BackgroundView}.
 */
final class OverlayView extends View {
    /**
     * An ARGB colour. Setting it does not redraw the view; invalidate must be called for that.
     */
    int color;

    OverlayView(Context context) {
        super(context);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // A translucent colour blends over whatever lies beneath the view.
        canvas.drawColor(color);
    }
}
