package jp.co.ixvomex.solitaire.gameparts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.games.CardGame;

/**
 * A card of the libGDX games, as an actor on the play stage. Games keep TCard lists in Bundles, so
 * the card is Serializable: the Actor's state is not saved, and load() rebuilds it (size, place,
 * images) from the saved fields after a restore.
 * <p>
 * no is the rank (1..13, -1 for a joker) and type the suit (0 spade, 1 heart, 2 club, 3 diamond, 4
 * joker). A negative type is a space: -1 base (not drawn), -2 space, -3 alternative space, -4
 * shuffle, -5 redeal OK, -6 redeal NG. Spaces show their own image and count as open.
 * <p>
 * Points (getPoint, setPoint, contains, moveTo) are in the board's point space of parentView:
 * origin top left, y down. The actor position (getX, getY, getPosition) is the stage's.
 * <p>
 * The setters record undo through CardGame: 1 opened, 2 closed, 3 placed (not kept), 4 list
 * type/index (and touchable), 5 value1. The value before the change is recorded.
 */
public class TCard extends Actor implements Serializable {
	private static final long serialVersionUID = 1L;

	static final char[] suitChars = {
		's', 'h', 'c', 'd'
	};
	// Length of a flip, in milliseconds: the card narrows to its edge and opens on the other side.
	private static final float FLIP_TIME = 160f;

	public static int STANDARD_GAP;
	// Set while a hint shakes cards.
	public static boolean inHint;
	public static CardGameView parentView;
	// The group below the card table that PlayScreen keeps for highlights.
	public static Group highlightParentView;
	// The design option that enlarges a dragged card; CardGameView reads it.
	public static boolean dragZoom;

	private static int standardWidth = 60;
	// Textures loaded from image files, by path.
	private static final HashMap<String, Texture> textures = new HashMap<String, Texture>();
	// Card faces by image name ("crd_s_1"), from the face atlas or the face image files.
	private static final HashMap<String, TextureRegion> faces = new HashMap<String, TextureRegion>();
	private static TextureRegion backImage;
	private static TextureAtlas faceAtlas;
	private static String faceAtlasName;
	// Cards put on the stage by the game (addAlls).
	private static final ArrayList<TCard> allCards = new ArrayList<TCard>();
	// Raised when the images are dropped; a card holding older regions looks them up again. It
	// starts above 0, the value a restored card's transient generation has.
	private static volatile int imageGeneration = 1;

	public int no;
	public int type;
	// Identifies the card in undo items (CardGame.createCards numbers them from 1).
	public int key;
	public boolean touchable;
	// The rank a base card accepts, for the games whose bases take a given rank.
	public int tableNo;
	public boolean noAutoMove;
	// The resting place of the card: the point last given to setPoint or moveTo.
	public float saveX;
	public float saveY;

	private int listType;
	private int listIndex;
	private int value1;
	private boolean open;
	private boolean fixed;
	private int jokerType = -1;
	// Open, but still shown face down until toOpen is called once more.
	private boolean closeForDisplay;
	// Shown face up whatever its state (all cards revealed at the end).
	private boolean openForDisplay;

	private transient boolean highlighted;
	private transient TextureAtlas sourceAtlas;
	private transient TextureRegion faceRegion;
	private transient int regionGeneration = -1;
	private transient long flipStart;
	private transient boolean flipFromFace;

	public TCard(int no, int type) {
		this.no = no;
		this.type = type;
		open = type < 0;
		load();
	}

	// ---- lists ----

	public int getListType() {
		return listType;
	}

	public void setListType(int listType) {
		CardGame.recordMove(this, 4);
		this.listType = listType;
	}

	/**
	 * Records with CardGame.pushMove, so the item goes before the others of the unit: cards taken
	 * one by one from the top of a pile go back in reverse order on undo.
	 */
	public void setListTypeRev(int listType) {
		CardGame.pushMove(this, 4);
		this.listType = listType;
	}

	public int getListIndex() {
		return listIndex;
	}

	public void setListTypeIndex(int listType, int listIndex) {
		CardGame.recordMove(this, 4);
		this.listType = listType;
		this.listIndex = listIndex;
	}

	// See setListTypeRev.
	public void setListTypeIndexRev(int listType, int listIndex) {
		CardGame.pushMove(this, 4);
		this.listType = listType;
		this.listIndex = listIndex;
	}

	public int getValue1() {
		return value1;
	}

	public void setValue1(int value1) {
		CardGame.recordMove(this, 5);
		this.value1 = value1;
	}

	// ---- place ----

	private static float originX() {
		return parentView != null ? parentView.getX() + parentView.leftInset : 0f;
	}

	private static float originY() {
		if (parentView != null) {
			return parentView.getY() + parentView.getHeight();
		}
		return Gdx.graphics != null ? Gdx.graphics.getHeight() : 0f;
	}

	/**
	 * A board point to stage coordinates.
	 */
	public static Vector2 androidP2gdxP(float x, float y) {
		return new Vector2(x + originX(), originY() - y);
	}

	/**
	 * The card's top left as a board point, where the card is now (it follows drags and moves).
	 */
	public Point getPoint() {
		return new Point(getX() - originX(), originY() - getY() - getHeight());
	}

	public void setPoint(Vector2 point) {
		setPoint(point.x, point.y);
	}

	/**
	 * Places the card with its top left at the board point and keeps that as its resting place.
	 * The card takes the current card size (setStandardWidth) on the way.
	 */
	public void setPoint(float x, float y) {
		CardGame.recordMove(this, 3);
		saveX = x;
		saveY = y;
		applySize();
		setPosition(x + originX(), originY() - y - getHeight());
	}

	/**
	 * The actor position (stage coordinates of the bottom left).
	 */
	public Vector2 getPosition() {
		return new Vector2(getX(), getY());
	}

	/**
	 * Whether the board point lies on the card.
	 */
	public boolean contains(float x, float y) {
		Point p = getPoint();
		return containsX(x) && p.y <= y && y <= p.y + getHeight();
	}

	public boolean containsX(float x) {
		float left = getX() - originX();
		return left <= x && x <= left + getWidth();
	}

	/**
	 * An action moving a card to the board point (x, y), its top left, in duration seconds. When
	 * it starts, the point becomes the card's resting place and the card takes the current card
	 * size.
	 */
	public static Action moveTo(final float x, final float y, float duration) {
		MoveToAction action = new MoveToAction() {
			@Override
			protected void begin() {
				Actor target = getTarget();
				if (target instanceof TCard) {
					((TCard) target).saveX = x;
					((TCard) target).saveY = y;
					((TCard) target).applySize();
				}
				setPosition(x + originX(), originY() - y - target.getHeight());
				super.begin();
			}
		};
		action.setDuration(duration);
		return action;
	}

	/**
	 * The stage bounds of the visible cards (an empty rectangle when none is).
	 */
	public static Rectangle calcBounds(ArrayList<TCard> cards) {
		Rectangle bounds = null;
		for (TCard card : cards) {
			if (!card.isVisible()) {
				continue;
			}
			Rectangle r = new Rectangle(card.getX(), card.getY(), card.getWidth(), card.getHeight());
			if (bounds == null) {
				bounds = r;
			} else {
				bounds.merge(r);
			}
		}
		return bounds != null ? bounds : new Rectangle();
	}

	// ---- size ----

	public static int getStandardWidth() {
		return standardWidth;
	}

	/**
	 * The width of every card from now on; a card takes it at its next load.
	 */
	public static void setStandardWidth(int width) {
		standardWidth = width;
	}

	// Cards are 1.5 times as high as wide: width 61 gives 92 (91.5 + 0.5).
	public static int getStandardHeight() {
		return (int) (standardWidth * 1.5f + 0.5f);
	}

	// ---- face ----

	public boolean isOpen() {
		return open;
	}

	public boolean isClose() {
		return !open;
	}

	/**
	 * Opens the card. An open card shown face down (setCloseForDisplay) is turned face up
	 * instead. animate turns it over on the table.
	 */
	public void toOpen(boolean animate) {
		boolean shown = isFaceShown();
		if (!open) {
			CardGame.recordMove(this, 1);
			open = true;
		} else {
			closeForDisplay = false;
		}
		flipIfChanged(shown, animate);
	}

	public void toClose(boolean animate) {
		boolean shown = isFaceShown();
		if (open) {
			CardGame.recordMove(this, 2);
			open = false;
		}
		closeForDisplay = false;
		flipIfChanged(shown, animate);
	}

	public boolean isCloseForDisplay() {
		return closeForDisplay;
	}

	/**
	 * true shows an open card face down until the next toOpen.
	 */
	public void setCloseForDisplay(boolean close) {
		closeForDisplay = close;
	}

	/**
	 * true shows the card face up whatever its state, without changing it.
	 */
	public void setOpenForDisplay(boolean show) {
		openForDisplay = show;
	}

	/**
	 * Opens the card but keeps it shown face down; a later toOpen turns it over.
	 */
	public void setOpenAndCloseForDisplay() {
		if (!open) {
			CardGame.recordMove(this, 1);
			open = true;
		}
		closeForDisplay = true;
	}

	private boolean isFaceShown() {
		return type < 0 || openForDisplay || (open && !closeForDisplay);
	}

	private void flipIfChanged(boolean shown, boolean animate) {
		if (animate && shown != isFaceShown() && getStage() != null) {
			flipFromFace = shown;
			flipStart = System.currentTimeMillis();
		}
	}

	// ---- state ----

	public boolean isFixed() {
		return fixed;
	}

	// The games mark cards fixed, e.g. the top card of a completed pile.
	public void toFixed(boolean fixed) {
		this.fixed = fixed;
	}

	public boolean isHidden() {
		return !isVisible();
	}

	public boolean isRed() {
		//ダイヤまたはハート
		return type == 1 || type == 3;
	}

	/**
	 * The colour a joker stands for, as the games set it (-1 none).
	 */
	public int getJokerType() {
		return jokerType;
	}

	public void setJokerType(int jokerType) {
		this.jokerType = jokerType;
	}

	public void setTableNo(int tableNo) {
		this.tableNo = tableNo;
	}

	/**
	 * Clears the looks of a past game; a joker goes back to rank -1.
	 */
	public void reset() {
		highlighted = false;
		openForDisplay = false;
		flipStart = 0;
		if (type == 4) {
			no = -1;
			jokerType = -1;
		}
	}

	public void toHighlight(boolean highlight) {
		// Bases are never highlighted.
		if (type != -1) {
			highlighted = highlight;
		}
	}

	/**
	 * Turns the card into another kind (a space type). refresh shows the new kind at once,
	 * otherwise at the next load.
	 */
	public void toType(int type, boolean refresh) {
		this.type = type;
		if (type < 0) {
			open = true;
		}
		if (refresh) {
			regionGeneration = -1;
		}
	}

	public void toRedealOK() {
		toType(-5, true);
	}

	public void toRedealNG() {
		toType(-6, true);
	}

	public void toRedealNG(boolean refresh) {
		toType(-6, refresh);
	}

	private void applySize() {
		if (getWidth() != standardWidth || getHeight() != getStandardHeight()) {
			setSize(standardWidth, getStandardHeight());
			setOrigin(Align.center);
		}
	}

	// ---- images ----

	public void load() {
		load(null);
	}

	/**
	 * Rebuilds the actor for the current card size: size, resting place and images. atlas gives
	 * the face images; null takes those the design options select. The actor takes no scene2d
	 * touches: CardGameView finds cards through the game, and a touch off the game's cards
	 * reaches the table behind.
	 */
	public void load(TextureAtlas atlas) {
		sourceAtlas = atlas;
		regionGeneration = -1;
		flipStart = 0;
		setTouchable(Touchable.disabled);
		applySize();
		setPosition(saveX + originX(), originY() - saveY - getHeight());
	}

	/**
	 * The image name of the card: "crd_h_12" for the queen of hearts, "crd_joker", or the file
	 * name of a space image (null for a base).
	 */
	private String getImageName() {
		GameOptions options = GameOptions.getInstance();
		switch (type) {
		case -6:
			return options.getSpecialSpaceImage(-2);
		case -5:
			return options.getSpecialSpaceImage(-1);
		case -4:
			return "crd_space_shuffle.png";
		case -3:
			return options.getAltSpaceImage();
		case -2:
			return options.getSpaceImage();
		case 4:
			return "crd_joker";
		default:
			if (type < 0) {
				return null;
			}
			// A suit outside suitChars falls back to suitChars[0].
			char suit = type < suitChars.length ? suitChars[type] : suitChars[0];
			return String.format(Locale.US, "crd_%c_%d", suit, Math.max(no, 1));
		}
	}

	private void prepareImages() {
		if (regionGeneration == imageGeneration) {
			return;
		}
		regionGeneration = imageGeneration;
		String name = getImageName();
		if (name == null) {
			faceRegion = null;
		} else if (type < 0) {
			faceRegion = loadImage(GameOptions.getInstance().getImageDir() + "/" + name);
		} else {
			faceRegion = findFace(name, sourceAtlas);
		}
		if (backImage == null) {
			backImage = findBack();
		}
	}

	/**
	 * A face from the atlas (a downloaded card front), else from the face image files of the
	 * design options, else from the first face set.
	 */
	private static TextureRegion findFace(String name, TextureAtlas atlas) {
		if (atlas == null) {
			atlas = getOptionAtlas();
		}
		if (atlas != null) {
			TextureRegion region = atlas.findRegion(name);
			if (region != null) {
				return region;
			}
		}
		TextureRegion region = faces.get(name);
		if (region == null) {
			region = loadImage(getFaceDir() + "/" + name + ".png");
			if (region == null) {
				region = loadImage(GameOptions.getInstance().getImageDir() + "/card0/" + name + ".png");
			}
			if (region != null) {
				faces.put(name, region);
			}
		}
		return region;
	}

	/**
	 * The face image dir: a preset front "ps_cf_N" has its faces in card(N-1) of the image dir,
	 * the numbering of the older card option (whose presets were migrated to ps_cf_(n+1)); other
	 * fronts use the older option's dir.
	 */
	private static String getFaceDir() {
		GameOptions options = GameOptions.getInstance();
		String front = options.getCardFront();
		if (front != null && front.startsWith("ps_")) {
			try {
				return options.getImageDir() + "/card" + (Integer.parseInt(GameOptions.getThemeId(front)) - 1);
			} catch (NumberFormatException ex) {
				// not a numbered preset
			}
		}
		return options.getFaceImageDir();
	}

	/**
	 * The atlas of a downloaded card front ("name.txt" with its page, in the app's files), or
	 * null for a preset front.
	 */
	private static TextureAtlas getOptionAtlas() {
		String front = GameOptions.getInstance().getCardFront();
		if (front == null || !front.endsWith(".txt")) {
			return null;
		}
		if (!front.equals(faceAtlasName)) {
			if (faceAtlas != null) {
				faceAtlas.dispose();
			}
			faceAtlas = null;
			faceAtlasName = front;
			FileHandle file = Gdx.files.local(front);
			if (file.exists()) {
				try {
					faceAtlas = new TextureAtlas(file);
				} catch (GdxRuntimeException ex) {
					faceAtlas = null;
				}
			}
		}
		return faceAtlas;
	}

	/**
	 * The card back of the design options: a preset ("ps_cb_7" is card_back_7.png in the image
	 * dir), a downloaded back (a file name in the app's files), or, with no name, the custom
	 * back selected in the card back list. A back that cannot be loaded gives card_back_1.png.
	 */
	private static TextureRegion findBack() {
		GameOptions options = GameOptions.getInstance();
		String back = options.getCardBack();
		String path = null;
		if (back == null) {
			int index = options.getCardBackIndex();
			if (options.cardBackList != null && index >= 0 && index < options.cardBackList.size()) {
				path = options.cardBackList.get(index);
			}
		} else if (back.startsWith("ps_")) {
			path = String.format(Locale.US, "%s/card_back_%s.png", options.getImageDir(), GameOptions.getThemeId(back));
		} else {
			path = back;
		}
		TextureRegion region = path != null ? loadImage(path) : null;
		if (region == null) {
			region = loadImage(options.getImageDir() + "/card_back_1.png");
		}
		return region;
	}

	/**
	 * An image file from the assets, or else from the app's files (downloaded and imported
	 * images); null if neither has it.
	 */
	private static TextureRegion loadImage(String path) {
		Texture texture = textures.get(path);
		if (texture == null) {
			FileHandle file = Gdx.files.internal(path);
			if (!file.exists()) {
				file = Gdx.files.local(path);
				if (!file.exists()) {
					return null;
				}
			}
			try {
				texture = new Texture(file);
			} catch (GdxRuntimeException ex) {
				return null;
			}
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			textures.put(path, texture);
		}
		return new TextureRegion(texture);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		prepareImages();
		boolean face = isFaceShown();
		float scaleX = getScaleX();
		if (flipStart != 0) {
			float progress = (System.currentTimeMillis() - flipStart) / FLIP_TIME;
			if (progress >= 1f) {
				flipStart = 0;
			} else {
				scaleX *= Math.abs(1f - 2f * progress);
				if (progress < 0.5f) {
					face = flipFromFace;
				}
			}
		}
		TextureRegion region = face ? faceRegion : backImage;
		if (region == null) {
			return;
		}
		float packed = batch.getPackedColor();
		float r = getColor().r;
		float g = getColor().g;
		if (highlighted) {
			r *= 0.6f;
			g *= 0.6f;
		}
		batch.setColor(r, g, getColor().b, getColor().a * parentAlpha);
		batch.draw(region, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), scaleX, getScaleY(),
				getRotation());
		batch.setPackedColor(packed);
	}

	/**
	 * Registers the cards the game has put on the stage; releaseImages lets go of their images.
	 */
	public static void addAlls(ArrayList<TCard> cards) {
		for (TCard card : cards) {
			if (!allCards.contains(card)) {
				allCards.add(card);
			}
		}
	}

	/**
	 * Shakes the hinted cards (highlighted, 15 degrees each way over a second), then runs
	 * callback. The end runs on the card table, so a card move that drops a card's actions does
	 * not leave the hint on.
	 */
	public static void showHint(final ArrayList<TCard> cards, final Runnable callback) {
		if (inHint || cards.size() <= 0) {
			return;
		}
		inHint = true;
		final ArrayList<TCard> shaken = new ArrayList<TCard>(cards);
		for (TCard card : shaken) {
			card.toHighlight(true);
			card.setOrigin(Align.center);
			card.addAction(Actions.sequence(Actions.rotateTo(15f, 0.25f), Actions.rotateTo(-15f, 0.5f),
					Actions.rotateTo(0f, 0.25f)));
		}
		Action end = Actions.delay(1.0f, Actions.run(new Runnable() {
			@Override
			public void run() {
				for (TCard c : shaken) {
					c.setRotation(0f);
					c.toHighlight(false);
				}
				inHint = false;
				if (callback != null) {
					callback.run();
				}
			}
		}));
		if (parentView != null) {
			parentView.addAction(end);
		} else {
			shaken.get(0).addAction(end);
		}
	}

	/**
	 * Frees the card images (on the GL thread); the cards load them again when next drawn.
	 */
	public static void releaseImages() {
		imageGeneration++;
		for (Texture texture : textures.values()) {
			texture.dispose();
		}
		textures.clear();
		faces.clear();
		backImage = null;
		if (faceAtlas != null) {
			faceAtlas.dispose();
		}
		faceAtlas = null;
		faceAtlasName = null;
		for (TCard card : allCards) {
			card.faceRegion = null;
		}
		allCards.clear();
	}

	/**
	 * Drops the card images from any thread (the activity resumes, a design option changed); they
	 * are freed on the GL thread and loaded again when the cards are next drawn.
	 */
	public static void releaseTexture() {
		if (Gdx.app != null) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					releaseImages();
				}
			});
		}
	}

	/**
	 * After a card back or card front download: the next drawing takes the images anew, so the
	 * new design shows.
	 */
	public static void clearBitmapCache() {
		releaseTexture();
	}
}
