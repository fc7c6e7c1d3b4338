-- Database that DatabaseManager copies from assets/initData/solitaire.db.gz.mp3 (gzip of this
-- schema, made by make_db.sh). It ships without rows.

-- Winning deals (solvable deals) downloaded by WinningDealsManager; cards_id is the server's id.
CREATE TABLE winning_cache (
    idx INTEGER PRIMARY KEY AUTOINCREMENT,
    game_id TEXT NOT NULL,
    cards_id INTEGER NOT NULL,
    cards TEXT NOT NULL
);
CREATE INDEX winning_cache_game ON winning_cache(game_id, idx);

-- The deals the queries read: the same rows, so a download or a delete shows up at once.
CREATE VIEW winning_data AS SELECT idx, game_id, cards_id, cards FROM winning_cache;

-- Daily stamps: one row a day (yyyyMMdd), count = games cleared that day (0 = stamped only).
CREATE TABLE cleared_items (
    item_key TEXT PRIMARY KEY,
    count INTEGER NOT NULL DEFAULT 0
);

PRAGMA user_version = 1;
