package jp.co.ixvomex.solitaire.common;

import android.graphics.Color;

import jp.co.ixvomex.solitaire.R;

public abstract class Constant {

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
	 * Each entry pairs an option key with a legacy key (third argument) and a restore type.
	 * Entries built without a fourth argument keep syncMode 1.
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

	public final static IOSRestoreItem[] restoreItemsDisplay = {
		new IOSRestoreItem("options.infoMode", 2, "options_info_mode", 2),
		new IOSRestoreItem("options.percentageWinningDeals", 2, "options_percentage_winning_deals"),
 		new IOSRestoreItem("options.scoreType", 2, "options_score_type", 2),
		new IOSRestoreItem("options.stockLocate", 2, "options_stock_locate", 2),
		new IOSRestoreItem("app.dl.cnt", 1, "app.dl.cnt"),

	};

	public final static IOSRestoreItem[] restoreItemsRanking = {
        new IOSRestoreItem("worldRanking.userId", 1, "rankingUserId"),

		new IOSRestoreItem("di.all", 1, "di.all"),
		new IOSRestoreItem("app.dl.items", 1, "app.dl.items"),
		new IOSRestoreItem("app.dl.attrs", 1, "app.dl.attrs"),
    };

	/**
	 * rankingImageNames spell each of these steps as five digits, e.g. 500 gives "w00500_%s". All
	 * three arrays have six entries; keep them aligned.
	 */
	public static final int[] hiscoreSteps = {
		1, 100, 500, 1000, 5000, 10000
	};

	public static final int[] medalIconIds = {
		2131231824,
		2131231825,
		2131231826,
		2131231827,
		2131231828,
		2131231829,
	};

	public static final int[] winStreakMilestones = {
		10, 50, 100, 200, 300, 500,
	};

	/**
	 * %s is a format placeholder, filled in with String.format.
	 */
	public static final String[] rankingImageNames = {
			"w00001_%s",
			"w00100_%s",
			"w00500_%s",
			"w01000_%s",
			"w05000_%s",
			"w10000_%s",
	};

	public static int selectedIndex;
	public static float overlayAlpha = 0.8f;

	public static int scoreBackgroundColor;
	public static int scoreTextColor;

	static {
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
	public static final int[] PET_CARD_IMAGES = JEWELRY_CARD_IMAGES;
	public static final int[] CUSTOM_CARD_IMAGES = JEWELRY_CARD_IMAGES;
	public static final int[] backgroundImages = {
		R.drawable.option_background_item, R.drawable.option_background_item, R.drawable.option_background_item,
		R.drawable.option_background_item, R.drawable.option_background_item, R.drawable.option_background_item,
		R.drawable.option_background_item, R.drawable.option_background_item,
	};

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
	 * Ordered by ascending requiredPoints, from 0 up to 83000. pointsBeforeRank depends on this
	 * array order.
	 */
	public static final RankItem[] rankItems = {
			new RankItem(0, 2131887019, 0, 2131231820, 0, 2131231401, "Rank_V1_B", 0),
			new RankItem(0, 2131887033, 1200, 2131231818, 0, 2131231399, "Rank_V2_R1", 100),
			new RankItem(0, 2131887024, 2100, 2131231811, 0, 2131231392, "Rank_V2_R2", 150),
			new RankItem(0, 2131887038, 4650, 2131231817, 0, 2131231398, "Rank_V2_R3", 200),
			new RankItem(0, 2131887030, 6900, 2131231815, 0, 2131231396, "Rank_V3_E1", 200),
			new RankItem(0, 2131887023, 10200, 2131231819, 0, 2131231400, "Rank_V3_E2", 250),
			new RankItem(0, 2131887035, 15100, 2131231806, 0, 2131231387, "Rank_V3_E3", 300),
			new RankItem(0, 2131887029, 20950, 2131231816, 0,  2131231397, "Rank_V4_A1", 300),
			new RankItem(0, 2131887022, 29050, 2131231804, 0,  2131231385, "Rank_V4_A2", 350),
			new RankItem(0, 2131887034, 40350, 2131231810, 0,  2131231391, "Rank_V4_A3", 400),
			new RankItem(0, 2131887031, 44400, 2131231805, 0, 2131231386, "Rank_V5_EX1", 400),
			new RankItem(0, 2131887028, 48850, 2131231814, 0, 2131231395, "Rank_V5_EX2", 420),
			new RankItem(0, 2131887020, 53700, 2131231808, 0, 2131231389, "Rank_V5_EX3", 450),
			new RankItem(0, 2131887026, 59050, 2131231821, 0, 2131231402, "Rank_V5_EX4", 480),
			new RankItem(0, 2131887036, 64900, 2131231809, 0, 2131231390, "Rank_V5_EX5", 500),
			new RankItem(0, 2131887032, 68200, 2131231822, 0, 2131231403, "Rank_V6_M1", 500),
			new RankItem(0, 2131887021, 71650, 2131231812, 0, 2131231393, "Rank_V6_M2", 520),
			new RankItem(0, 2131887027, 75250, 2131231813, 0, 2131231394, "Rank_V6_M3", 550),
			new RankItem(0, 2131887025, 79050, 2131231807, 0, 2131231388, "Rank_V6_M4", 580),
			new RankItem(0, 2131887037, 83000, 2131231823, 0,  2131231404, "Rank_V6_M5", 600),
	};

	public static final int[] rankTitleIds = {
			17, 18, 20, 21, 22, 23,
	};

	public static final int[] rankPromotionIds = {
			5, 6, 12,
	};

	// sum of the required points of all ranks before the given one
	public static long pointsBeforeRank(RankItem rankItem) {
		long sum = 0;
		// Matches by reference, so rankItem must be an element of rankItems; any other instance
		// sums every rank. Example: the third rank gives 0 + 1200 = 1200, the fourth 0 + 1200 +
		// 2100 = 3300.
		for (RankItem item : Constant.rankItems) {
			if (item == rankItem) break;	// zero for the first rank
			sum += item.requiredPoints;
		}
		return sum;
	}

	public static final class AnalyticsEvent {
	}

    /**
     * syncMode stays 1 unless the four-argument constructor sets it.
     */
    public static class IOSRestoreItem {

        public String optionKey;
        public int restoreType;
        public String legacyKey;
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
		/**
		 * debugRanking switches to plain HTTP on port 8081. Both URLs end in "/" so paths can be
		 * appended directly.
		 */
		public static final String getBaseUrl() {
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

		/**
		 * debugGallery selects the gallery_st directory instead of gallery. Both URLs end in "/".
		 */
		public static final String getGalleryBaseUrl() {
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
		 * Five icons, the same count as standardCardImages; keep the lengths equal.
		 */
		public static final int[] standardCardIcons = {
				2131231020,
				2131231016,
				2131231012,
				2131231018,
				2131231021,
		};

		/**
		 * Four icons, the same count as reducedCardImages.
		 */
		public static final int[] reducedCardIcons = {
				2131231014,
				2131231012,
				2131231018,
				2131231021,
		};

		/**
		 * Alternative five-icon set, the same length as standardCardIcons.
		 */
		public static final int[] altCardIcons = {
				2131231023,
				2131231017,
				2131231013,
				2131231019,
				2131231022,
		};

		/**
		 * Alternative four-icon set, the same length as reducedCardIcons.
		 */
		public static final int[] altReducedCardIcons = {
				2131231015,
				2131231013,
				2131231019,
				2131231022,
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
