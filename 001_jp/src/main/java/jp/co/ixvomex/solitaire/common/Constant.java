/*
 * Central store of app-wide constants and a few mutable static settings. It holds preference key
 * names, tables mapping option keys to legacy keys for restoring settings, medal and win-streak
 * step tables, the rank ladder with point thresholds and bonuses, and gallery card image names and
 * icons. Several arrays are parallel and must be edited together by index. pointsBeforeRank is the
 * only computation, and the content-server base URLs switch on GameOptions debug flags. Many
 * nested classes are empty and hold no members.
 */
package jp.co.ixvomex.solitaire.common;

import android.graphics.Color;

import jp.co.ixvomex.solitaire.R;

public abstract class Constant {

	/**
	 * Mixes full key names such as "review" with prefixes that end in "_" or ".", such as
	 * "hiscore_" and "DC.".
	 */
	public final static String[] prefKeys = {
		"rankingAgreement", "rankingUserId", "hiscore_",
		"GooglePlus.", "options_",
		"deviceOrientation", "favorite",
		"selectedCategory", "winningDeals.", "daily.",
		"winning_offset_", "review", "selectedSettingTab", "first",
		"DC.", "sg.f", "options.dmc", "di.",
		"app."
	};

	/**
	 * Each entry pairs a current option key with a restore type (1 or 2 in every table here) and
	 * the legacy key it is read from. The four-argument form also sets syncMode, which is
	 * otherwise 1. Most legacy keys differ from the option key; for example, "options.saveGame"
	 * reads "options_save_playing". The block commented as unprefixed uses identical names on both
	 * sides.
	 */
	public final static IOSRestoreItem[] restoreItemsOptions = {

		new IOSRestoreItem("first.autoAlignmentMoved", 1, "first.autoAlignmentMoved"),

		new IOSRestoreItem("options.autoAlignmentCard", 2, "options_auto_alignment_card", 2),
		new IOSRestoreItem("options.bigShowAnime", 2, "options.bigShowAnime"),
		new IOSRestoreItem("options.clearAnime", 2, "options_clear_anime", 2),
		new IOSRestoreItem("options.dragHighlight", 2, "options_drag_highlight", 2),
		new IOSRestoreItem("options.dragZoom", 2, "options_drag_zoom", 2),
		new IOSRestoreItem("options.easyStockOpen", 2, "options_easy_stock_open", 2),
		new IOSRestoreItem("options.leftFlickUndo", 2, "options_leftFlickUndo", 2),
		new IOSRestoreItem("options.ngAnime", 2, "options_ng_anime", 2),
		new IOSRestoreItem("options.noStatusbar", 2, "options_no_statusbar", 2),
		new IOSRestoreItem("options.saveGame", 2, "options_save_playing", 2),
		new IOSRestoreItem("options.smallGapTableauClosed", 2, "options_smallGapTableauClosed", 2),

		new IOSRestoreItem("options.winningDeals", 2, "options_current_game_winning_deals"),

		new IOSRestoreItem("options.bronzeGetPopup", 2, "options_bronzeGetPopup"),
		new IOSRestoreItem("options.darkMode", 2, "options_darkMode"),
		new IOSRestoreItem("options.darkModeAuto2", 2, "options_darkModeAuto"),
		new IOSRestoreItem("options.completeRow", 2, "options_completeRow"),

		new IOSRestoreItem("worldRanking.agree", 1, "rankingAgreement"),

		// these keys have no prefix
		new IOSRestoreItem("sg.f", 2, "sg.f"),
		new IOSRestoreItem("DC.y.f", 2, "DC.y.f"),
		new IOSRestoreItem("DC.c.f", 2, "DC.c.f"),
		new IOSRestoreItem("options.dmc", 2, "options.dmc"),
		new IOSRestoreItem("app.gac", 1, "app.gac"),
		new IOSRestoreItem("app.dl.finish", 1, "app.dl.finish"),
		new IOSRestoreItem("app.dap", 1, "app.dap"),
	};

	/**
	 * Restore entries for display settings, in the same format as restoreItemsOptions.
	 */
	public final static IOSRestoreItem[] restoreItemsDisplay = {
		new IOSRestoreItem("options.infoMode", 2, "options_info_mode", 2),
		new IOSRestoreItem("options.percentageWinningDeals", 2, "options_percentage_winning_deals"),
 		new IOSRestoreItem("options.scoreType", 2, "options_score_type", 2),
		new IOSRestoreItem("options.stockLocate", 2, "options_stock_locate", 2),
		new IOSRestoreItem("app.dl.cnt", 1, "app.dl.cnt"),

	};

	/**
	 * Restore entries for the ranking user id and the di. and app.dl. stored data, all with
	 * restore type 1.
	 */
	public final static IOSRestoreItem[] restoreItemsRanking = {
        new IOSRestoreItem("worldRanking.userId", 1, "rankingUserId"),

		new IOSRestoreItem("di.all", 1, "di.all"),
		new IOSRestoreItem("app.dl.items", 1, "app.dl.items"),
		new IOSRestoreItem("app.dl.attrs", 1, "app.dl.attrs"),
    };

	/**
	 * hiscoreSteps, medalIconIds and rankingImageNames each have six entries that line up by
	 * index; for example, index 3 is step 1000, medal_w01000 and "w01000_%s". Keep their order and
	 * lengths in step.
	 */
	public static final int[] hiscoreSteps = {
		1, 100, 500, 1000, 5000, 10000
	};

	public static final int[] medalIconIds = {
		R.drawable.medal_w00001,
		R.drawable.medal_w00100,
		R.drawable.medal_w00500,
		R.drawable.medal_w01000,
		R.drawable.medal_w05000,
		R.drawable.medal_w10000,
	};

	/**
	 * Ascending win-streak counts from 10 to 500.
	 */
	public static final int[] winStreakMilestones = {
		10, 50, 100, 200, 300, 500,
	};

	/**
	 * Each name keeps one %s placeholder, so String.format with one argument fills it in.
	 */
	public static final String[] rankingImageNames = {
			"w00001_%s",
			"w00100_%s",
			"w00500_%s",
			"w01000_%s",
			"w05000_%s",
			"w10000_%s",
	};

	/**
	 * Mutable statics shared by every user of Constant; overlayAlpha starts at 0.8.
	 */
	public static int selectedIndex;
	public static float overlayAlpha = 0.8f;

	public static int scoreBackgroundColor;
	public static int scoreTextColor;

	static {
		// Score colours are set in the static initializer: an opaque black background and white
		// text. Both fields are non-final and can be changed at runtime.
		scoreBackgroundColor = Color.rgb(0, 0, 0);
		scoreTextColor = Color.rgb(255, 255, 255);
	}

	/** Drag threshold in pixels, worked out from the screen's short side on first use. */
	public static int dragThreshold;
	public static int dragThresholdDivisor = 40;

	/** Card back numbers that take the alternative (reddish) drag highlight; none in this copy. */
	public static final int[] ALT_HIGHLIGHT_BACKS = {};

	// Thumbnails of the older option screens (card backs by type, preset backgrounds).
	public static final int[] JEWELRY_CARD_IMAGES = {
		R.drawable.option_card_back_item, R.drawable.option_card_back_item, R.drawable.option_card_back_item,
		R.drawable.option_card_back_item, R.drawable.option_card_back_item, R.drawable.option_card_back_item,
	};
	/**
	 * PET_CARD_IMAGES and CUSTOM_CARD_IMAGES are the same array object as JEWELRY_CARD_IMAGES, so
	 * writing an element through one name changes all three.
	 */
	public static final int[] PET_CARD_IMAGES = JEWELRY_CARD_IMAGES;
	public static final int[] CUSTOM_CARD_IMAGES = JEWELRY_CARD_IMAGES;
	public static final int[] backgroundImages = {
		R.drawable.option_background_item, R.drawable.option_background_item, R.drawable.option_background_item,
		R.drawable.option_background_item, R.drawable.option_background_item, R.drawable.option_background_item,
		R.drawable.option_background_item, R.drawable.option_background_item,
	};

	/**
	 * One step of the rank ladder: title string, points required, icon, badge drawable, key string
	 * and bonus value.
	 */
	public static class RankItem {
		public int rankFlag;
		public int titleId;
		public int requiredPoints;
		public int iconId;
		public int extra;

		public int badgeId;
		public String rankKey;
		public int bonus;

		public RankItem(int rankFlag, int titleId, int requiredPoints, int iconId, int extra, int badgeId, String rankKey, int bonus) {
			this.rankFlag = rankFlag;
			this.titleId = titleId;
			this.requiredPoints = requiredPoints;
			this.iconId = iconId;

			this.badgeId = badgeId;
			this.rankKey = rankKey;
			this.bonus = bonus;
		}
	}

	/**
	 * Ordered by ascending requiredPoints, from 0 for the first rank to 83000 for the twentieth.
	 * pointsBeforeRank depends on this array order, so inserting a rank shifts the totals of every
	 * later rank.
	 */
	public static final RankItem[] rankItems = {
			new RankItem(0, R.string.rank_title_v1_b, 0, R.drawable.rank_icon_v1_b, 0, R.drawable.rank_badge_v1_b, "Rank_V1_B", 0),
			new RankItem(0, R.string.rank_title_v2_r1, 1200, R.drawable.rank_icon_v2_r1, 0, R.drawable.rank_badge_v2_r1, "Rank_V2_R1", 100),
			new RankItem(0, R.string.rank_title_v2_r2, 2100, R.drawable.rank_icon_v2_r2, 0, R.drawable.rank_badge_v2_r2, "Rank_V2_R2", 150),
			new RankItem(0, R.string.rank_title_v2_r3, 4650, R.drawable.rank_icon_v2_r3, 0, R.drawable.rank_badge_v2_r3, "Rank_V2_R3", 200),
			new RankItem(0, R.string.rank_title_v3_e1, 6900, R.drawable.rank_icon_v3_e1, 0, R.drawable.rank_badge_v3_e1, "Rank_V3_E1", 200),
			new RankItem(0, R.string.rank_title_v3_e2, 10200, R.drawable.rank_icon_v3_e2, 0, R.drawable.rank_badge_v3_e2, "Rank_V3_E2", 250),
			new RankItem(0, R.string.rank_title_v3_e3, 15100, R.drawable.rank_icon_v3_e3, 0, R.drawable.rank_badge_v3_e3, "Rank_V3_E3", 300),
			new RankItem(0, R.string.rank_title_v4_a1, 20950, R.drawable.rank_icon_v4_a1, 0,  R.drawable.rank_badge_v4_a1, "Rank_V4_A1", 300),
			new RankItem(0, R.string.rank_title_v4_a2, 29050, R.drawable.rank_icon_v4_a2, 0,  R.drawable.rank_badge_v4_a2, "Rank_V4_A2", 350),
			new RankItem(0, R.string.rank_title_v4_a3, 40350, R.drawable.rank_icon_v4_a3, 0,  R.drawable.rank_badge_v4_a3, "Rank_V4_A3", 400),
			new RankItem(0, R.string.rank_title_v5_ex1, 44400, R.drawable.rank_icon_v5_ex1, 0, R.drawable.rank_badge_v5_ex1, "Rank_V5_EX1", 400),
			new RankItem(0, R.string.rank_title_v5_ex2, 48850, R.drawable.rank_icon_v5_ex2, 0, R.drawable.rank_badge_v5_ex2, "Rank_V5_EX2", 420),
			new RankItem(0, R.string.rank_title_v5_ex3, 53700, R.drawable.rank_icon_v5_ex3, 0, R.drawable.rank_badge_v5_ex3, "Rank_V5_EX3", 450),
			new RankItem(0, R.string.rank_title_v5_ex4, 59050, R.drawable.rank_icon_v5_ex4, 0, R.drawable.rank_badge_v5_ex4, "Rank_V5_EX4", 480),
			new RankItem(0, R.string.rank_title_v5_ex5, 64900, R.drawable.rank_icon_v5_ex5, 0, R.drawable.rank_badge_v5_ex5, "Rank_V5_EX5", 500),
			new RankItem(0, R.string.rank_title_v6_m1, 68200, R.drawable.rank_icon_v6_m1, 0, R.drawable.rank_badge_v6_m1, "Rank_V6_M1", 500),
			new RankItem(0, R.string.rank_title_v6_m2, 71650, R.drawable.rank_icon_v6_m2, 0, R.drawable.rank_badge_v6_m2, "Rank_V6_M2", 520),
			new RankItem(0, R.string.rank_title_v6_m3, 75250, R.drawable.rank_icon_v6_m3, 0, R.drawable.rank_badge_v6_m3, "Rank_V6_M3", 550),
			new RankItem(0, R.string.rank_title_v6_m4, 79050, R.drawable.rank_icon_v6_m4, 0, R.drawable.rank_badge_v6_m4, "Rank_V6_M4", 580),
			new RankItem(0, R.string.rank_title_v6_m5, 83000, R.drawable.rank_icon_v6_m5, 0,  R.drawable.rank_badge_v6_m5, "Rank_V6_M5", 600),
	};

	public static final int[] rankTitleIds = {
			17, 18, 20, 21, 22, 23,
	};

	public static final int[] rankPromotionIds = {
			5, 6, 12,
	};

	// sum of the required points of all ranks before the given one
	public static long pointsBeforeRank(RankItem rankItem) {
		// Walks rankItems in order, adding requiredPoints until it meets rankItem by reference.
		// For the third rank (Rank_V2_R2) it returns 0 + 1200 = 1200. An item not in the array,
		// including an equal copy, never matches, so the total of all twenty ranks is returned.
		long sum = 0;
		for (RankItem item : Constant.rankItems) {
			if (item == rankItem) break;	// zero for the first rank
			sum += item.requiredPoints;
		}
		return sum;
	}

	public static final class AnalyticsEvent {
	}

    /**
     * Plain holder with public mutable fields, so changing an entry at runtime changes the shared
     * table.
     */
    public static class IOSRestoreItem {

        public String optionKey;
        public int restoreType;
        public String legacyKey;
        /**
         * Defaults to 1 when the three-argument constructor is used.
         */
        public int syncMode = 1;

        public IOSRestoreItem(String optationKey, int restoreType, String legacyKey) {
            this.optionKey = optationKey;
            this.restoreType = restoreType;
            this.legacyKey = legacyKey;
        }

        public IOSRestoreItem(String optationKey, int restoreType, String legacyKey, int syncMode) {
            this.optionKey = optationKey;
            this.restoreType = restoreType;
            this.legacyKey = legacyKey;
            this.syncMode = syncMode;
        }
    }

	public abstract static class Ranking {
		public static final String getBaseUrl() {
			// debugRanking selects the plain-HTTP server on port 8081; otherwise the HTTPS base is
			// returned. Both end in "/", so callers append relative paths.
			if (GameOptions.debugRanking) {
				return "http://content-server.example:8081/";
			}
			return "https://content-server.example/";
		}
	}

	public abstract class Analyze {

	}

	public static class AchievementItem {
	}

	public abstract static class Achievements {

		/**
		 * Achievement tiers are empty arrays, so loops over them do nothing.
		 */
		public static final AchievementItem[] itemsTier1 = {

		};

		public static final AchievementItem[] itemsTier2 = {

		};

		public static final AchievementItem[] itemsTier3 = {

		};
	}

	public static final class DailyChallenge {

	}

	public abstract class DarkMode {

	}

	public static class Campaign {

	}

	public abstract static class Gallery {

		public static final String getGalleryBaseUrl() {
			// debugGallery switches to the gallery_st directory instead of gallery.
			if (GameOptions.debugGallery) {
				return "https://content-server.example/common_contents/gallery_st/";
			}
			return "https://content-server.example/common_contents/gallery/";
		}

		// 1,2,11,12,13
		public static final String[] standardCardImages = {
				"crd_s_1.png",
				"crd_d_2.png",
				"crd_c_11.png",
				"crd_h_12.png",
				"crd_s_13.png",
		};

		// 1,11,12,13
		public static final String[] reducedCardImages = {
				"crd_d_1.png",
				"crd_c_11.png",
				"crd_h_12.png",
				"crd_s_13.png",
		};

		// 1,1,2,11,12,13
		public static final String[] allCardImages = {
				"crd_s_1.png",
				"crd_d_1.png",
				"crd_d_2.png",
				"crd_c_11.png",
				"crd_h_12.png",
				"crd_s_13.png",
		};

		/**
		 * Icon arrays line up by index with the name lists above: standardCardIcons with
		 * standardCardImages (five entries), and reducedCardIcons with reducedCardImages (four).
		 */
		public static final int[] standardCardIcons = {
				R.drawable.icon_crd_s_1,
				R.drawable.icon_crd_d_2,
				R.drawable.icon_crd_c_11,
				R.drawable.icon_crd_h_12,
				R.drawable.icon_crd_s_13,
		};

		public static final int[] reducedCardIcons = {
				R.drawable.icon_crd_d_1,
				R.drawable.icon_crd_c_11,
				R.drawable.icon_crd_h_12,
				R.drawable.icon_crd_s_13,
		};

		/**
		 * Alternative "_b" drawables in the same order as standardCardIcons and reducedCardIcons,
		 * so an index picks the same card in either set.
		 */
		public static final int[] altCardIcons = {
				R.drawable.icon_crd_s_1_b,
				R.drawable.icon_crd_d_2_b,
				R.drawable.icon_crd_c_11_b,
				R.drawable.icon_crd_h_12_b,
				R.drawable.icon_crd_s_13_b,
		};

		public static final int[] altReducedCardIcons = {
				R.drawable.icon_crd_d_1_b,
				R.drawable.icon_crd_c_11_b,
				R.drawable.icon_crd_h_12_b,
				R.drawable.icon_crd_s_13_b,
		};

	}

	public static class Wall {

	}

	public abstract class WinningDeals {

	}

	public abstract class Coin {

	}

	public static final class DailyCleared {

	}
}
