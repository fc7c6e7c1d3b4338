package jp.co.ixvomex.solitaire.gameparts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * A line of text on the play stage (the stock counter), drawn centred on the actor's position
 * (stage coordinates, see TCard.androidP2gdxP). All text objects share libGDX's built-in font,
 * scaled to the size asked for; releaseTexture frees it.
 */
public class TextObject extends Actor {
	private static BitmapFont font;

	private final GlyphLayout layout = new GlyphLayout();
	private final int size;
	private final Color textColor;
	private String text;

	public TextObject(Stage stage, String text, int size, Color color) {
		this.size = size;
		this.textColor = new Color(color);
		setTouchable(Touchable.disabled);
		stage.addActor(this);
		setText(text);
	}

	private static BitmapFont getFont() {
		if (font == null) {
			font = new BitmapFont();
			for (TextureRegion region : font.getRegions()) {
				region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
			font.setUseIntegerPositions(false);
		}
		return font;
	}

	/**
	 * null or "" shows nothing. The text is laid out when drawn, on the GL thread, so this may be
	 * called from any thread.
	 */
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (text == null || text.length() == 0) {
			return;
		}
		BitmapFont f = getFont();
		float scale = size / f.getLineHeight();
		f.getData().setScale(scale);
		layout.setText(f, text);
		f.setColor(textColor.r, textColor.g, textColor.b, textColor.a * getColor().a * parentAlpha);
		f.draw(batch, layout, getX() - layout.width / 2, getY() + layout.height / 2);
		f.getData().setScale(1.0f);
	}

	/**
	 * Takes the text off the stage.
	 */
	public void dispose() {
		text = null;
		clear();
		remove();
	}

	/**
	 * Frees the shared font; the next text drawn loads it again. Call on the GL thread.
	 */
	public static void releaseTexture() {
		if (font != null) {
			font.dispose();
			font = null;
		}
	}
}
