/*
 * Adds free cells to the tableau game base and builds the shared rules for FreeCell-style games on
 * top of it: cell layout, suit-by-suit foundation building from the ace, tableau stack moves
 * limited by free slots, and a score bonus. Each list holds one entry under its cards, so a size
 * of 1 counts as empty throughout. Moves go through moveToFreeCell or moveCardStack. Each detaches
 * the card from its source list by list type (0 tableau, 1 foundation, 4 free cell) and attaches
 * it to the target. While autoPlayManager is recording it logs the move, then queues pile
 * refreshes on the view and animates the cards.
 */
package jp.co.ixvomex.solitaire.games;

import android.util.SparseArray;

import java.util.ArrayList;

import jp.co.ixvomex.solitaire.common.AppBean;
import jp.co.ixvomex.solitaire.common.GameOptions;
import jp.co.ixvomex.solitaire.gameparts.AutoPlayManager;
import jp.co.ixvomex.solitaire.gameparts.CardGameView;
import jp.co.ixvomex.solitaire.gameparts.Point;
import jp.co.ixvomex.solitaire.gameparts.TCard;

abstract class FreecellBase extends TableauBase {
    protected static int edgeMargin = 7;
    protected int freeCellX;
    protected int freeCellY;
    /**
     * One list per free cell, indexed by the cell number stored in each card as list index with
     * list type 4.
     */
    ArrayList<ArrayList<TCard>> freeCells = new ArrayList();
    int freeCellCount = 4;
    protected static int columnSpacing = 3;

    public FreecellBase(CardGameView view, String gameId) {
        super(view, gameId);
    }

    @Override
    protected int[] takeFromReserve(TCard card) {
        if (card.getListType() == 4) {
            ArrayList<TCard> cell = freeCells.get(card.getListIndex());
            // The position inside the cell is only looked up while a move is being recorded;
            // otherwise 0 is returned with the cell index.
            int position = autoPlayManager.recording ? cell.indexOf(card) : 0;
            int[] result = new int[] { card.getListIndex(), position };
            cell.remove(card);
            return result;
        }
        return null;
    }

    @Override
    protected void applyOptions() {
        super.applyOptions();
        completeRowEnabled = GameOptions.getInstance().completeRow;
    }

    @Override
    protected int findDropColumn(TCard card, int column) {
        // With no foundation lists at all, -1 is returned before any list is read.
        int count = foundationPiles.size();
        int result = -1;
        if (count <= 0) {
            return -1;
        }
        // A given column is only tested on its own; the scan below runs only when no column was
        // given.
        if ((column >= 0) && isSequential(foundationPiles.get(column).get(foundationPiles.get(column).size() - 1), card)) {
            result = column;
        }
        // without a given column, take the first foundation from the left that accepts the card
        if ((column < 0) && (result < 0)) {
            for (int n = 0; n < foundationCount; ++n) {
                if (isSequential(foundationPiles.get(n).get(foundationPiles.get(n).size() - 1), card)) {
                    result = n;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    protected Point getAlignmentPoint(int slot) {
        Point point = new Point();
        point.y = topRowY;
        // Game "77" puts slots 0 and 1 at the left and counts later slots leftward from the right
        // edge; slot 2 ends edgeMargin (7) from the right, slot 3 one card width plus
        // columnSpacing further left.
        if (gameId.equals("77")) {
            if (slot < 2) {
                point.x = (TCard.getStandardWidth() + columnSpacing) * slot + topRowX;
            } else {
                point.x = gameView.getViewWidth() - edgeMargin - (slot - 2) * (TCard.getStandardWidth() + columnSpacing) - TCard.getStandardWidth();
            }
        } else if (twoColumnCells) {
            // Two-column grid: the low bit picks the column and the rest the row, so slot 3 lands
            // in column 1, row 1.
            point.x = (slot & 1) * (TCard.getStandardWidth() + 2) + topRowX;
            point.y = (slot >> 1) * (TCard.getStandardHeight() + 2) + topRowY;
        } else {
            point.x = (TCard.getStandardWidth() + columnSpacing) * slot + topRowX;

        }
        return point;
    }

    @Override
    protected int getTableauBottom(int column) {
        // CardGame.bonusScore is subtracted from the view height here as a vertical reserve.
        int y0 = gameView.getViewHeight() - CardGame.bonusScore + 0;
        if (splitTableau) {
            if (column < (tableauCount / 2)) {
                // Columns in the left half stop halfway down the tableau area, less the header;
                // with tableauTopY 100, y0 900 and headerHeight 20 that is 380.
                y0 = (y0 - tableauTopY) / 2 - headerHeight + tableauTopY;
            }
        } else if (alignWithTopRow) {
            y0 = topRowY - 2;
        }
        return y0;
    }

    @Override
    protected boolean isSequential(TCard base, TCard card) {
        // A top card whose tableNo is 1 accepts only an ace (no 1); otherwise the card must match
        // suit and be exactly one higher.
        if (base.tableNo == 1) {
            return (card.no == 1) ? true : false;
        } else if (base.type == card.type && base.no + 1 == card.no) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected SparseArray<ArrayList<ArrayList<TCard>>> getStackArrays() {
        SparseArray<ArrayList<ArrayList<TCard>>> slotMap = super.getStackArrays();
        if (freeCells.size() > 0) {
            slotMap.put(4, freeCells);
        }
        return slotMap;
    }

    @Override
    protected void layoutCards(int sx, int sy) {
        cellOriginX = edgeMargin;
        if (isMirroredLayout()) {
            // cellOriginX is set before the base layout runs and copied into freeCellX after it,
            // so the free cells follow whatever origin the base layout leaves.
            cellOriginX = sx - (TCard.getStandardWidth() + 3) * 4 - edgeMargin;
        }
        if (isMirroredLayout()) {
            cellOriginX = sx - TCard.getStandardWidth() - 10;
        }
        super.layoutCards(sx, sy);
        freeCellX = cellOriginX;
    }

    @Override
    protected synchronized boolean moveToFoundation(TCard card, int target, boolean flag) {
        boolean fromFoundation = false;
        // Cards already on a foundation earn no points when moved between foundations.
        if (card.getListType() == 1) {
            fromFoundation = true;
        }
        boolean result = super.moveToFoundation(card, target, flag);
        if (result && !fromFoundation) {
            // The 10 points are only added while scoreView.moveCount is exactly 1.
            if (scoreView.moveCount == 1) {
                addScore(10);
            }
        }
        return result;
    }

    @Override
    protected boolean findAutoMoveTarget(ArrayList<TCard> cards, int start, boolean allowEmpty) {
        boolean result = false;
        int size = cards.size();
        TCard first = cards.get(0);
        // True for a single tableau card lying directly on its pile's base entry, so moving it to
        // another empty pile would change nothing.
        boolean aloneOnPile = size == 1 && first.getListType() == 0 && tableauPiles.get(first.getListIndex()).indexOf(first) == 1;
        int column = start;
        // Columns are visited cyclically after start and start itself is skipped. With 8 columns
        // and start 6 the order is 7, 0, 1 … 5. A start of -1 visits every column.
        for (int i = 0; i < tableauCount; ++i) {
            if (++column >= tableauCount) {
                column = 0;
            }
            if (column == start) {
                break;
            }
            ArrayList<TCard> pile = tableauPiles.get(column);
            // an empty pile is only used when the card does not already sit alone on its pile
            if (pile.size() == 1 && (!allowEmpty || aloneOnPile)) {
                continue;
            }
            // Auto moves never split the stack, so only the whole run can land.
            if (moveCardStack(cards, pile.get(pile.size() - 1), false)) {
                result = true;
                break;
            }
        }
        // When no pile takes it, a single tableau card goes to the first empty free cell, but with
        // animated moves on only if it sits alone on its pile.
        if (!result && allowEmpty) {
            if (size == 1) {
                if (GameOptions.getInstance().animateMoves == false || aloneOnPile) {
                    if (first.getListType() == 0) {
                        result = moveToFreeCell(first, -1);
                    }
                }
            }
        }
        return result;
    }

    @Override
    protected boolean handleInvalidMove(TCard card) {
        // Unless touchMode is 2 an invalid move just plays the cancel sound; in mode 2 a free-cell
        // card is sent to any accepting foundation.
        if (GameOptions.getInstance().touchMode != 2) {
            playSound("se_cancel");
            return false;
        }
        if (card.getListType() != 4) {
            return super.handleInvalidMove(card);
        } else {
            return sendToFoundation(card, -1);
        }
    }

    @Override
    protected void applyScoreBonus() {
        // Integer bonuses on the winning check: 350 seconds gives 700000/350 = 2000, and 2 undos
        // give 3000/3 = 1000; zero seconds gives no time bonus.
        if (scoreView.moveCount == 1) {
            int i = scoreView.getTotalSeconds();
            addScore(i > 0 ? 700000 / i : 0);
            addScore(3000 / (undoCount + 1));
        }
    }

    @Override
    protected synchronized boolean tryDropStack(ArrayList<TCard> cards, TCard target) {

        // Drops by the player allow splitting, so the part of a dragged run that fits can land
        // while the cards above it return.
        return moveCardStack(cards, target, true);
    }


    @Override
    protected void onMoveFinished(ArrayList<TCard> cards, AutoPlayManager.PlayItem item) {
        // Cards dropped into a free cell only play the put sound instead of the base finish
        // handling.
        if (item.to.type != 4) {
            super.onMoveFinished(cards, item);
        } else {
            AppBean.playSoundEffect("se_put_s");
        }
    }

    @Override
    protected void addScore(int i) {
        // Points are ignored while moveCount is 0; each accepted change is first logged with
        // CardGame.recordScoreUndo so it can be undone.
        if (scoreView.moveCount != 0) {
            CardGame.recordScoreUndo(i);
            score += i;
            scoreView.setOverrideTime(score);
            updateScoreView();
        }
    }

    @Override
    public synchronized void releaseView() {
        if (freeCells != null)
            freeCells.clear();
        super.releaseView();
    }

    protected int countFreeSlots() {
        return countFreeSlotsFiltered(false);
    }

    protected int countFreeSlotsFiltered(boolean flag) {
        // these games are not limited by free slots
        if (!flag && (gameId.equals("91") || gameId.equals("95") || gameId.equals("90"))) {
            return stockCards.size() + 10;
        }
        int result = 0;
        // Counts empty cells and empty piles; 2 empty cells and 1 empty pile give 3.
        for (int cell = 0; cell < freeCellCount; ++cell) {
            if (freeCells.get(cell).size() == 1) {
                ++result;
            }
        }
        for (int pile = 0; pile < tableauCount; ++pile) {
            if (tableauPiles.get(pile).size() == 1) {
                ++result;
            }
        }
        return result;
    }

    @Override
    void shiftBaseY() {
        super.shiftBaseY();
        // Both the top row and the free cells move up by 15% of a card height, 15 pixels for a
        // 100-pixel card.
        topRowY = (int) (topRowY - TCard.getStandardHeight() * 0.15f);
        freeCellY = (int) (freeCellY - TCard.getStandardHeight() * 0.15f);
    }

    protected Point getFreeCellPosition(int cell) {
        Point point = new Point();
        if (twoColumnCells) {
            point.x = (cell & 1) * (TCard.getStandardWidth() + 2) + freeCellX;
            point.y = (cell >> 1) * (TCard.getStandardHeight() + 2) + freeCellY;
        } else {
            point.x = (TCard.getStandardWidth() + columnSpacing) * cell + freeCellX;
            point.y = freeCellY;
        }
        return point;
    }

    protected boolean moveToFreeCell(final TCard card, int cell) {
        boolean result = false;
        // A requested cell that is occupied is dropped, and the first empty cell from the left is
        // used instead; with none free the method returns false and nothing moves.
        if (cell >= 0 && freeCells.get(cell).size() != 1) {
            cell = -1;
        }
        if (cell < 0) {
            for (int candidate = 0; candidate < freeCellCount; ++candidate) {
                if (freeCells.get(candidate).size() == 1) {
                    cell = candidate;
                    break;
                }
            }
        }
        if (cell >= 0) {
            int from = card.getListType();
            int fromIndex = card.getListIndex();
            int position = 0;
            int originCol = -1;
            if (card.getListType() == 4) {
                if (autoPlayManager.recording) {
                    position = freeCells.get(fromIndex).indexOf(card);
                }
                freeCells.get(card.getListIndex()).remove(card);
            } else if (card.getListType() == 1) {
                if (autoPlayManager.recording) {
                    position = foundationPiles.get(fromIndex).indexOf(card);
                }
                foundationPiles.get(card.getListIndex()).remove(card);
            } else {
                if (autoPlayManager.recording) {
                    position = tableauPiles.get(fromIndex).indexOf(card);
                }
                // Only a tableau origin is remembered, so only that pile gets a queued refresh.
                originCol = card.getListIndex();
                tableauPiles.get(originCol).remove(card);
            }
            card.setListTypeIndex(4, cell);
            freeCells.get(cell).add(card);
            if (autoPlayManager.recording) {
                // The move is logged as one card taken from position in its source list and put at
                // index 1 of the cell, above its base entry.
                autoPlayManager.recordMove(from, fromIndex, position, 1, 4, cell, 1);
            }
            final int originColRef = originCol;
            if (originColRef >= 0) {
                gameView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        refreshPile(originColRef, true);
                    }
                });
            }
            raiseCard(card);
            Point point = getFreeCellPosition(cell);
            gameView.animateCard(card, point.x, point.y, 0.17f);
            checkGameState();
            result = true;
        }
        return result;
    }

    protected synchronized boolean moveCardStack(ArrayList<TCard> cards, TCard target, boolean allowSplit) {

        boolean result = true;
        int size = cards.size();
        TCard first = cards.get(0);
        ArrayList<TCard> movedCards = new ArrayList();
        ArrayList<Point> destinations = new ArrayList();
        // A target type of -1 or less skips the placement rule. If the run is one card longer than
        // the free slots, its first card is set aside; with 3 free slots and 4 cards, 1 card goes
        // back and 3 move.
        if (target.type <= -1) {
            // with exactly one card more than the free slots, the first card returns to its saved place
            if (countFreeSlots() + 1 == size) {
                // This removes from the caller's list, so cards afterwards holds only the part
                // that moves.
                TCard returned = cards.remove(0);
                movedCards.add(returned);
                destinations.add(new Point(returned.saveX, returned.saveY));
            }
        } else if (!canPlaceOnTableau(first, target)) {
            if (!allowSplit) {
                result = false;
            } else {
                boolean found = false;
                // Finds the lowest card in the run that fits the target. With 5 cards where index
                // 2 fits, cards 0 and 1 go back to their saved spots and 2 to 4 move.
                for (int split = 1; split < size && !found; ++split) {
                    if (canPlaceOnTableau(cards.get(split), target)) {
                        for (int x = 0; x < split; ++x) {
                            TCard returned = cards.remove(0);
                            movedCards.add(returned);
                            destinations.add(new Point(returned.saveX, returned.saveY));
                        }
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    result = false;
                }
            }
        }
        if (result) {
            TCard moving = cards.get(0);
            int fromIndex = moving.getListIndex();
            int position = 0;
            int fromType = moving.getListType();
            int originCol = -1;

            // movedCards and destinations are parallel lists. Returned cards come first with their
            // saved points, and moving cards follow with their new ones, so the order of adds must
            // match.
            movedCards.addAll(cards);
            raiseCards(cards);

            if (moving.getListType() == 4) {
                if (autoPlayManager.recording) {
                    position = freeCells.get(fromIndex).indexOf(moving);
                }
                // Only the first card is taken from a free cell, since a cell holds a single card.
                freeCells.get(moving.getListIndex()).remove(moving);
                onFreeCellsChanged();

            } else if (moving.getListType() == 0) {
                if (autoPlayManager.recording) {
                    position = tableauPiles.get(fromIndex).indexOf(moving);
                }
                originCol = moving.getListIndex();
                for (TCard card : cards) {
                    tableauPiles.get(moving.getListIndex()).remove(card);
                }
                int remaining = tableauPiles.get(moving.getListIndex()).size();
                // The card left on top of the origin pile is made touchable again.
                if (remaining > 0) tableauPiles.get(moving.getListIndex()).get(remaining - 1).touchable = true;

            } else if (moving.getListType() == 1) {
                if (autoPlayManager.recording) {
                    position = foundationPiles.get(fromIndex).indexOf(moving);
                }
                foundationPiles.get(moving.getListIndex()).remove(moving);
            }

            int col = target.getListIndex();
            // Taken before any card is added, so it is the index where the run starts in the
            // target pile, as recorded below.
            int destSize = tableauPiles.get(col).size();
            float x = target.getPoint().x;
            float y = target.getPoint().y;
            // Cards start one spacing below the target unless the pile holds only its base entry.
            if (tableauPiles.get(target.getListIndex()).size() > 1) {
                y += cardSpacingY;
            }
            for (TCard card : cards) {
                card.setListTypeIndex(0, col);
                tableauPiles.get(col).add(card);
                destinations.add(new Point(x, y));
                y += cardSpacingY;
            }
            if (autoPlayManager.recording) {
                autoPlayManager.recordMove(fromType, fromIndex, position, cards.size(), 0, col, destSize);
            }
            final int originColRef = originCol;
            final int destColRef = col;
            // Pile refresh and the game-state check run later on the view's queue, after the lists
            // are updated.
            gameView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    refreshPiles(originColRef, destColRef);
                    checkGameState();
                }
            });
            gameView.animateCards(movedCards, destinations, 0.1f, 0.0f);
        }
        return result;
    }

    @Override
    protected Point getTargetPoint(TCard card, int listType, int listIndex, int position) {
        Point result = super.getTargetPoint(card, listType, listIndex, position);
        // Free-cell positions are supplied here when the base class has no point for list type 4.
        if (result == null && listType == 4) {
            result = getFreeCellPosition(listIndex);
        }
        return result;
    }

}
