package jp.co.ixvomex.solitaire.common;

import java.util.HashMap;

/**
 * Demo plays bundled with the app, replayed by CardGame: per game id, the deal code and the
 * recorded play items (AutoPlayManager.load). No demo data ships with this source, so the set is
 * empty and the play screen opens a video page instead.
 */
public abstract class DemoPlayData {
    // gameId -> {deal code, play items}
    private static final HashMap<String, String[]> demos = new HashMap<String, String[]>();

    public static boolean hasDemo(String gameId) {
        return demos.containsKey(gameId);
    }

    // {deal code, play items}, or null when the game has no demo.
    public static String[] getDemo(String gameId) {
        return demos.get(gameId);
    }
}
