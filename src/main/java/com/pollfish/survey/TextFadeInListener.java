/*
 * Fades in the text poll's header layout once, after TextContentLayoutListener has added it, by
 * listening on the header's view tree observer.
 */
package com.pollfish.survey;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;

final class TextFadeInListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TextContentLayoutListener contentListener;

    TextFadeInListener(TextContentLayoutListener contentListener) {
        this.contentListener = contentListener;
    }

    @Override
    public final void onGlobalLayout() {
        if (!this.contentListener.textListener.container.state.fadeDone) {

            AlphaAnimation customAnimation = new AlphaAnimation(0.0F, 1.0F);
            customAnimation.setDuration(100L);
            // The fade starts 380 ms after startAnimation and runs for 100 ms, so it ends about
            // 480 ms after the header's first layout pass.
            customAnimation.setStartOffset(380L);
            this.contentListener.textListener.container.state.headerView.startAnimation(customAnimation);
            this.contentListener.textListener.container.state.headerView.setVisibility(View.VISIBLE);

        }

        // Set outside the check, so one pass is enough and every later pass leaves the header
        // alone.
        this.contentListener.textListener.container.state.fadeDone = true;
    }
}
