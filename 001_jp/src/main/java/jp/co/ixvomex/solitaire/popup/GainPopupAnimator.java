package jp.co.ixvomex.solitaire.popup;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.GameUser;

/**
 * Shows the coin gain popup: a slide-in, a four-step header pulse, and a counting coin label.
 */
public final class GainPopupAnimator implements Runnable {
    public final ViewGroup container;
    public final int count;
    public final long totalDuration;
    public final Runnable onEnd;

    public GainPopupAnimator(ViewGroup viewGroup, int count, long totalDuration, Runnable runnable) {
        this.container = viewGroup;
        this.count = count;
        this.totalDuration = totalDuration;
        this.onEnd = runnable;
    }

    @Override
    public final void run() {
        ViewGroup container = this.container;
        int count = this.count;
        long totalDuration = this.totalDuration;
        Runnable onEnd = this.onEnd;
        // A null container makes the whole run do nothing, so onEnd is never called.
        if (container != null) {
            // Coin total is read once, so the label and the counter start from the same value.
            Long ownCoins = Long.valueOf(GameUser.getInstance().ownCoins);
            TextView coinLabel = (TextView) container.findViewById(R.id.gainCount);
            TextView gainLabel = (TextView) container.findViewById(R.id.goldPopup);
            String.format("own=%d,prev=%d", new Object[]{ownCoins, Integer.valueOf(count)});
            container.findViewById(R.id.gainFooter).setVisibility(8);
            // goldPopup is optional. Without it there is no slide-in and the pulse starts at once.
            if (gainLabel != null) {
                gainLabel.setText(String.format("+%d", new Object[]{Integer.valueOf(count)}));
            }
            coinLabel.setText(String.format("%d", new Object[]{ownCoins}));
            container.setVisibility(0);
            long startOffset = 0;
            if (gainLabel != null) {
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setFillAfter(true);
                // Slides in from 1.1 container widths to the right over 300 ms. A 50 ms shift of
                // 0.1 width follows at 300 ms.
                TranslateAnimation translateAnimation = new TranslateAnimation(((float) container.getWidth()) * 1.1f, 0.0f, 0.0f, 0.0f);
                translateAnimation.setDuration(300);
                translateAnimation.setStartOffset(0);
                animationSet.addAnimation(translateAnimation);
                TranslateAnimation translateAnimation2 = new TranslateAnimation(0.0f, ((float) container.getWidth()) * 0.1f, 0.0f, 0.0f);
                translateAnimation2.setDuration(50);
                translateAnimation2.setStartOffset(300);
                animationSet.addAnimation(translateAnimation2);
                container.startAnimation(animationSet);
                // Delays the pulse until the slide-in has finished.
                startOffset = 300;
            }
            // Each of the four scale steps takes a sixth of totalDuration. For example, 1200 ms
            // gives 200 ms steps, ending at 300 + 800 = 1100 ms.
            long stepDuration = totalDuration / 6;
            View header = container.findViewById(R.id.popupGainHeader);
            AnimationSet pulseSet = new AnimationSet(true);
            pulseSet.setFillAfter(true);
            // Scales between 0.85 and 1.27 about the view's own center (type 1 with pivot 0.5).
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.85f, 1.27f, 0.85f, 1.27f, 1, 0.5f, 1, 0.5f);
            scaleAnimation.setDuration(stepDuration);
            scaleAnimation.setStartOffset(startOffset);
            pulseSet.addAnimation(scaleAnimation);
            long duration = startOffset + scaleAnimation.getDuration();
            ScaleAnimation scaleAnimation2 = new ScaleAnimation(1.27f, 0.85f, 1.27f, 0.85f, 1, 0.5f, 1, 0.5f);
            scaleAnimation2.setDuration(stepDuration);
            scaleAnimation2.setStartOffset(duration);
            pulseSet.addAnimation(scaleAnimation2);
            long duration2 = duration + scaleAnimation2.getDuration();
            ScaleAnimation scaleAnimation3 = new ScaleAnimation(0.85f, 1.27f, 0.85f, 1.27f, 1, 0.5f, 1, 0.5f);
            scaleAnimation3.setDuration(stepDuration);
            scaleAnimation3.setStartOffset(duration2);
            pulseSet.addAnimation(scaleAnimation3);
            long duration3 = duration2 + scaleAnimation3.getDuration();
            ScaleAnimation scaleAnimation4 = new ScaleAnimation(1.27f, 0.85f, 1.27f, 0.85f, 1, 0.5f, 1, 0.5f);
            scaleAnimation4.setDuration(stepDuration);
            scaleAnimation4.setStartOffset(duration3);
            pulseSet.addAnimation(scaleAnimation4);
            // onEnd is tied to the end of the pulse set, not the slide-in.
            pulseSet.setAnimationListener(new PopupAnimationEndListener(onEnd));
            header.startAnimation(pulseSet);
            // Counter step interval is totalDuration / (count + 1), for example 1200 / 6 = 200 ms.
            // A count of -1 would divide by zero.
            CommonPopup.UpdateLabel updateLabel = new CommonPopup.UpdateLabel(coinLabel, count, ownCoins.longValue(), totalDuration / ((long) (count + 1)));
            updateLabel.run();
        }
    }
}
