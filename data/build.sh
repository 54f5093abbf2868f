#!/usr/bin/env bash
# Makes the app's bundled binary data from the text sources beside this script:
#   src/main/res/raw/dictionary.zip    dictionary.db  from dictionary.sql, padded with zero-filled free
#                                       pages to 45 MB (FileUtil.checkDBInvaid accepts 39-51 MB)
#   src/main/assets/lexicon/lex-dictionary.lex  the words of dictionary.sql's three word tables, in
#                                       jcseg's lexicon format (util/jcseg/test/JcsegTest reads it)
#   src/main/res/raw/user_info.zip     user_info.db   from user_info.sql (schema only)
#   src/main/res/raw/new_sentence.zip  sentence.sqlite from sentence.sql
#   src/main/res/raw/shengyinwcc.zip   <syllable>.wcc (MP3) for each line of sounds.txt, spoken by espeak-ng
#   src/main/res/raw/bonus.zip         the chimes of bonus.txt (MP3)
#   src/main/res/raw/story_44.zip      the pages' sound (MP3) and pictures (PNG) of story_44.txt
#   stubs/stubserver-data/             what the server stand-in starts from: content.json (rows of
#                                       dictionary.sql), files/ (stroke pack, story-N.zip of
#                                       stories.txt, the pictures of pictures.txt)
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

# to_mp3 <wav> <mp3> [rate] [kbit/s]: mono MP3 (22.05 kHz, 48 kbit/s unless given), silence trimmed at both ends
to_mp3() {
    sox "$1" -r "${3:-22050}" -c 1 -t mp3 -C "${4:-48}" "$2" silence 1 0.02 0.5% reverse silence 1 0.02 0.5% reverse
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

# --- jcseg lexicon -----------------------------------------------------------------------------------
# The simplified and traditional words of the three word tables, sorted, one a line as jcseg's
# CJK_WORD entries (word/part of speech/pinyin/entity), so that long sentences split into words
# that the dictionary holds.
mkdir -p "$ASSETS/lexicon"
{
    echo CJK_WORD
    sqlite3 "$DB" "SELECT sc FROM tb_single_characters UNION SELECT tc FROM tb_single_characters
        UNION SELECT sc FROM tb_double_characters UNION SELECT tc FROM tb_double_characters
        UNION SELECT sc FROM tb_mdbg UNION SELECT tc FROM tb_mdbg;" | grep -v '^$' | sort -u | sed 's|$|/null/null/null|'
} > "$ASSETS/lexicon/lex-dictionary.lex"
echo "$(($(wc -l < "$ASSETS/lexicon/lex-dictionary.lex") - 1)) words -> $ASSETS/lexicon/lex-dictionary.lex"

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

# --- the server stand-in's data ----------------------------------------------------------------------
# stubs/stubserver-data, copied into the server stand-in's data folder when that folder is new:
# content.json, the shipped rows the server must know (stories and their products, to allow a
# download; the posts, to list a user's favourites), and files/, what it serves.
SERVER=stubs/stubserver-data
rm -rf "$SERVER"
mkdir -p "$SERVER/files" "$WORK/strokes" "$WORK/stories"
cat > "$WORK/art.py" <<'PY'
import json, sqlite3, struct, sys, zlib

def colour(text):
    return bytes(int(text.lstrip('#')[i:i + 2], 16) for i in (0, 2, 4))

def inside(x, y, w, h):
    # the one shape of each picture: a disc in the middle
    r = min(w, h) * 0.35
    return (x + 0.5 - w / 2) ** 2 + (y + 0.5 - h / 2) ** 2 <= r * r

def png(out, size, fill):
    w, h = (int(v) for v in size.split('x'))
    fg, bg = colour(fill), b'\xff\xff\xff'
    raw = b''.join(b'\0' + b''.join(fg if inside(x, y, w, h) else bg for x in range(w)) for y in range(h))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    open(out, 'wb').write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                          + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

def gif(w, h, fill):
    # two colours (white, fill), LZW-coded with the smallest code size GIF allows (2)
    codes, run, size, table = [(4, 3)], (), 3, {(i,): i for i in range(4)}
    for p in [1 if inside(x, y, w, h) else 0 for y in range(h) for x in range(w)]:
        if run + (p,) in table:
            run += (p,)
            continue
        codes.append((table[run], size))
        table[run + (p,)] = len(table) + 2
        if len(table) + 2 > 1 << size:
            size += 1
        run = (p,)
    codes += [(table[run], size), (5, size)]
    bits = nbits = 0
    data = bytearray()
    for code, width in codes:
        bits |= code << nbits
        nbits += width
        while nbits >= 8:
            data.append(bits & 0xff)
            bits, nbits = bits >> 8, nbits - 8
    data += bytes([bits] if nbits else [])
    blocks = b''.join(bytes([len(data[i:i + 255])]) + data[i:i + 255] for i in range(0, len(data), 255))
    return (b'GIF89a' + struct.pack('<HHBBB', w, h, 0x80, 0, 0) + b'\xff\xff\xff' + colour(fill)
            + b'\x2c' + struct.pack('<HHHHB', 0, 0, w, h, 0) + b'\x02' + blocks + b'\x00\x3b')

def rows(db, sql):
    cursor = sqlite3.connect(db).execute(sql)
    return [dict(zip([d[0] for d in cursor.description], row)) for row in cursor]

mode = sys.argv[1]
if mode == 'png':
    png(*sys.argv[2:5])
elif mode == 'strokes':
    # every character of the three word tables, and 龟, the file StartThread takes for a whole pack
    db, out = sys.argv[2:4]
    chars = {'\u9f9f'}
    for table in ('tb_single_characters', 'tb_double_characters', 'tb_mdbg'):
        for row in rows(db, 'SELECT sc, tc FROM %s WHERE is_delete = 0' % table):
            chars.update(row['sc'] + row['tc'])
    for char in chars:
        open(out + '/' + char, 'wb').write(gif(16, 16, '#c0392b'))
elif mode == 'content':
    db, out = sys.argv[2:4]
    content = {
        'tb_story': rows(db, 'SELECT id, product_id FROM tb_story WHERE is_delete = 0 ORDER BY id'),
        'tb_product': rows(db, 'SELECT product_id, price, price_android FROM tb_product WHERE is_delete = 0'
                               ' AND product_id IN (SELECT product_id FROM tb_story WHERE is_delete = 0) ORDER BY product_id'),
        'tb_blog': rows(db, 'SELECT id, title, url, photo, tag, content, create_time, update_time FROM tb_blog'
                            ' WHERE is_delete = 0 ORDER BY id'),
    }
    open(out, 'w', encoding='utf-8').write(json.dumps(content, ensure_ascii=False, indent=1) + '\n')
PY
python3 "$WORK/art.py" content "$DB" "$SERVER/content.json"
# The stroke pack: a GIF named by its character, as DownloadServiceNew unpacks it into
# Constant.PATH_NEW_GIF_FOLDER and the Writing tab reads it (Constant.MD5_NEW_GIF_ALL is its MD5).
python3 "$WORK/art.py" strokes "$DB" "$WORK/strokes"
zip_dir "$SERVER/files/new_gif_android1703.zip" "$WORK/strokes"
echo "$(ls "$WORK/strokes" | wc -l) stroke GIFs -> $SERVER/files/new_gif_android1703.zip, MD5 $(md5sum < "$SERVER/files/new_gif_android1703.zip" | cut -c1-32)"
# story-N.zip: the pages of story N, as story_44.zip has them (the sound smaller: 11 kHz, 8 kbit/s)
while IFS='|' read -r name kind arg; do
    mkdir -p "$WORK/stories/${name%%_*}"
    case "$kind" in
    speak)
        printf '%s' "$arg" > "$WORK/page.txt"
        espeak-ng -v cmn-latn-pinyin -s 130 -w "$WORK/page.wav" -f "$WORK/page.txt"
        to_mp3 "$WORK/page.wav" "$WORK/stories/${name%%_*}/$name" 11025 8
        ;;
    image) python3 "$WORK/art.py" png "$WORK/stories/${name%%_*}/$name" 480x320 "$arg" ;;
    *) echo "unknown kind $kind in stories.txt" >&2; exit 1 ;;
    esac
done < <(lines "$DATA/stories.txt")
for story in "$WORK"/stories/*; do
    zip_dir "$SERVER/files/story-${story##*/}.zip" "$story"
done
while IFS='|' read -r path size fill; do
    mkdir -p "$(dirname "$SERVER/files/$path")"
    python3 "$WORK/art.py" png "$SERVER/files/$path" "$size" "$fill"
done < <(lines "$DATA/pictures.txt")

# --- fonts -------------------------------------------------------------------------------------------
while IFS='|' read -r asset font package; do
    test -f "$font" || { echo "missing $font: apt-get install $package" >&2; exit 1; }
    cp "$font" "$ASSETS/$asset"
done < <(lines "$DATA/fonts.txt")

ls -l "$RAW" "$ASSETS/fonts"
