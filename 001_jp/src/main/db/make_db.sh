#!/bin/sh
# Builds the bundled database asset from schema.sql: an SQLite file, gzipped, stored under the
# name DatabaseManager opens. Run from anywhere: sh 001_jp/src/main/db/make_db.sh
set -e
cd "$(dirname "$0")"
python3 - <<'PY'
import gzip, os, sqlite3, tempfile
out = "../assets/initData/solitaire.db.gz.mp3"
fd, path = tempfile.mkstemp(suffix=".db")
os.close(fd)
os.remove(path)
try:
    db = sqlite3.connect(path)
    db.executescript(open("schema.sql").read())
    db.commit()
    db.close()
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(path, "rb") as f:
        data = f.read()
    # mtime 0 keeps the output the same for the same schema
    with open(out, "wb") as f:
        f.write(gzip.compress(data, mtime=0))
finally:
    os.remove(path)
PY
