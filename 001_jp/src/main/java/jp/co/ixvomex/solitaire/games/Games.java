package jp.co.ixvomex.solitaire.games;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.misc.MiscUtils;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.TCard;
import jp.co.ixvomex.solitaire.util.MyListItem;

/**
 * The game factory and id table. Each id maps to the class that serves it: the ids a class tests,
 * plus the ids that share their winning deals with one of them (DatabaseManager's paired ids 5,
 * 12, 27, 4 and 87).
 */
public class Games {
    /**
     * Returns null for an id no class here serves.
     */
    public static CardGame create(CardGameView view, String id) {
        switch (id) {
            case "0":
            case "1":
            case "2":
            case "3":
            case "30":
            case "31":
            case "49":
            case "50":
            case "100":
            case "112":
            case "113":
            case "117":
            case "118":
            case "119":
            case "120":
            case "131":
            case "132":
            case "133":
            case "134":
                return new Klondike(view, id);
            case "5":
            case "6":
            case "7":
            case "8":
            case "116":
                return new Pyramid(view, id);
            case "26":
            case "33":
            case "34":
            case "42":
            case "64":
            case "67":
            case "84":
            case "129":
                return new Canfield(view, id);
            case "40":
            case "43":
            case "44":
            case "56":
            case "57":
                return new Spiderette(view, id);
            case "108":
            case "124":
            case "130":
                return new AustralianPatience(view, id);
            case "4":
            case "77":
            case "87":
            case "90":
            case "91":
            case "95":
                return new FreeCell(view, id);
            case "18":
            case "27":
            case "61":
                return new Golf(view, id);
            case "78":
            case "83":
                return new EightOff(view, id);
            case "68":
            case "69":
                return new FourSeasons(view, id);
            case "71":
            case "82":
                return new Gaps(view, id);
            case "24":
                return new Amazon(view, id);
            case "126":
                return new Bisley(view, id);
            case "110":
                return new Carpet(view, id);
            case "19":
                return new FlowerGarden(view, id);
            case "12":
            case "13":
                return new AcesUp(view, id);
            case "139":
            case "140":
            case "141":
                // The restricted ids are sudoku, played on FlutterSudokuActivity once PlayScreen
                // hands the game over: the play screen holds a game that deals no cards.
                return new CardGame(view, id) {
                    protected void refreshBoard() {}
                    protected void layoutCards(int width, int height) {}
                    protected void setupCards() {}
                    public ArrayList<TCard> findCardList(float x, float y) { return null; }
                    public TCard findCardNear(TCard baseCard, float dx, float dy) { return null; }
                    public TCard findCardAt(float x, float y) { return null; }
                    public void updateLayoutForSize(int width, int height) {}
                };
            default:
                return null;
        }
    }

    /**
     * Games with a set of winning deals (GameOptions' preset games).
     */
    public static boolean hasWinningDeals(String id) {
        return GameOptions.isPresetGame(id);
    }

    /**
     * Old game number to game id, for backups that name games by number. The numbers are the ids
     * themselves, for the ids created here.
     */
    public static HashMap<Integer, String> getGameNames() {
        return new HashMap<Integer, String>() {
            {
                MiscUtils.putFourIntKeys(0, this, "0", 1, "1", 2, "2", 3, "3");
                MiscUtils.putFourIntKeys(4, this, "4", 5, "5", 6, "6", 7, "7");
                MiscUtils.putFourIntKeys(8, this, "8", 12, "12", 13, "13", 18, "18");
                MiscUtils.putFourIntKeys(19, this, "19", 24, "24", 26, "26", 27, "27");
                MiscUtils.putFourIntKeys(30, this, "30", 31, "31", 33, "33", 34, "34");
                MiscUtils.putFourIntKeys(40, this, "40", 42, "42", 43, "43", 44, "44");
                MiscUtils.putFourIntKeys(49, this, "49", 50, "50", 56, "56", 57, "57");
                MiscUtils.putFourIntKeys(61, this, "61", 64, "64", 67, "67", 68, "68");
                MiscUtils.putFourIntKeys(69, this, "69", 71, "71", 77, "77", 78, "78");
                MiscUtils.putFourIntKeys(82, this, "82", 83, "83", 84, "84", 87, "87");
                MiscUtils.putFourIntKeys(90, this, "90", 91, "91", 95, "95", 100, "100");
                MiscUtils.putFourIntKeys(108, this, "108", 110, "110", 112, "112", 113, "113");
                MiscUtils.putFourIntKeys(116, this, "116", 117, "117", 118, "118", 119, "119");
                MiscUtils.putFourIntKeys(120, this, "120", 124, "124", 126, "126", 129, "129");
                MiscUtils.putFourIntKeys(130, this, "130", 131, "131", 132, "132", 133, "133");
                put(134, "134");
            }
        };
    }

    /**
     * The listed games (GameOptions.getAllGames, sorted by name) that a class here serves, with
     * the restricted ones (sudoku) when asked.
     */
    public static ArrayList<MyListItem> getGameList(boolean includeRestrictedIds) {
        ArrayList<MyListItem> list = new ArrayList<MyListItem>();
        HashMap<Integer, String> served = getGameNames();
        for (MyListItem item : GameOptions.getAllGames(includeRestrictedIds)) {
            if (served.containsValue(item.valueFor("game_id")) || GameOptions.isRestricted(item.valueFor("game_id"))) {
                list.add(item);
            }
        }
        return list;
    }

    public static String getGameTitle(String id) {
        return GameOptions.getGameItem(id).valueFor("game_name");
    }
}
