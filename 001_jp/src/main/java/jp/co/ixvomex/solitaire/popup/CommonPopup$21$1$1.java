package jp.co.ixvomex.solitaire.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import jp.co.ixvomex.solitaire.R;
import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.util.MyHelpers;

class CommonPopup$21$1$1 extends AnimatorListenerAdapter {

	final CommonPopup$21$1 task;
	CommonPopup$21$1$1(final CommonPopup$21$1 task) {
		super();
		this.task = task;
	}

    @Override
    public void onAnimationEnd(Animator animation) {

    	// Runs when the step started by CommonPopup$21$1 reports its animation end.
    	ViewGroup container = task.popup.container;
    	ViewGroup targetWalletView = (ViewGroup)task.popup.contentGroup.findViewById(R.id.iv_wallet);
    	View targetWalletTextView = task.popup.textView;
    	PointF adjustment = new PointF(0, 0);
    	
    	int amount = task.popup.amount;
		Runnable onEnd = task.popup.onEnd;
		
		AppBean.playSoundEffect("se_get_coin");
		
        // Assumes the coin is the first child of the container, and its art is that view's first
        // child.
        ViewGroup view = (ViewGroup)container.getChildAt(0);
        View child = view.getChildAt(0);
        
        targetWalletView.setVisibility(View.VISIBLE);
        
        // move the coin from its place to the wallet icon
        PointF pos0 = MyHelpers.toGlobalPoint((ViewGroup)view.getParent(), new PointF(view.getX(), view.getY()));
        // This is the coin's position in the wallet parent's coordinates. Translating by minus
        // that position carries the coin to that parent's origin.
        PointF pos = MyHelpers.toLocalPoint((ViewGroup)targetWalletView.getParent(), pos0);
        pos.x += adjustment.x;
        pos.y += adjustment.y;
        
        AnimationSet set = new AnimationSet(true);

		TranslateAnimation ta = new TranslateAnimation(0, -pos.x, 0, -pos.y);
        ta.setDuration(500);
        set.addAnimation(ta);
        
        AlphaAnimation aa = new AlphaAnimation(1, 0);
        aa.setDuration((long)(500 * 0.3f));
        // The fade covers the last 30%, from 350 ms to 500 ms, so the coin vanishes as it arrives.
        aa.setStartOffset((long)(500 * 0.7f));
        set.addAnimation(aa);
        
        ScaleAnimation sa = new ScaleAnimation(1, 0.3f, 1, 0.3f);
        sa.setDuration(500);
        
		view.startAnimation(set);
		child.startAnimation(sa);
		
        AlphaAnimation txtFadeOut = new AlphaAnimation(1, 0);
        txtFadeOut.setDuration(500);
		targetWalletTextView.startAnimation(txtFadeOut);
		
		// Views that are INVISIBLE still draw while an animation is attached, so these play out
		// and then stay hidden.
		view.setVisibility(View.INVISIBLE);
		targetWalletTextView.setVisibility(View.INVISIBLE);
		
		// The wallet counts up amount over 800 ms. CommonPopup$6 then runs onEnd 100 ms later.
		CommonPopup.animateWallet(targetWalletView, amount, 800, new CommonPopup$6(onEnd));
    }
}
