/*
 * Represents one playing card or pile placeholder as a drawable UI object. refreshImage picks an
 * image path from suit and rank. Bitmaps are decoded from assets or internal storage, scaled to
 * the shared card width and kept in a static cache keyed by path. draw renders the face or the
 * back, with optional enlargement, scaling, rotation and overlays. Changes to face, position, pile
 * and layer are reported to CardGame undo recording. The static card width, cache, back path and
 * animating flag are shared by all cards, so setCardWidth or clearBitmapCache affect every card,
 * and animateCards runs at most one wobble animation at a time.
 */
package jp.co.ixvomex.solitaire.cardgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.ixvomex.solitaire.activities.OptionsDesignActivity;
import jp.co.ixvomex.solitaire.common.Constant;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.games.CardGame;
import jp.co.ixvomex.solitaire.util.MyHelpers;

public class TCard extends UIObject implements Serializable, Cloneable {
	/**
	 * Shared width in pixels for every card; changed only through setCardWidth, which also empties
	 * the bitmap cache because cached bitmaps are scaled to the old width.
	 */
	private static int cardWidth = 0;
	public static int enlargedCardWidth;

	/**
	 * Horizontal hit slack used by isInsideX; half of it is added on each side, and integer
	 * division makes that 1 for the value 2.
	 */
	public static int hitMargin = 2;
	public static boolean flippable = true;
	/**
	 * Guards animateCards so only one wobble animation runs at a time; cleared by the animation's
	 * onFinish or onAbort.
	 */
	public static boolean animating = false;

	public int suit;
	public int rank;
	public int backStyle;
	public float scale = 1.0f;
	public float angle = 0;
	public boolean enlarged;

	public int flags;
	public int borderColor;

	protected boolean faceUp;
	protected boolean flipping;
	protected boolean highlighted;
	protected boolean marked;

	public boolean selected;

	/**
	 * Path of the face, placeholder or back image that draw uses when the back is not showing;
	 * transient, so refreshImage has to run again after deserialization.
	 */
	transient String imagePath = "";

	private int pileIndex;
	private int pileDepth;
	private int layer;

	/**
	 * Back image path shared by all cards; loadBackBitmap computes it lazily and clearBitmapCache
	 * resets it to null so it is resolved again.
	 */
	static transient String backImagePath;
	/**
	 * Keyed by image path; clearBitmapCache recycles and drops all entries together.
	 */
	private static transient HashMap bitmapCache = new HashMap();

	private TCard() {
	}

	@Override
	public Object clone() {
		return cloneCard();
	}

	/**
	 * Shallow copy via Object.clone; on CloneNotSupportedException it prints the trace and returns
	 * null.
	 */
	public final TCard cloneCard() {
		TCard savedCard = null;
		try {
			savedCard = (TCard)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return savedCard;
	}

	public TCard(int rank, int suit) {
		this.suit = suit;
		this.rank = rank;

		// Requires the static view to be set before any card is built, since loading uses its
		// context.
		refreshImage(view.getContext());
	}

	public final void refreshImage(Context context) {
		// Rounds the shared width, and height keeps a 2:3 ratio: cardWidth 60 gives width 60 and
		// height 90.
		width = (int)((float)cardWidth + 0.5f);
		height = (int)((float)width * 1.5f + 0.5f);

		String imagePath = null;

		if (suit == 4) { //ジョーカー
			String dir = GameOptions.getInstance().getFaceImageDir();
			imagePath = dir + "/crd_joker.png";
		}
		else if (rank > 0) {
			String dir = GameOptions.getInstance().getFaceImageDir();
			// A positive-rank card whose suit is outside 0..3 falls back to the first suit letter,
			// so the path is still well formed.
			if (suit < 0 || suit >= suitChars.length)
				imagePath = String.format("%s/crd_%c_%d.png", dir, suitChars[0], rank);
			else
				imagePath = String.format("%s/crd_%c_%d.png", dir, suitChars[suit], rank);
		}
		else {
			// Rank 0 or less selects a placeholder image by negative suit; any other suit leaves
			// imagePath null here, so nothing is cached and the previous path stays.
			String dir = GameOptions.getInstance().getImageDir();
			switch (suit) {
			case -6:
				imagePath = dir + "/" + GameOptions.getInstance().getSpecialSpaceImage(-2);
				break;

			case -5:
				imagePath = dir + "/" + GameOptions.getInstance().getSpecialSpaceImage(-1);
				break;

			case -4:
				imagePath = dir + "/crd_space_shuffle.png";
				break;

			case -3:
				imagePath = dir + "/" + GameOptions.getInstance().getAltSpaceImage();
				break;

			case -2:
				imagePath = dir + "/" + GameOptions.getInstance().getSpaceImage();
				break;
			}
			// Placeholders are forced face up so draw uses their image rather than the back.
			this.faceUp = true;
		}

		if (imagePath != null) {
			// Loads and caches the image and stores its path in this.imagePath for draw.
			getCachedBitmap(context, imagePath, true);
		}

		// A back style overrides the path just set, because updateBackImage replaces imagePath
		// with the style's back image.
		if (backStyle > 0) {
			updateBackImage(backStyle, layer);
		}

		// Also loads the shared back bitmap into the cache.
		loadBackBitmap();
	}

	private Bitmap loadBackBitmap() {
		Bitmap bmpCard = null;

		// Without a view there is no context, so nothing is loaded and callers get null.
		if (view == null)
			return null;

		Context context = view.getContext();

		int back = GameOptions.getInstance().cardBackPreset;
		// The path is resolved once and reused until clearBitmapCache sets it back to null.
		if (backImagePath == null) {
			if (back == -1) {
				//カスタムバックだった場合
				backImagePath = GameOptions.getInstance().cardBackImagePath;
			}
			OptionsDesignActivity.checkImportedBack();
			// Preset 99 replaces any custom path with a bare file name; decodeBitmap looks for it
			// in assets first and then in internal storage.
			if (GameOptions.getInstance().cardBackPreset == 99) {
				backImagePath = String.format("card_back_%d.png", 99);
			}
			// When neither the custom nor the 99 case applies, the numbered back from the image
			// directory is used, e.g. preset 3 gives dir/card_back_3.png.
			if (backImagePath == null) {
				//通常バックだった場合
				backImagePath = String.format("%s/card_back_%d.png", GameOptions.getInstance().getImageDir(), back);
			}
		}

		bmpCard = getCachedBitmap(context, backImagePath, false);

		return bmpCard;
	}

	private Bitmap getCachedBitmap(Context context, String imagePath,
			boolean changeImagePath) {
		if (changeImagePath)
			this.imagePath = imagePath;

		// A recycled entry counts as missing and is decoded again; a failed decode is not cached,
		// so the next call retries it.
		Bitmap bmp = (Bitmap)bitmapCache.get(imagePath);
		if (bmp == null || bmp.isRecycled()) {
			bmp = decodeBitmap(context, imagePath);
			if (bmp != null) {
				bitmapCache.put(imagePath, bmp);
			}
		}

		return bmp;
	}

	public static void setCardWidth(int width) {
		// The same width means cached bitmaps are still the right size, so the cache is kept.
		if (cardWidth != width) {
			cardWidth = width;
			clearBitmapCache();
		}
	}

	/**
	 * Recycles every cached bitmap, so each card reloads through getCachedBitmap; draw skips any
	 * bitmap that is already recycled.
	 */
	public static void clearBitmapCache() {
		Collection bitmaps = bitmapCache.values();
		Iterator it = bitmaps.iterator();
		while (it.hasNext()) {
			Bitmap bmp = (Bitmap)it.next();
			bmp.recycle();
		}
		bitmapCache.clear();
		backImagePath = null;

		System.gc();
	}

	public static int getCardWidth() {
		return cardWidth;
	}

	/**
	 * 1.5 times the width, e.g. 60 gives 90, the same ratio refreshImage uses for card height.
	 */
	public static int getScaledCardWidth() {
		return (int)(cardWidth * 1.5f);
	}

	private Bitmap decodeBitmap(Context context, String path) {
		// Width 0 means the card has not been sized by refreshImage or cardWidth is still 0, so
		// there is no target size to scale to.
		if (width == 0 || path == null || path.equals("")) {
			return null;
		}

		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel with no alpha channel.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;

		InputStream in = null;
		try {
			//Assetsにない場合は内部ストレージから読み込む。
			try {
				in = context.getResources().getAssets().open(path);
			} catch (FileNotFoundException e) {
				// If the FileInputStream also fails, that is an IOException, which the catch below
				// turns into a null result.
				String filePath = MyHelpers.getContext().getFilesDir().getAbsolutePath()
						+ "/" + path;
				in = new BufferedInputStream(new FileInputStream(new File(filePath)));
			}

			//カードイメージの幅が現在の値に設定されている値と異なる場合は、ロード時にスケーリングする。
			if ((bitmap = BitmapFactory.decodeStream(in, null, opts)) == null) {
				return null;
			}
			if (width != bitmap.getWidth()) {
				// width is a float, so this is float division: a 120-pixel image for a 60-pixel
				// card gives 0.5. Scaling is uniform, so the height follows the image's own ratio.
				float factor = width / bitmap.getWidth();
				Matrix m = new Matrix();
				m.postScale(factor, factor);
				Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				// createBitmap can return its source; the original is recycled only when a new
				// bitmap was made.
				if (scaledBitmap != bitmap) {
					bitmap.recycle();
					bitmap = scaledBitmap;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}

	@Override
	public final void draw(Canvas canvas, Paint paint) {
		if (hidden || view == null)
			return;

		Bitmap bmpCard = null;
		// While flipping, the back is shown even if faceUp is already true.
		if (isShowingBack()) {
			bmpCard = loadBackBitmap();
		}
		else {
			Context context = view.getContext();
			bmpCard = getCachedBitmap(context, imagePath, false);
		}
		// With no usable bitmap, only a highlight tint is drawn (if highlighted) and draw then
		// returns.
		if (bmpCard == null || bmpCard.isRecycled())
			if (highlighted) {
				RectF rect = new RectF(
						(float)posX, (float)posY,
						(float)(posX + width),
						(float)(posY + height));

			    int tmpColor = paint.getColor();
			    paint.setColor(0x779999ff);
			    canvas.drawRect(rect, paint);
			    paint.setColor(tmpColor);
			}

		if (bmpCard == null || bmpCard.isRecycled())
			return;

		// Enlarged cards are scaled to enlargedCardWidth, centred horizontally and bottom-aligned
		// on the card: width 60, height 90 and enlargedCardWidth 90 shift the image 15 left and 45
		// up. getBounds uses the same offsets.
		if (enlarged) {
			Matrix m = new Matrix();

			float factorX = (float)enlargedCardWidth / (float)bmpCard.getWidth();
			m.postScale(factorX, factorX);
			m.postTranslate(
					posX - ((float)enlargedCardWidth - width) / 2.0f,
					posY - (int)((float)enlargedCardWidth * 1.5f - height));

			paint.setFilterBitmap(true);
			canvas.drawBitmap(bmpCard, m, paint);
			paint.setFilterBitmap(false);
		}
		else if (scale != 1.0f || angle != 0) {
			Matrix m = new Matrix();
			m.postScale(scale, scale);
			// Keeps the scaled card centred on its normal position; rotation then turns it about
			// the scaled card's centre.
			m.postTranslate(
					posX - (width * scale - width) / 2.0f,
					posY - (height * scale - height) / 2.0f);
			if (angle != 0) {
				m.postRotate(angle, posX + width * scale / 2.0f,
											  posY + height * scale / 2.0f);
			}
			paint.setFilterBitmap(true);
			canvas.drawBitmap(bmpCard, m, paint);
			paint.setFilterBitmap(false);

			if (highlighted) {
				RectF rect = new RectF(
						(float)posX, (float)posY,
						(float)(posX + width),
						(float)(posY + height));

			    int tmpColor = paint.getColor();
				int defaultColor = 0x779999ff;
				// The highlight tint becomes reddish when the current back preset is listed in
				// ALT_HIGHLIGHT_BACKS.
				int[] colors = Constant.ALT_HIGHLIGHT_BACKS;
				for (int color: colors) {
					if (color == GameOptions.getInstance().cardBackPreset) {
						defaultColor = 0x77bb9999;
						break;
					}
				}
			    paint.setColor(defaultColor);
		        if (angle != 0) {
					Matrix m2 = new Matrix();
					m2.postRotate(angle, posX + width * scale / 2.0f,
							 		 	   posY + height * scale / 2.0f);
					// Rotates the tint rectangle to match the card; setMatrix(null) afterwards
					// resets the canvas so later drawing is not rotated.
					canvas.setMatrix(m2);
		        }
			    canvas.drawRect(rect, paint);
		        if (angle != 0) {
		        	canvas.setMatrix(null);
		        }
			    paint.setColor(tmpColor);
			}
		}
		else {
			// This unscaled branch also skips drawing while UIBaseView.running is false, and it is
			// the only branch that draws the marked and border overlays.
			if (bmpCard.isRecycled() || !UIBaseView.running)
				return;

			canvas.drawBitmap(bmpCard, posX, posY, paint);

			if (highlighted) {
				RectF rect = new RectF(
						(float)posX, (float)posY,
						(float)(posX + width),
						(float)(posY + height));

			    int tmpColor = paint.getColor();
				int defaultColor = 0x779999ff;
				int[] colors = Constant.ALT_HIGHLIGHT_BACKS;
				for (int color: colors) {
					if (color == GameOptions.getInstance().cardBackPreset) {
						defaultColor = 0x77bb9999;
						break;
					}
				}
			    paint.setColor(defaultColor);
		        canvas.drawRect(rect, paint);
			    paint.setColor(tmpColor);
			}

			if (marked) {
				RectF rect = new RectF(
						(float)posX, (float)posY,
						(float)(posX + width),
						(float)(posY + height));

			    int tmpColor = paint.getColor();
			    paint.setColor(0x77555555);
		        canvas.drawRect(rect, paint);
			    paint.setColor(tmpColor);
			}

			if (borderColor != 0) {
				RectF rect = new RectF(
						(float)posX, (float)posY,
						(float)(posX + width),
						(float)(posY + height));

			    int tmpColor = paint.getColor();
			    paint.setColor(borderColor);
		        canvas.drawRect(rect, paint);
			    paint.setColor(tmpColor);
			}
		}
	}

	/**
	 * True during a flip or while face down; draw uses it to choose the back bitmap.
	 */
	public final boolean isShowingBack() {
		return flipping || !faceUp;
	}

	public final void setFlipping(boolean flipping) {
		this.flipping = flipping;
	}

	/**
	 * Sets flipping so the back keeps showing until finishFlip or toggleFaceUp ends the flip.
	 */
	public final void turnFaceUp() {
		if (!faceUp) {
			flipping = true;
			CardGame.recordUndo(this, 1);
			faceUp = true;
		}
	}

	/**
	 * Ends a pending flip with a redraw, or turns a face-down card up at once and clears its
	 * highlight.
	 */
	public final void toggleFaceUp() {
		if (faceUp) {
			if (flipping) {
				flipping = false;
				if (view != null) {
					view.redraw(getBounds());
				}
			}
		}
		else {
			CardGame.recordUndo(this, 1);
			faceUp = true;
			setHighlighted(false);
			if (view != null) {
				view.redraw(getBounds());
			}
		}
	}

	public final void turnFaceDown() {
		setFaceDown();
		if (view != null) {
			view.redraw(getBounds());
		}
	}

	public final void setFaceDown() {
		if (faceUp) {
			CardGame.recordUndo(this, 2);
			faceUp = false;
		}
	}

	/**
	 * Same transitions as toggleFaceUp, but with no redraw and no highlight change.
	 */
	public final void finishFlip() {
		if (faceUp) {
			if (flipping)
				flipping = false;
		}
		else {
			CardGame.recordUndo(this, 1);
			faceUp = true;
		}
	}

	public final boolean isFaceUp() {
		return faceUp;
	}

	public final boolean isFaceDown() {
		return !faceUp;
	}

	/**
	 * Suits 1 and 3, the 'h' and 'd' entries of suitChars.
	 */
	public final boolean isRed() {
		//ダイヤまたはハート
		return suit == 3 || suit == 1;
	}

	public final void setBackStyle(int back) {
		updateBackImage(back, layer);
	}

	/**
	 * Stores style and layer; with a view, it loads the back image and makes it this card's
	 * imagePath.
	 */
	private void updateBackImage(int back,
						 int layer) {
		this.backStyle = back;
		this.layer = layer;

		if (view != null) {
			String imagePath = String.format("%s/%s",
								 GameOptions.getInstance().getImageDir(),
								 GameOptions.getInstance().getBackImage(backStyle));
			getCachedBitmap(view.getContext(), imagePath, true);
		}
	}

	@Override
	public final boolean isInsideX(float x) {
		// Example: posX 100, width 60 and hitMargin 2 accept x from 99 to 161.
		int slopI = hitMargin / 2;
		return posX - slopI <= x && x <= posX + width + slopI;
	}

	@Override
	public final void setPosition(float x, float y) {
		// Records undo before delegating; moveBy and shiftBy bypass this override and record
		// nothing.
		CardGame.recordUndo(this, 3);

		super.setPosition(x, y);
	}

	public final int getPileDepth() {
		return pileDepth;
	}

	public final int getPileIndex() {
		return pileIndex;
	}

	public final void setPile(int index, int depth) {
		CardGame.recordUndo(this, 4);

		this.pileIndex = index;
		this.pileDepth = depth;
	}

	/**
	 * Reports the change with recordPile instead of recordUndo.
	 */
	public final void setPileSilently(int index, int depth) {
		CardGame.recordPile(this);

		this.pileIndex = index;
		this.pileDepth = depth;
	}

	public final void setPileIndex(int index) {
		CardGame.recordUndo(this, 4);

		this.pileIndex = index;
	}

	public final void resetPile() {
		CardGame.recordPile(this);

		// Only the index is reset; pileDepth keeps its value.
		this.pileIndex = 2;
	}

	public final void setLayer(int layer) {
		applyLayer(layer);
	}

	public final int getLayer() {
		return layer;
	}

	public final void applyLayer(int layer) {
		CardGame.recordUndo(this, 5);

		this.layer = layer;
	}
	
	/**
	 * Returns the same value as getLayer.
	 */
	public final int getLayerValue() {
		return layer;
	}

	/**
	 * The placeholder image appears only while rank is 0 or less; with a positive rank,
	 * refreshImage takes the face-card branch instead.
	 */
	public final void markStockButton() {
		this.suit = -6;
		this.imagePath = "";
		this.faceUp = true;
		if (view != null) {
			refreshImage(view.getContext());
		}
	}

	public final void markShuffleButton() {
		this.suit = -5;
		this.imagePath = "";
		this.faceUp = true;
		if (view != null) {
			refreshImage(view.getContext());
		}
	}

	/**
	 * Clears imagePath without reloading it, so the card draws no bitmap until refreshImage runs.
	 */
	public final void setKind(int suit, boolean refresh) {
		this.suit = suit;
		this.imagePath = "";
		this.faceUp = true;
		if (view != null && refresh) {
			view.redraw(getBounds());
		}
	}

	public final void setEnlarged(boolean enlarged) {
		// While flippable is false, enlargement requests are ignored.
		if (!flippable)
			return;

		if (this.enlarged != enlarged) {
			this.enlarged = enlarged;
		}
	}

	public final void setHighlighted(boolean highlighted) {
		// Cards with suit -1 never take a highlight or a mark.
		if (suit != -1) {
			this.highlighted = highlighted;
		}
	}

	public final void setMarked(boolean marked) {
		if (suit != -1) {
			this.marked = marked;
		}
	}

	public final boolean isMarked() {
		return marked;
	}

	/**
	 * Index equals the suit value (0 s, 1 h, 2 c, 3 d) and is used in face image names.
	 */
	static final char[] suitChars = {
		's', 'h', 'c', 'd'
	};

	@Override
	public final Rect getBounds() {
		Rect rect = null;
		// Matches the enlarged draw transform, extended by 2 pixels on the right and 3 at the
		// bottom.
		if (enlarged) {
			int l = (int)(posX - ((float)enlargedCardWidth - width) / 2.0f);
			int t = (int)(posY - (int)((float)enlargedCardWidth * 1.5f - height));
			rect = new Rect(
					l, t,
					l + enlargedCardWidth + 2,
					(int)(t + (float)enlargedCardWidth * 1.5f + 3.0f));
		}
		else if (angle != 0) {
			// Uses a box twice the card size about its centre, which holds a 2:3 card at any angle
			// because its diagonal is about 1.8 widths. For a 60 by 90 card at (100, 200) this
			// gives left 70, top 155 and a 120 by 180 box; scale is not applied here.
			int l = (int)(posX - (width * 2.0f - width) / 2.0f);
			int t = (int)(posY - (height * 2.0f - height) / 2.0f);
			rect = new Rect(
					l, t,
					(int)(l + width * 2.0f + 1.0f),
					(int)(t + height * 2.0f + 1.0f));
		}
		else if (scale != 1.0) {
			int l = (int)(posX - (width * scale - width) / 2.0f);
			int t = (int)(posY - (height * scale - height) / 2.0f);
			rect = new Rect(
					l, t,
					(int)(l + width * scale + 1.0f),
					(int)(t + height * scale + 1.0f));
		}
		else
			rect = super.getBounds();

		return rect;
	}

	@Override
	public final void expandBounds(Rect limits) {
		// Uses the overridden getBounds, so enlarged, scaled or rotated extents are included.
		Rect bounds = getBounds();
		limits.left = Math.min(limits.left, bounds.left);
		limits.top = Math.min(limits.top, bounds.top);
		limits.right = Math.max(limits.right, bounds.right);
		limits.bottom = Math.max(limits.bottom, bounds.bottom);
	}

	public final void resetState() {
		this.selected = false;
		this.highlighted = false;
		this.marked = false;
		this.borderColor = 0;
		// A joker's rank goes back to -1.
		if (suit == 4) {
			rank = -1;
		}
	}

	//カードを左右に揺らすアニメーションを開始する。
	public static void animateCards(ArrayList cards) {
		if (!animating && view != null) {
			animating = true;

			// Copied so later changes to the caller's list do not affect the running animation.
			final ArrayList animCards = new ArrayList(cards);

			Rect rect = null;
			Iterator it = animCards.iterator();
			while (it.hasNext()) {
				TCard card = (TCard)it.next();
				card.setHighlighted(true);
				rect = MyHelpers.unionRect(rect, card.getBounds());
			}

			view.redraw(rect);

			ArrayList viewCards = new ArrayList();
			viewCards.addAll(animCards);
			view.runAnimation(viewCards, new UIBaseView.CallbackAnimeIF() {
				private final ArrayList cards = animCards;
				@Override public void onAnimate(float frame, float total) {
					// Progress starts at 1/total. The angle goes from 0 to 15 degrees over the
					// first quarter, swings through 0 to -15 over the middle half, and returns to
					// 0 in the last quarter; e.g. progress 0.875 gives rate 0.5 and angle -7.5,
					// stored as 352.5.
					float progress = (frame + 1f) / total;

					if (frame == total) { //最終フレームでは角度を戻す。
						Iterator it = cards.iterator();
						while (it.hasNext()) {
							TCard card = (TCard)it.next();
							card.angle = 0;
						}
						return;
					}

					if (progress < 15f / 60f) {
						float rate = progress / (15f / 60f);
						Iterator it = cards.iterator();
						while (it.hasNext()) {
							TCard card = (TCard)it.next();
							card.angle = 0 + 15f * rate;
						}
					}
					else if (progress < 45f / 60f) {
						float rate = (progress - 15f / 60f) / (30f / 60f);
						Iterator it = cards.iterator();
						while (it.hasNext()) {
							TCard card = (TCard)it.next();
							card.angle = 0 + 15f - 30f * rate;
							// Negative angles are wrapped into the 0..360 range.
							if (card.angle < 0)
								card.angle += 360f;
						}
					}
					else {
						float rate = (progress - 45f / 60f) / (15f / 60f);
						Iterator it = cards.iterator();
						while (it.hasNext()) {
							TCard card = (TCard)it.next();
							card.angle = -15f + 15f * rate;
							if (card.angle < 0)
								card.angle += 360f;
							else if (card.angle > 360f)
								card.angle -= 360f;
						}
					}
				}

				@Override
				public void onFinish() {
					// Clears angles, highlights and the flag, but does not redraw.
					Iterator it = cards.iterator();
					while (it.hasNext()) {
						TCard card = (TCard)it.next();
						card.angle = 0;
						card.setHighlighted(false);
					}
					TCard.animating = false;
				}

				@Override
				public void onAbort() {
					// When the activity is finishing, only the flag is cleared and nothing is
					// redrawn.
					if (MyHelpers.currentActivity.isFinishing()) {
						TCard.animating = false;
						return;
					}

					Rect rect = null;

					Iterator it = cards.iterator();
					while (it.hasNext()) {
						TCard card = (TCard)it.next();
						card.setHighlighted(false);
						rect = MyHelpers.unionRect(rect, card.getBounds());
						card.angle = 0;
					}

					if (TCard.view != null) {
						TCard.view.redraw(rect);
					}

					TCard.animating = false;
				}
			}, 1.0f);
		}
	}

	/**
	 * Clears highlights on its card list and redraws their combined bounds; it does nothing when
	 * the activity is finishing or there is no view.
	 */
	static class ResetAni implements Runnable {
		private ArrayList cards;
		@Override
		public void run() {
			if (MyHelpers.currentActivity.isFinishing())
				return;

			if (view == null)
				return;

			Rect unionRect = null;

			Iterator it = cards.iterator();
			while (it.hasNext()) {
				TCard card = (TCard)it.next();
				card.setHighlighted(false);
				unionRect = MyHelpers.unionRect(unionRect, card.getBounds());
			}

			view.redraw(unionRect);
		}
	}
}
