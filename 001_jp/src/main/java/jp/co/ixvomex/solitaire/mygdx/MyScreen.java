package jp.co.ixvomex.solitaire.mygdx;

import com.badlogic.gdx.ScreenAdapter;

/**
 * Base of the libGDX screens that SolitaireV shows. Each screen overrides the Screen methods it
 * needs.
 */
public abstract class MyScreen extends ScreenAdapter {

    public MyScreen() {
    }
}
