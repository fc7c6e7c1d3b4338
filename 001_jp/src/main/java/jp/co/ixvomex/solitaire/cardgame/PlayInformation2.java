/*
 * Holds the same per-game-type play statistics as PlayInformation.PlayInfoItem and bridges record
 * formats. An item can be built from the older PlayInformation item or from a JSON object with
 * abbreviated keys, and convertItem copies one into a PlayInformation3.PlayInfoItem under a key
 * the caller chooses. The fixed serialVersionUIDs let Java serialization keep reading stored
 * instances while the fields stay compatible.
 */
package jp.co.ixvomex.solitaire.cardgame;

import java.io.Serializable;
import java.util.Date;

import jp.co.ixvomex.solitaire.gameparts.PlayInformation3;
import jp.co.ixvomex.solitaire.util.MyHelpers;

import org.json.JSONException;
import org.json.JSONObject;

/*
* ゲーム・プレイに関する情報をゲームタイプ別に保持するクラス
*/
public abstract class PlayInformation2 {
    public static class PlayInfoItem implements Serializable {
        private static final long serialVersionUID = -7109362727154299114L;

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
            this.itemKey = key;
        }

        /**
         * Copies every statistic field into a new PlayInformation3 item. The key comes from the
         * key argument, not from fromItem.itemKey, so a converted record can be filed under a
         * different game type.
         */
        public static PlayInformation3.PlayInfoItem convertItem(String key, PlayInfoItem fromItem) {
            PlayInformation3.PlayInfoItem
                    item = new PlayInformation3.PlayInfoItem(key);

            item.countPlay = fromItem.countPlay;
            item.countClear = fromItem.countClear;
            item.allPlayTime = fromItem.allPlayTime;
            item.countClearMinMoves = fromItem.countClearMinMoves;
            item.countClearMaxMoves = fromItem.countClearMaxMoves;
            item.countStraightVictory = fromItem.countStraightVictory;
            item.maxStraightVictory = fromItem.maxStraightVictory;

            // Makes sure the new item has a non-null hiscores string, which is empty when nothing
            // has set one.
            if (item.getHiscores() == null) {
                item.setHiscores("");
            }

            return item;
        }

        /**
         * Reads each field with getInt, which throws JSONException when a key such as "cntPl" is
         * missing or not numeric, so a partial object yields no item.
         */
        public PlayInfoItem(String itemKey, JSONObject obj) throws JSONException {
            this.itemKey = itemKey;
            this.countPlay = obj.getInt("cntPl");
            this.countClear = obj.getInt("cntCl");
            this.allPlayTime = obj.getInt("alPT");
            this.countClearMinMoves = obj.getInt("cntClrMnM");
            this.countClearMaxMoves = obj.getInt("cntClrMxM");
            this.countStraightVictory = obj.getInt("cntStV");
            this.maxStraightVictory = obj.getInt("mxStV");
        }


        /**
         * Copies the older PlayInformation item field by field, keeping its key.
         */
        public PlayInfoItem(PlayInformation.PlayInfoItem fromItem) {
            this.itemKey = fromItem.itemKey;
            this.countPlay = fromItem.countPlay;
            this.countClear = fromItem.countClear;
            this.allPlayTime = fromItem.allPlayTime;
            this.countClearMinMoves = fromItem.countClearMinMoves;
            this.countClearMaxMoves = fromItem.countClearMaxMoves;
            this.countStraightVictory = fromItem.countStraightVictory;
            this.maxStraightVictory = fromItem.maxStraightVictory;
        }

    }

    public static class PlayInfoItemAll extends PlayInfoItem {
        private static final long serialVersionUID = -8023390126424438148L;
        public String startDate;

        public PlayInfoItemAll() {
            super("-1");
            this.startDate = MyHelpers.formatDate(new Date(), "yyyy/MM/dd");
        }
    }
}
