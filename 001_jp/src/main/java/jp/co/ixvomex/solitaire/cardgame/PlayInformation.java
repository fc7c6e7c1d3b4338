/*
 * Defines per-game-type play statistics as mutable public fields: PlayInfoItem holds play and
 * clear counts, total play time, the fewest and most moves on a clear, and win streaks, all zero
 * until set, while PlayInfoItemAll adds a start date string stamped when it is built.
 */
package jp.co.ixvomex.solitaire.cardgame;

import java.io.Serializable;
import java.util.Date;

import jp.co.ixvomex.solitaire.util.MyHelpers;

/*
* ゲーム・プレイに関する情報をゲームタイプ別に保持するクラス
*/
public abstract class PlayInformation {
    public static class PlayInfoItem implements Serializable {
        // プレイログのゲームタイプ
        public String    itemKey;
        // プレイ回数
        public int    countPlay;
        // クリア回数
        public int    countClear;
        // 全体のプレイ時間
        public long allPlayTime;

        // クリア時の最短移動回数
        public int countClearMinMoves;
        // クリア時の最長移動回数
        public int countClearMaxMoves;

        // 連勝回数
        public int countStraightVictory;
        // 最高連勝回数
        public int maxStraightVictory;

        public PlayInfoItem(String key) {
            itemKey = key;
        }
    }

    public static class PlayInfoItemAll extends PlayInfoItem {
        public String startDate;

        public PlayInfoItemAll() {
            // Uses the fixed key "-1" rather than a game type.
            super("-1");
            this.startDate = MyHelpers.formatDate(new Date(), "yyyy/MM/dd");
        }
    }
}
