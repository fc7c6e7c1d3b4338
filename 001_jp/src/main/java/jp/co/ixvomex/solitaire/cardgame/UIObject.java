/*
 * Base for drawable objects on a shared UIBaseView. It holds a float position and size, the
 * previous position, and hit-testing and bounds helpers that subclasses such as TCard override.
 * Position and size are transient, so they must be set again after deserialization.
 */
package jp.co.ixvomex.solitaire.cardgame;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import java.io.Serializable;

/// <summary>
/// Any functional object in an UIView
/// </summary>
public abstract class UIObject implements Serializable {
	protected transient float posX;
	protected transient float posY;

	public transient float width;
	public transient float height;

	public boolean hidden;
	public boolean locked;
	public boolean active;
	
	/**
	 * One static view shared by every object; TCard uses it for context and redraws.
	 */
	public static transient UIBaseView view;

	public transient float prevX, prevY;

	public final boolean containsPoint(float x, float y) {
		//当たり判定の余白は最初の呼び出し時に一度だけ決める
		if (hitSlop == 0) {
			hitSlop = Math.max(width / 4f, 4f);
		}
		float margin = hitSlop;
		return posX - margin <= x && x <= posX + width + margin &&
		       posY - margin <= y && y <= posY + height + margin;
	}

	static float hitSlop = 0;

	/// <summary>
	///  Hit test of x axsis (special for solitaire)
	/// </summary>
	/// <param name="x">target x</param>
	/// <returns>true if x is inside of the card.</returns>
	public boolean isInsideX(float x) {
		return posX <= x && x <= posX + width;
	}

	/**
	 * Unlike shiftBy, this also updates prevX and prevY.
	 */
	public final void moveBy(float offsetX, float offsetY) {
		posX += offsetX;
		posY += offsetY;

		savePrevPosition();
	}

	public final void shiftBy(float offsetX, float offsetY) {
		posX += offsetX;
		posY += offsetY;
	}

	private void savePrevPosition() {
		this.prevX = posX;
		this.prevY = posY;
	}

	public final void setPosition(PointF position) {
		setPosition(position.x, position.y);
	}

	/**
	 * Overridable; TCard records undo here, and setPosition(PointF) also goes through this method.
	 */
	public void setPosition(float x, float y) {
		this.posX = x;
		this.posY = y;

		savePrevPosition();
	}

	public final PointF getPosition() {
		return new PointF(posX, posY);
	}

	public final PointF getCenter() {
		return new PointF(posX + width / 2, posY + height / 2);
	}

	public final PointF getPrevPosition() {
		return new PointF(prevX, prevY);
	}

	public Rect getBounds() {
		// Right and bottom get +1 before truncation, e.g. posX 10.6 and width 60 give left 10 and
		// right 71.
		Rect rect = new Rect(
				(int)posX,
				(int)posY,
				(int)(posX + width + 1.0f),
				(int)(posY + height + 1.0f));
		return rect;
	}

	/**
	 * Always tests the plain rectangle, even for subclasses that override getBounds.
	 */
	public final boolean intersects(Rect rect) {
		return rect.intersects(
				(int)posX,
				(int)posY,
				(int)(posX + width + 1.0f),
				(int)(posY + height + 1.0f));
	}

	public void expandBounds(Rect rect) {
		rect.left = (int)Math.min(rect.left, posX);
		rect.top = (int)Math.min(rect.top, posY);
		rect.right = (int)Math.max(rect.right, posX + width + 1.0f);
		rect.bottom = (int)Math.max(rect.bottom, posY + height + 1.0f);
	}

    public abstract void draw(Canvas canvas, Paint paint);

	public void onUpdate() {
	}

	public final float getPosX() {
		return posX;
	}

	public final float getPosY() {
		return posY;
	}
}
