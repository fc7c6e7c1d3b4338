/*
 * Runs the libGDX game: create builds a camera and FitViewport, and resize resets the world to the
 * window's pixel size and starts a PlayScreen on the first call. setScreen disposes each replaced
 * screen. render delegates to the active screen, may sleep to cap the frame rate, and logs FPS in
 * debug builds.
 */
package jp.co.ixvomex.solitaire.mygdx;

import android.util.Log;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Stack;

import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.util.MyHelpers;

public class SolitaireV extends Game {

	/**
	 * These are starting sizes only, since resize overwrites both fields with the window size.
	 */
	public static int worldWidth		= 640;		// world area
	public static int worldHeight		= 1036;
	
	public static SolitaireV instance;
	
	OrthographicCamera camera;
	public Viewport viewport;
	
	private Stack<Screen> flashback = new Stack<>();
	
	//-------------------------------------------------------------------------------
	
	private FPSLogger fpsLogger;

	//-------------------------------------------------------------------------------
	
	public SolitaireV(NativeHelpers nh) {
		super();
		// Set in the constructor so it is in place before create runs.
		MyHelpers.nativeHelpers = nh;
	}

    @Override
    public void create() {
    	instance = this;
    	camera = new OrthographicCamera(worldWidth, worldHeight);
    	camera.setToOrtho(false, worldWidth, worldHeight);
    	
    	viewport = new FitViewport(worldWidth, worldHeight, camera);

    	if (MyHelpers.isDebug())
    		fpsLogger = new FPSLogger();
    }

	@Override
	public void dispose() {

		if (screen != null)
			screen.dispose();

		// Cleared before super.dispose, so the screen disposed above is not hidden afterwards.
		screen = null;
		instance = null;
		
		super.dispose();
	}

	@Override
	public void render() {
     	try {
			// An IllegalStateException from the screen is logged, and the frame carries on instead
			// of ending the app.
			super.render();
     	} catch (IllegalStateException ex) {
     		Log.e("SolitaireV", "IllegalStateException in render", ex);
     	}
		
     	// Cap the frame rate at 27 fps
     	if (GameOptions.getInstance().graphicsMode == 1) {
	     	final float targetFps = 27f;
			final float targetDelta = 1f / targetFps;
			float dt = Gdx.graphics.getDeltaTime();
			if (dt < targetDelta) {
				try {
					// Sleeps for the rest of the frame budget. With a target of 1/27 ≈ 0.037 s and
					// dt of 0.020 s, it sleeps about 17 ms.
					Thread.sleep((long)((targetDelta - dt) * 1000));
				} catch (InterruptedException ex) {
					;
				}
			}
     	}
     	
     	if (fpsLogger != null) {
     		fpsLogger.log();
     	}
	}

	@Override
	public void resize(int width, int height) {
		
		Gdx.app.log("SolitaireV", "pre world area " + worldWidth + "," + worldHeight);
		
		// render scale is fixed at 1.0
		worldWidth = (int)(width * 1.0f);
		worldHeight = (int)(height * 1.0f);
		
		Gdx.app.log("SolitaireV", "world area " + worldWidth + "," + worldHeight);
		
        viewport.setWorldSize(worldWidth, worldHeight);
        viewport.update(width, height);
		camera.setToOrtho(false, worldWidth, worldHeight);
		
		super.resize(width, height);

		// Screen stays null until the first resize, so that call creates the first PlayScreen.
		if (screen == null)
			setScreen(new PlayScreen(null));
	}
	
	@Override
	public void setScreen(Screen screen) {
		
		Screen prevScreen = this.screen;

		// Super hides the old screen and shows the new one, and only then is the old one disposed.
		super.setScreen(screen);

		if (prevScreen != null)
			prevScreen.dispose();
	}
}
