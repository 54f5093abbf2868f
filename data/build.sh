#!/usr/bin/env bash
# Makes the app's bundled binary data from the text sources beside this script:
#   src/main/res/raw/dictionary.zip    dictionary.db  from dictionary.sql, padded with zero-filled free
#                                       pages to 45 MB (FileUtil.checkDBInvaid accepts 39-51 MB)
#   src/main/res/raw/user_info.zip     user_info.db   from user_info.sql (schema only)
#   src/main/res/raw/new_sentence.zip  sentence.sqlite from sentence.sql
#   src/main/res/raw/shengyinwcc.zip   <syllable>.wcc (MP3) for each line of sounds.txt, spoken by espeak-ng
#   src/main/res/raw/bonus.zip         the chimes of bonus.txt (MP3)
#   src/main/res/raw/story_44.zip      the pages' sound (MP3) and pictures (PNG) of story_44.txt
#   src/main/assets/fonts/*            copies of installed fonts, as fonts.txt lists
# Needs: sqlite3 zip espeak-ng sox libsox-fmt-mp3 python3 fonts-dejavu-core fonts-dejavu-extra fonts-droid-fallback
# Usage: bash data/build.sh
set -euo pipefail
cd "$(dirname "$0")/.."
DATA=data
RAW=src/main/res/raw
ASSETS=src/main/assets
export LC_ALL=C.UTF-8 TZ=UTC
STAMP=201707140000          # fixed file time inside the zips, so the same text gives the same zip
WORK=$(mktemp -d)
trap 'rm -rf "$WORK"' EXIT
mkdir -p "$RAW" "$ASSETS/fonts"

# zip_dir <zip> <dir>: store the files of <dir> (flat, sorted) with fixed times and no extra fields
zip_dir() {
    local out=$1 dir=$2
    rm -f "$out"
    find "$dir" -type f -exec touch -t "$STAMP" {} +
    (cd "$dir" && find . -type f | sed 's|^\./||' | sort | zip -q -X -D -9 "$OLDPWD/$out.tmp" -@)
    mv "$out.tmp" "$out"
}

# lines <file>: the lines of a list without comments and blank lines
lines() { grep -v '^\s*#' "$1" | grep -v '^\s*$'; }

# to_mp3 <wav> <mp3>: mono 22.05 kHz MP3, silence trimmed at both ends
to_mp3() {
    sox "$1" -r 22050 -c 1 -t mp3 -C 48 "$2" silence 1 0.02 0.5% reverse silence 1 0.02 0.5% reverse
}

# --- dictionary.db ---------------------------------------------------------------------------
mkdir -p "$WORK/dictionary"
DB="$WORK/dictionary/dictionary.db"
sqlite3 "$DB" > /dev/null <<EOF
PRAGMA page_size = 4096;
PRAGMA auto_vacuum = NONE;
PRAGMA journal_mode = DELETE;
.read $DATA/dictionary.sql
EOF
# Pad to 45 MB: a blob of zeros is written and deleted again. secure_delete makes the freed pages
# zeros and auto_vacuum NONE keeps them in the file, so the zip stays small.
TARGET=$((45 * 1024 * 1024))
SIZE=$(stat -c %s "$DB")
PAD=$(( (TARGET - SIZE) / 4096 * 4088 ))
sqlite3 "$DB" > /dev/null <<EOF
PRAGMA secure_delete = ON;
CREATE TABLE padding (b BLOB);
INSERT INTO padding VALUES (zeroblob($PAD));
DROP TABLE padding;
EOF
test "$(sqlite3 "$DB" 'PRAGMA integrity_check;')" = ok
zip_dir "$RAW/dictionary.zip" "$WORK/dictionary"
echo "dictionary.db $(stat -c %s "$DB") bytes -> $RAW/dictionary.zip"

# --- user_info.db ------------------------------------------------------------------------------
mkdir -p "$WORK/user_info"
sqlite3 "$WORK/user_info/user_info.db" ".read $DATA/user_info.sql"
zip_dir "$RAW/user_info.zip" "$WORK/user_info"

# --- sentence.sqlite -----------------------------------------------------------------------------
mkdir -p "$WORK/sentence"
sqlite3 "$WORK/sentence/sentence.sqlite" ".read $DATA/sentence.sql"
zip_dir "$RAW/new_sentence.zip" "$WORK/sentence"

# --- syllable sounds -------------------------------------------------------------------------------
mkdir -p "$WORK/shengyin"
while read -r syl; do
    espeak-ng -v cmn-latn-pinyin -s 140 -w "$WORK/syl.wav" "$syl"
    to_mp3 "$WORK/syl.wav" "$WORK/shengyin/$syl.wcc"
done < <(lines "$DATA/sounds.txt")
zip_dir "$RAW/shengyinwcc.zip" "$WORK/shengyin"
echo "$(ls "$WORK/shengyin" | wc -l) syllable files -> $RAW/shengyinwcc.zip"

# --- bonus chimes ----------------------------------------------------------------------------------
mkdir -p "$WORK/bonus"
while IFS='|' read -r name freqs; do
    parts=()
    for f in $freqs; do
        sox -n -r 22050 -c 1 "$WORK/note_$f.wav" synth 0.14 sine "$f" fade q 0.005 0.14 0.09 vol 0.6
        parts+=("$WORK/note_$f.wav")
    done
    sox "${parts[@]}" "$WORK/chime.wav"
    sox "$WORK/chime.wav" -r 22050 -c 1 -t mp3 -C 48 "$WORK/bonus/$name"
done < <(lines "$DATA/bonus.txt")
zip_dir "$RAW/bonus.zip" "$WORK/bonus"

# --- story 44 --------------------------------------------------------------------------------------
mkdir -p "$WORK/story"
while IFS='|' read -r name kind arg; do
    case "$kind" in
    speak)
        printf '%s' "$arg" > "$WORK/page.txt"
        espeak-ng -v cmn-latn-pinyin -s 130 -w "$WORK/page.wav" -f "$WORK/page.txt"
        to_mp3 "$WORK/page.wav" "$WORK/story/$name"
        ;;
    image)
        python3 - "$WORK/story/$name" "$arg" <<'PY'
import struct, sys, zlib
# A 480x320 picture card: the page colour with a white frame and a darker band at the bottom.
out, colour = sys.argv[1], sys.argv[2].lstrip('#')
w, h = 480, 320
bg = tuple(int(colour[i:i + 2], 16) for i in (0, 2, 4))
dark = tuple(c * 3 // 4 for c in bg)
rows = []
for y in range(h):
    row = bytearray([0])
    for x in range(w):
        if x < 12 or x >= w - 12 or y < 12 or y >= h - 12:
            px = (255, 255, 255)
        elif y >= h - 80:
            px = dark
        else:
            px = bg
        row += bytes(px)
    rows.append(bytes(row))
def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
png = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
png += chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b'')
open(out, 'wb').write(png)
PY
        ;;
    *) echo "unknown kind $kind in story_44.txt" >&2; exit 1 ;;
    esac
done < <(lines "$DATA/story_44.txt")
zip_dir "$RAW/story_44.zip" "$WORK/story"

# --- fonts -------------------------------------------------------------------------------------------
while IFS='|' read -r asset font package; do
    test -f "$font" || { echo "missing $font: apt-get install $package" >&2; exit 1; }
    cp "$font" "$ASSETS/$asset"
done < <(lines "$DATA/fonts.txt")

ls -l "$RAW" "$ASSETS/fonts"
