package jp.co.ixvomex.solitaire.gameparts;

import com.badlogic.gdx.math.Vector2;

/**
 * A layout point of the card games, in the view's own coordinates (origin top left, y down; see
 * TCard.androidP2gdxP for the libGDX side).
 */
public class Point extends Vector2 {
	private static final long serialVersionUID = 1L;

	public Point() {
		super();
	}

	public Point(float x, float y) {
		super(x, y);
	}
}
