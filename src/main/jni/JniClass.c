/*
 * Native side of com.minetia.dictionary.util.JniClass (library "JNITest"), written for this
 * project from what its callers expect:
 *
 *   String[] split(String)    SearchPinyin.getSearchSqlBySplitArith turns the answer into a
 *                             LIKE condition and a regex "Ť syl syl ... Ť", one element per
 *                             syllable, so each element is one pinyin syllable (with its tone
 *                             digit when one was typed, e.g. "ni3"), or a lone "?" / "*" wildcard.
 *   boolean isNotPinyin(String)  PrepareProcessA and SearchInputManager run the pinyin search only
 *                             when this is false, so it is true when the input can not be read as
 *                             a run of pinyin syllables.
 *
 * The input is split into runs of letters and tone digits. Spaces and apostrophes ("xi'an") end a
 * run, "?"/"？" and "*"/"＊" are wildcards of their own. Each run is cut into syllables of the
 * table below, longest syllable first, going back to a shorter one when the rest of the run can
 * not be cut ("genu" -> "ge nu"). A tone digit 1-5 may follow a syllable and stays with it.
 * Tone-marked vowels (nǐ), ü, "u:" and "v" are read as their plain letters (ü as v).
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o target/native/libJNITest.so src/main/jni/JniClass.c
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define MAX_SYLLABLE 6

/* Mandarin pinyin syllables, ü written as v; sorted for bsearch (C locale order). */
static const char *const SYLLABLES[] = {
    "a", "ai", "an", "ang", "ao",
    "ba", "bai", "ban", "bang", "bao", "bei", "ben", "beng", "bi", "bian", "biao", "bie", "bin",
    "bing", "bo", "bu",
    "ca", "cai", "can", "cang", "cao", "ce", "cen", "ceng", "cha", "chai", "chan", "chang", "chao",
    "che", "chen", "cheng", "chi", "chong", "chou", "chu", "chua", "chuai", "chuan", "chuang", "chui",
    "chun", "chuo", "ci", "cong", "cou", "cu", "cuan", "cui", "cun", "cuo",
    "da", "dai", "dan", "dang", "dao", "de", "dei", "den", "deng", "di", "dia", "dian", "diao",
    "die", "ding", "diu", "dong", "dou", "du", "duan", "dui", "dun", "duo",
    "e", "ei", "en", "eng", "er",
    "fa", "fan", "fang", "fei", "fen", "feng", "fo", "fou", "fu",
    "ga", "gai", "gan", "gang", "gao", "ge", "gei", "gen", "geng", "gong", "gou", "gu", "gua",
    "guai", "guan", "guang", "gui", "gun", "guo",
    "ha", "hai", "han", "hang", "hao", "he", "hei", "hen", "heng", "hm", "hng", "hong", "hou",
    "hu", "hua", "huai", "huan", "huang", "hui", "hun", "huo",
    "ji", "jia", "jian", "jiang", "jiao", "jie", "jin", "jing", "jiong", "jiu", "ju", "juan",
    "jue", "jun",
    "ka", "kai", "kan", "kang", "kao", "ke", "kei", "ken", "keng", "kong", "kou", "ku", "kua",
    "kuai", "kuan", "kuang", "kui", "kun", "kuo",
    "la", "lai", "lan", "lang", "lao", "le", "lei", "leng", "li", "lia", "lian", "liang", "liao",
    "lie", "lin", "ling", "liu", "lo", "long", "lou", "lu", "luan", "lue", "lun", "luo", "lv", "lve",
    "m", "ma", "mai", "man", "mang", "mao", "me", "mei", "men", "meng", "mi", "mian", "miao",
    "mie", "min", "ming", "miu", "mo", "mou", "mu",
    "n", "na", "nai", "nan", "nang", "nao", "ne", "nei", "nen", "neng", "ng", "ni", "nian",
    "niang", "niao", "nie", "nin", "ning", "niu", "nong", "nou", "nu", "nuan", "nue", "nun", "nuo",
    "nv", "nve",
    "o", "ou",
    "pa", "pai", "pan", "pang", "pao", "pei", "pen", "peng", "pi", "pian", "piao", "pie", "pin",
    "ping", "po", "pou", "pu",
    "qi", "qia", "qian", "qiang", "qiao", "qie", "qin", "qing", "qiong", "qiu", "qu", "quan",
    "que", "qun",
    "r", "ran", "rang", "rao", "re", "ren", "reng", "ri", "rong", "rou", "ru", "rua", "ruan",
    "rui", "run", "ruo",
    "sa", "sai", "san", "sang", "sao", "se", "sen", "seng", "sha", "shai", "shan", "shang", "shao",
    "she", "shei", "shen", "sheng", "shi", "shou", "shu", "shua", "shuai", "shuan", "shuang", "shui",
    "shun", "shuo", "si", "song", "sou", "su", "suan", "sui", "sun", "suo",
    "ta", "tai", "tan", "tang", "tao", "te", "tei", "teng", "ti", "tian", "tiao", "tie", "ting",
    "tong", "tou", "tu", "tuan", "tui", "tun", "tuo",
    "wa", "wai", "wan", "wang", "wei", "wen", "weng", "wo", "wu",
    "xi", "xia", "xian", "xiang", "xiao", "xie", "xin", "xing", "xiong", "xiu", "xu", "xuan",
    "xue", "xun",
    "ya", "yan", "yang", "yao", "ye", "yi", "yin", "ying", "yo", "yong", "you", "yu", "yuan",
    "yue", "yun",
    "za", "zai", "zan", "zang", "zao", "ze", "zei", "zen", "zeng", "zha", "zhai", "zhan", "zhang",
    "zhao", "zhe", "zhei", "zhen", "zheng", "zhi", "zhong", "zhou", "zhu", "zhua", "zhuai", "zhuan",
    "zhuang", "zhui", "zhun", "zhuo", "zi", "zong", "zou", "zu", "zuan", "zui", "zun", "zuo"
};

#define SYLLABLE_COUNT ((int) (sizeof(SYLLABLES) / sizeof(SYLLABLES[0])))

enum UnitKind { UNIT_LETTER, UNIT_TONE };
enum TokenKind { TOKEN_TEXT, TOKEN_QUESTION, TOKEN_STAR };

/* One letter (normalised) or tone digit of the input, with its place in the Java string. */
typedef struct {
    int kind;
    char letter;
    jsize start;
    jsize end;
} Unit;

typedef struct {
    int kind;
    jsize start;
    jsize end;
} Token;

typedef struct {
    Token *tokens;
    int count;
    int syllables;
    int bad;
} Result;

static int compare_syllable(const void *key, const void *item) {
    return strcmp((const char *) key, *(const char *const *) item);
}

static int is_syllable(const Unit *units, int pos, int len) {
    char key[MAX_SYLLABLE + 1];
    int i;
    for (i = 0; i < len; i++) {
        key[i] = units[pos + i].letter;
    }
    key[len] = '\0';
    return bsearch(key, SYLLABLES, SYLLABLE_COUNT, sizeof(SYLLABLES[0]), compare_syllable) != NULL;
}

/* Plain lower-case letter for c ('v' for ü), or 0 when c is not a pinyin letter. */
static char plain_letter(jchar c) {
    if (c >= 'A' && c <= 'Z') {
        return (char) (c - 'A' + 'a');
    }
    if (c >= 'a' && c <= 'z') {
        return (char) c;
    }
    switch (c) {
    case 0x0101: case 0x00E1: case 0x01CE: case 0x00E0:
        return 'a';
    case 0x0113: case 0x00E9: case 0x011B: case 0x00E8:
        return 'e';
    case 0x012B: case 0x00ED: case 0x01D0: case 0x00EC:
        return 'i';
    case 0x014D: case 0x00F3: case 0x01D2: case 0x00F2:
        return 'o';
    case 0x016B: case 0x00FA: case 0x01D4: case 0x00F9:
        return 'u';
    case 0x00FC: case 0x00DC: case 0x01D6: case 0x01D8: case 0x01DA: case 0x01DC:
        return 'v';
    default:
        return 0;
    }
}

static int is_separator(jchar c) {
    return c == ' ' || c == '\t' || c == 0x3000 || c == '\'' || c == 0x2018 || c == 0x2019;
}

/*
 * Cuts units[pos..n) into syllables, each optionally followed by a tone digit. The end of every
 * syllable (after its digit) goes to ends[]. dead[] remembers positions already known to fail.
 */
static int cut_from(const Unit *units, int n, int pos, int *ends, int *count, unsigned char *dead) {
    int max = 0;
    int len;
    if (pos == n) {
        return 1;
    }
    if (dead[pos]) {
        return 0;
    }
    while (max < MAX_SYLLABLE && pos + max < n && units[pos + max].kind == UNIT_LETTER) {
        max++;
    }
    for (len = max; len > 0; len--) {
        int next;
        if (!is_syllable(units, pos, len)) {
            continue;
        }
        next = pos + len;
        if (next < n && units[next].kind == UNIT_TONE) {
            next++;
        }
        ends[*count] = next;
        (*count)++;
        if (cut_from(units, n, next, ends, count, dead)) {
            return 1;
        }
        (*count)--;
    }
    dead[pos] = 1;
    return 0;
}

static void add_token(Result *result, int kind, jsize start, jsize end) {
    result->tokens[result->count].kind = kind;
    result->tokens[result->count].start = start;
    result->tokens[result->count].end = end;
    result->count++;
}

/* Cuts one run of letters and tone digits; an uncuttable run stays one token and marks bad. */
static int close_run(Result *result, const Unit *units, int n) {
    int *ends;
    unsigned char *dead;
    int count = 0;
    int i;
    if (n == 0) {
        return 1;
    }
    ends = (int *) malloc(sizeof(int) * n);
    dead = (unsigned char *) calloc(n, 1);
    if (ends == NULL || dead == NULL) {
        free(ends);
        free(dead);
        return 0;
    }
    if (cut_from(units, n, 0, ends, &count, dead)) {
        int begin = 0;
        for (i = 0; i < count; i++) {
            add_token(result, TOKEN_TEXT, units[begin].start, units[ends[i] - 1].end);
            begin = ends[i];
        }
        result->syllables += count;
    } else {
        add_token(result, TOKEN_TEXT, units[0].start, units[n - 1].end);
        result->bad = 1;
    }
    free(ends);
    free(dead);
    return 1;
}

static int analyse(const jchar *chars, jsize length, Result *result) {
    Unit *units;
    int n = 0;
    jsize i = 0;
    int ok = 1;

    result->count = 0;
    result->syllables = 0;
    result->bad = 0;
    /* Every char gives at most one token, and a run ends before each new one starts. */
    result->tokens = (Token *) malloc(sizeof(Token) * (length + 1));
    units = (Unit *) malloc(sizeof(Unit) * (length + 1));
    if (result->tokens == NULL || units == NULL) {
        free(result->tokens);
        free(units);
        result->tokens = NULL;
        return 0;
    }
    while (i < length && ok) {
        jchar c = chars[i];
        char letter = plain_letter(c);
        if (letter != 0) {
            jsize end = i + 1;
            /* "u:" is the plain-text spelling of ü. */
            if (letter == 'u' && end < length && chars[end] == ':') {
                letter = 'v';
                end++;
            }
            units[n].kind = UNIT_LETTER;
            units[n].letter = letter;
            units[n].start = i;
            units[n].end = end;
            n++;
            i = end;
            continue;
        }
        if (c >= '1' && c <= '5') {
            units[n].kind = UNIT_TONE;
            units[n].letter = 0;
            units[n].start = i;
            units[n].end = i + 1;
            n++;
            i++;
            continue;
        }
        ok = close_run(result, units, n);
        n = 0;
        if (c == '?' || c == 0xFF1F) {
            add_token(result, TOKEN_QUESTION, i, i + 1);
        } else if (c == '*' || c == 0xFF0A) {
            add_token(result, TOKEN_STAR, i, i + 1);
        } else if (!is_separator(c)) {
            result->bad = 1;
        }
        i++;
    }
    if (ok) {
        ok = close_run(result, units, n);
    }
    free(units);
    if (!ok) {
        free(result->tokens);
        result->tokens = NULL;
    }
    return ok;
}

static void throw_new(JNIEnv *env, const char *className, const char *message) {
    jclass clazz = (*env)->FindClass(env, className);
    if (clazz != NULL) {
        (*env)->ThrowNew(env, clazz, message);
    }
}

/* Reads the Java string and analyses it; 0 with a pending exception on failure. */
static int analyse_string(JNIEnv *env, jstring string, Result *result) {
    const jchar *chars;
    jsize length;
    int ok;
    if (string == NULL) {
        throw_new(env, "java/lang/NullPointerException", "string");
        return 0;
    }
    length = (*env)->GetStringLength(env, string);
    chars = (*env)->GetStringChars(env, string, NULL);
    if (chars == NULL) {
        return 0;
    }
    ok = analyse(chars, length, result);
    (*env)->ReleaseStringChars(env, string, chars);
    if (!ok) {
        throw_new(env, "java/lang/OutOfMemoryError", "JniClass");
    }
    return ok;
}

JNIEXPORT jobjectArray JNICALL
Java_com_minetia_dictionary_util_JniClass_split(JNIEnv *env, jclass clazz, jstring string) {
    Result result;
    const jchar *chars;
    jclass stringClass;
    jobjectArray array = NULL;
    int i;

    (void) clazz;
    if (!analyse_string(env, string, &result)) {
        return NULL;
    }
    stringClass = (*env)->FindClass(env, "java/lang/String");
    chars = (*env)->GetStringChars(env, string, NULL);
    if (stringClass != NULL && chars != NULL) {
        array = (*env)->NewObjectArray(env, result.count, stringClass, NULL);
    }
    for (i = 0; array != NULL && i < result.count; i++) {
        Token *token = &result.tokens[i];
        jchar text[MAX_SYLLABLE * 2 + 2];
        jchar *buffer = text;
        jsize length = token->end - token->start;
        jsize k;
        jstring element;
        if (token->kind == TOKEN_QUESTION) {
            text[0] = '?';
            length = 1;
        } else if (token->kind == TOKEN_STAR) {
            text[0] = '*';
            length = 1;
        } else {
            if (length > (jsize) (sizeof(text) / sizeof(text[0]))) {
                buffer = (jchar *) malloc(sizeof(jchar) * length);
                if (buffer == NULL) {
                    throw_new(env, "java/lang/OutOfMemoryError", "JniClass");
                    array = NULL;
                    break;
                }
            }
            for (k = 0; k < length; k++) {
                jchar c = chars[token->start + k];
                buffer[k] = (c >= 'A' && c <= 'Z') ? (jchar) (c - 'A' + 'a') : c;
            }
        }
        element = (*env)->NewString(env, buffer, length);
        if (buffer != text) {
            free(buffer);
        }
        if (element == NULL) {
            array = NULL;
            break;
        }
        (*env)->SetObjectArrayElement(env, array, i, element);
        (*env)->DeleteLocalRef(env, element);
    }
    if (chars != NULL) {
        (*env)->ReleaseStringChars(env, string, chars);
    }
    free(result.tokens);
    return array;
}

JNIEXPORT jboolean JNICALL
Java_com_minetia_dictionary_util_JniClass_isNotPinyin(JNIEnv *env, jclass clazz, jstring string) {
    Result result;
    jboolean notPinyin;

    (void) clazz;
    if (!analyse_string(env, string, &result)) {
        return JNI_TRUE;
    }
    notPinyin = (result.bad || result.syllables == 0) ? JNI_TRUE : JNI_FALSE;
    free(result.tokens);
    return notPinyin;
}
