/* Stand-in for the platform's native ODBC library pmjodbc, written over unixODBC: the JNI natives of
 * com.valmeto.ics.adapters.relational.sqlutil.SqlUtilNative, built as libpmjodbc.so (-lodbc). */
#include <jni.h>
#include <sql.h>
#include <sqlext.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <limits.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_valmeto_ics_adapters_relational_sqlutil_SqlUtilNative_##name
#define H(x) ((SQLHANDLE)(intptr_t)(x))

/* ODBC return code as the Java side wants it: 0 success, 100 no data, else the code itself. */
static jint map_rc(SQLRETURN rc)
{
    if (SQL_SUCCEEDED(rc)) return 0;
    if (rc == SQL_NO_DATA) return 100;
    return rc;
}

/* ---------- strings: Java <-> UTF-8 ---------- */

/* Java string to a malloc'd UTF-8 C string; NULL for a null Java string. */
static char *cstr(JNIEnv *env, jstring js)
{
    if (js == NULL) return NULL;
    jsize n = (*env)->GetStringLength(env, js);
    jchar *u = malloc((n + 1) * sizeof(jchar));
    char *s = malloc(n * 3 + 1), *p = s;
    if (!u || !s) { free(u); free(s); return NULL; }
    (*env)->GetStringRegion(env, js, 0, n, u);
    for (jsize i = 0; i < n; i++) {
        uint32_t c = u[i];
        if (c >= 0xD800 && c <= 0xDBFF && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] <= 0xDFFF)
            c = 0x10000 + ((c - 0xD800) << 10) + (u[++i] - 0xDC00);
        if (c < 0x80) *p++ = (char)c;
        else if (c < 0x800) { *p++ = 0xC0 | (c >> 6); *p++ = 0x80 | (c & 0x3F); }
        else if (c < 0x10000) { *p++ = 0xE0 | (c >> 12); *p++ = 0x80 | ((c >> 6) & 0x3F); *p++ = 0x80 | (c & 0x3F); }
        else { *p++ = 0xF0 | (c >> 18); *p++ = 0x80 | ((c >> 12) & 0x3F); *p++ = 0x80 | ((c >> 6) & 0x3F); *p++ = 0x80 | (c & 0x3F); }
    }
    *p = 0;
    free(u);
    return s;
}

/* UTF-8 bytes to a Java string; a byte that is not valid UTF-8 is taken as Latin-1. */
static jstring jstr(JNIEnv *env, const char *s, size_t n)
{
    if (s == NULL) return NULL;
    const unsigned char *b = (const unsigned char *)s;
    jchar *u = malloc((n + 1) * sizeof(jchar));
    size_t k = 0;
    if (!u) return NULL;
    for (size_t i = 0; i < n;) {
        unsigned c = b[i];
        int len = c >= 0xF0 && c < 0xF5 ? 4 : c >= 0xE0 ? 3 : c >= 0xC2 && c < 0xE0 ? 2 : 1;
        if (c >= 0xF5) len = 1;
        uint32_t cp = len == 1 ? c : len == 2 ? c & 0x1F : len == 3 ? c & 0x0F : c & 0x07;
        int ok = c < 0x80 || (len > 1 && i + len <= n);
        for (int j = 1; ok && j < len; j++) {
            if ((b[i + j] & 0xC0) != 0x80) ok = 0;
            else cp = (cp << 6) | (b[i + j] & 0x3F);
        }
        if (ok && len > 1 && ((len == 3 && (cp < 0x800 || (cp >= 0xD800 && cp <= 0xDFFF))) ||
                              (len == 4 && (cp < 0x10000 || cp > 0x10FFFF))))
            ok = 0;
        if (!ok) { u[k++] = c; i++; continue; }
        if (cp >= 0x10000) { cp -= 0x10000; u[k++] = 0xD800 + (cp >> 10); u[k++] = 0xDC00 + (cp & 0x3FF); }
        else u[k++] = (jchar)cp;
        i += len;
    }
    jstring r = (*env)->NewString(env, u, (jsize)k);
    free(u);
    return r;
}

static jstring jstrz(JNIEnv *env, const char *s) { return s ? jstr(env, s, strlen(s)) : NULL; }

/* ---------- per-statement state: column names and the current row ---------- */

typedef struct stmt {
    SQLHSTMT h;
    SQLHDBC dbc;
    int ncols;          /* -1 while the result columns are not yet known */
    char **names;
    char **vals;        /* NULL entry = SQL NULL */
    SQLLEN *lens;
    int have_row;
    int columns;        /* a SQLColumns result: its DATA_TYPE values are given the codes 9/10/11 */
    struct stmt *next;
} stmt;

static stmt *stmts;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void clear_row(stmt *st)
{
    for (int i = 0; st->vals && i < st->ncols; i++) { free(st->vals[i]); st->vals[i] = NULL; }
    st->have_row = 0;
}

/* Forget the result description (a new result is about to be produced on the statement). */
static void reset(stmt *st)
{
    clear_row(st);
    for (int i = 0; st->names && i < st->ncols; i++) free(st->names[i]);
    free(st->names); free(st->vals); free(st->lens);
    st->names = st->vals = NULL; st->lens = NULL;
    st->ncols = -1;
    st->columns = 0;
}

/* The callers map the date/time codes 9/10/11, which an ODBC 3 environment reports as 91/92/93. */
static SQLSMALLINT legacy_type(SQLSMALLINT t)
{
    return t == SQL_TYPE_DATE ? SQL_DATE : t == SQL_TYPE_TIME ? SQL_TIME : t == SQL_TYPE_TIMESTAMP ? SQL_TIMESTAMP : t;
}

/* Find the state of a statement handle, creating it when asked (or when missing). */
static stmt *state(SQLHSTMT h)
{
    stmt *st;
    pthread_mutex_lock(&lock);
    for (st = stmts; st && st->h != h; st = st->next) ;
    if (!st && (st = calloc(1, sizeof *st)) != NULL) {
        st->h = h; st->ncols = -1; st->next = stmts; stmts = st;
    }
    pthread_mutex_unlock(&lock);
    return st;
}

/* Drop the states of one statement (h != NULL) or of every statement of a connection. */
static void drop(SQLHSTMT h, SQLHDBC dbc)
{
    pthread_mutex_lock(&lock);
    for (stmt **pp = &stmts; *pp;) {
        stmt *st = *pp;
        if (h ? st->h == h : st->dbc == dbc) { *pp = st->next; reset(st); free(st); }
        else pp = &st->next;
    }
    pthread_mutex_unlock(&lock);
}

static stmt *fresh(jlong hStmt)
{
    stmt *st = state(H(hStmt));
    if (st) reset(st);
    return st;
}

/* Read the result column names once per result. */
static SQLRETURN load_names(stmt *st)
{
    SQLSMALLINT n = 0;
    SQLRETURN rc = SQLNumResultCols(st->h, &n);
    if (!SQL_SUCCEEDED(rc)) return rc;
    st->names = calloc(n + 1, sizeof(char *));
    st->vals = calloc(n + 1, sizeof(char *));
    st->lens = calloc(n + 1, sizeof(SQLLEN));
    if (!st->names || !st->vals || !st->lens) return SQL_ERROR;
    for (int i = 0; i < n; i++) {
        SQLCHAR name[256];
        SQLSMALLINT len = 0, type, digits, nullable;
        SQLULEN size;
        name[0] = 0;
        if (!SQL_SUCCEEDED(SQLDescribeCol(st->h, i + 1, name, sizeof name, &len, &type, &size, &digits, &nullable)))
            name[0] = 0;
        st->names[i] = strdup((char *)name);
    }
    st->ncols = n;
    return SQL_SUCCESS;
}

static stmt *described(jlong hStmt)
{
    stmt *st = state(H(hStmt));
    if (st && st->ncols < 0 && !SQL_SUCCEEDED(load_names(st))) { reset(st); return NULL; }
    return st;
}

/* Whole value of one column as a NUL-terminated string, growing the buffer for long values. */
static SQLRETURN read_col(SQLHSTMT h, int col, char **out, SQLLEN *outlen)
{
    size_t cap = 256, off = 0;
    char *buf = malloc(cap);
    *out = NULL; *outlen = 0;
    if (!buf) return SQL_ERROR;
    for (;;) {
        SQLLEN ind = 0;
        SQLRETURN rc = SQLGetData(h, col, SQL_C_CHAR, buf + off, cap - off, &ind);
        if (rc == SQL_NO_DATA) break;
        if (!SQL_SUCCEEDED(rc)) { free(buf); return rc; }
        if (ind == SQL_NULL_DATA) { free(buf); return SQL_SUCCESS; }
        if (rc == SQL_SUCCESS_WITH_INFO && (ind == SQL_NO_TOTAL || (size_t)ind >= cap - off)) {
            size_t need = ind == SQL_NO_TOTAL ? cap * 2 : off + ind + 1;
            char *nb = realloc(buf, need > cap ? need : cap * 2);
            if (!nb) { free(buf); return SQL_ERROR; }
            off = cap - 1;                      /* the piece just read filled the buffer */
            cap = need > cap ? need : cap * 2;
            buf = nb;
            continue;
        }
        off += ind;
        break;
    }
    buf[off] = 0;
    *out = buf; *outlen = off;
    return SQL_SUCCESS;
}

/* Value of a column of the current row (colno 1-based); NULL when absent or SQL NULL. */
static const char *value(jlong hStmt, int colno, SQLLEN *len)
{
    stmt *st = state(H(hStmt));
    if (!st || !st->have_row || colno < 1 || colno > st->ncols) return NULL;
    if (len) *len = st->lens[colno - 1];
    return st->vals[colno - 1];
}

static int colindex(JNIEnv *env, jlong hStmt, jstring colName)
{
    stmt *st = state(H(hStmt));
    char *name = cstr(env, colName);
    int found = 0;
    for (int i = 0; name && st && i < st->ncols; i++)
        if (strcasecmp(st->names[i], name) == 0) { found = i + 1; break; }
    free(name);
    return found;
}

static long long num(jlong hStmt, int colno)
{
    const char *s = value(hStmt, colno, NULL);
    char *end;
    if (!s) return 0;
    long long v = strtoll(s, &end, 10);
    if (*end == '.' || *end == 'e' || *end == 'E') {
        double d = strtod(s, NULL);
        v = d >= (double)LLONG_MAX ? LLONG_MAX : d <= (double)LLONG_MIN ? LLONG_MIN : (long long)d;
    }
    return v;
}

/* ---------- errors ---------- */

/* All diagnostic records of a handle as "SQLSTATE: message", joined by "; ". */
static jstring diag(JNIEnv *env, SQLSMALLINT type, jlong handle)
{
    size_t cap = 1024, used = 0;
    char *out = malloc(cap);
    if (!out) return NULL;
    out[0] = 0;
    for (SQLSMALLINT rec = 1; handle; rec++) {
        SQLCHAR state[6], msg[1024];
        SQLINTEGER native;
        SQLSMALLINT len = 0;
        SQLRETURN rc = SQLGetDiagRec(type, H(handle), rec, state, &native, msg, sizeof msg, &len);
        if (!SQL_SUCCEEDED(rc)) break;
        size_t need = used + strlen((char *)msg) + 16;
        if (need > cap) {
            char *n = realloc(out, cap = need * 2);
            if (!n) break;
            out = n;
        }
        used += sprintf(out + used, "%s%.5s: %s", used ? "; " : "", (char *)state, (char *)msg);
    }
    jstring r = jstr(env, out, used);
    free(out);
    return r;
}

FN(jstring, geterrorstmt)(JNIEnv *env, jclass c, jlong h) { return diag(env, SQL_HANDLE_STMT, h); }
FN(jstring, geterrorcon)(JNIEnv *env, jclass c, jlong h) { return diag(env, SQL_HANDLE_DBC, h); }
FN(jstring, geterrorenv)(JNIEnv *env, jclass c, jlong h) { return diag(env, SQL_HANDLE_ENV, h); }

/* ---------- handles ---------- */

FN(jlong, gethandleenv)(JNIEnv *env, jclass c)
{
    SQLHENV h = SQL_NULL_HENV;
    return SQL_SUCCEEDED(SQLAllocHandle(SQL_HANDLE_ENV, SQL_NULL_HANDLE, &h)) ? (jlong)(intptr_t)h : 0;
}

FN(jint, createenv)(JNIEnv *env, jclass c, jlong hEnv)
{
    return map_rc(SQLSetEnvAttr(H(hEnv), SQL_ATTR_ODBC_VERSION, (SQLPOINTER)SQL_OV_ODBC3, 0));
}

FN(jlong, gethandlecon)(JNIEnv *env, jclass c, jlong hEnv)
{
    SQLHDBC h = SQL_NULL_HDBC;
    if (!hEnv) return 0;
    return SQL_SUCCEEDED(SQLAllocHandle(SQL_HANDLE_DBC, H(hEnv), &h)) ? (jlong)(intptr_t)h : 0;
}

FN(jlong, gethandlestmt)(JNIEnv *env, jclass c, jlong hCon)
{
    SQLHSTMT h = SQL_NULL_HSTMT;
    if (!hCon || !SQL_SUCCEEDED(SQLAllocHandle(SQL_HANDLE_STMT, H(hCon), &h))) return 0;
    drop(h, NULL);                              /* a stale state of a recycled handle value */
    stmt *st = state(h);
    if (st) st->dbc = H(hCon);
    return (jlong)(intptr_t)h;
}

FN(jint, freestmt)(JNIEnv *env, jclass c, jlong hStmt)
{
    if (!hStmt) return SQL_INVALID_HANDLE;
    drop(H(hStmt), NULL);
    return map_rc(SQLFreeHandle(SQL_HANDLE_STMT, H(hStmt)));
}

FN(jint, freecon)(JNIEnv *env, jclass c, jlong hCon)
{
    if (!hCon) return SQL_INVALID_HANDLE;
    drop(NULL, H(hCon));                        /* statements go with the connection */
    SQLDisconnect(H(hCon));
    return map_rc(SQLFreeHandle(SQL_HANDLE_DBC, H(hCon)));
}

FN(jint, freeenv)(JNIEnv *env, jclass c, jlong hEnv)
{
    return hEnv ? map_rc(SQLFreeHandle(SQL_HANDLE_ENV, H(hEnv))) : SQL_INVALID_HANDLE;
}

/* ---------- connect ---------- */

typedef struct { char *s; size_t len, cap; } sbuf;

static void put(sbuf *b, const char *s, size_t n)
{
    if (b->len + n + 1 > b->cap) {
        size_t cap = (b->len + n + 1) * 2;
        char *p = realloc(b->s, cap);
        if (!p) return;
        b->s = p; b->cap = cap;
    }
    memcpy(b->s + b->len, s, n);
    b->len += n;
    b->s[b->len] = 0;
}

static void puts_(sbuf *b, const char *s) { put(b, s, strlen(s)); }

/* key=value; with the value braced when it holds a ';' or starts with '{'. */
static void put_pair(sbuf *b, const char *k, const char *v)
{
    if (!k || !*k) return;
    puts_(b, k); puts_(b, "=");
    if (v && (strchr(v, ';') || *v == '{')) {
        puts_(b, "{");
        for (; *v; v++) {
            put(b, v, 1);
            if (*v == '}') put(b, "}", 1);
        }
        puts_(b, "}");
    } else if (v) puts_(b, v);
    puts_(b, ";");
}

FN(jint, createcon)(JNIEnv *env, jclass c, jlong hDbc, jstring jdsn, jstring juser, jstring jpwd,
                    jstring jadapter, jstring jlib, jobjectArray attrList, jbyteArray info)
{
    char *dsn = cstr(env, jdsn), *user = cstr(env, juser), *pwd = cstr(env, jpwd), *lib = cstr(env, jlib);
    sbuf b = { NULL, 0, 0 };
    SQLRETURN rc;
    if (!hDbc) rc = SQL_INVALID_HANDLE;
    else if (lib && *lib) {
        /* DRIVER=<library>; then the pairs of attrList (alternating key, value) or connect info bytes */
        puts_(&b, "DRIVER="); puts_(&b, lib); puts_(&b, ";");
        if (attrList) {
            jsize n = (*env)->GetArrayLength(env, attrList);
            for (jsize i = 0; i + 1 < n; i += 2) {
                jobject k = (*env)->GetObjectArrayElement(env, attrList, i);
                jobject v = (*env)->GetObjectArrayElement(env, attrList, i + 1);
                char *ks = cstr(env, (jstring)k), *vs = cstr(env, (jstring)v);
                put_pair(&b, ks, vs);
                free(ks); free(vs);
                (*env)->DeleteLocalRef(env, k); (*env)->DeleteLocalRef(env, v);
            }
        } else if (info) {
            jsize n = (*env)->GetArrayLength(env, info);
            char *bytes = malloc(n + 1);
            if (bytes) {
                (*env)->GetByteArrayRegion(env, info, 0, n, (jbyte *)bytes);
                bytes[n] = 0;
                puts_(&b, bytes);
                if (b.len && b.s[b.len - 1] != ';') puts_(&b, ";");
                free(bytes);
            }
        }
        rc = b.s ? SQLDriverConnect(H(hDbc), NULL, (SQLCHAR *)b.s, SQL_NTS, NULL, 0, NULL, SQL_DRIVER_NOPROMPT)
                 : SQL_ERROR;
    } else if (dsn && strchr(dsn, '=')) {
        /* a connection string; user and password added as UID/PWD */
        puts_(&b, dsn);
        if (b.len && b.s[b.len - 1] != ';') puts_(&b, ";");
        if (user && *user) put_pair(&b, "UID", user);
        if (pwd && *pwd) put_pair(&b, "PWD", pwd);
        rc = b.s ? SQLDriverConnect(H(hDbc), NULL, (SQLCHAR *)b.s, SQL_NTS, NULL, 0, NULL, SQL_DRIVER_NOPROMPT)
                 : SQL_ERROR;
    } else {
        rc = SQLConnect(H(hDbc), (SQLCHAR *)dsn, SQL_NTS, (SQLCHAR *)user, SQL_NTS, (SQLCHAR *)pwd, SQL_NTS);
    }
    free(b.s); free(dsn); free(user); free(pwd); free(lib);
    return map_rc(rc);
}

/* ---------- connection information ---------- */

static jstring info_str(JNIEnv *env, jlong hCon, SQLUSMALLINT what, int empty_on_failure)
{
    char buf[1024];
    SQLSMALLINT len = 0;
    buf[0] = 0;
    if (hCon && SQL_SUCCEEDED(SQLGetInfo(H(hCon), what, buf, sizeof buf, &len)))
        return jstrz(env, buf);
    return empty_on_failure ? jstrz(env, "") : NULL;
}

static jshort info_short(jlong hCon, SQLUSMALLINT what)
{
    SQLUSMALLINT v = 0;
    if (!hCon || !SQL_SUCCEEDED(SQLGetInfo(H(hCon), what, &v, sizeof v, NULL))) return 0;
    return (jshort)v;
}

FN(jstring, getdbmsname)(JNIEnv *env, jclass c, jlong h) { return info_str(env, h, SQL_DBMS_NAME, 1); }
FN(jstring, getdrivername)(JNIEnv *env, jclass c, jlong h) { return info_str(env, h, SQL_DRIVER_NAME, 1); }
FN(jstring, getdatabasename)(JNIEnv *env, jclass c, jlong h) { return info_str(env, h, SQL_DATABASE_NAME, 0); }
FN(jstring, getidentifierquotestring)(JNIEnv *env, jclass c, jlong h) { return info_str(env, h, SQL_IDENTIFIER_QUOTE_CHAR, 1); }
FN(jshort, getschemanamelen)(JNIEnv *env, jclass c, jlong h) { return info_short(h, SQL_MAX_SCHEMA_NAME_LEN); }
FN(jshort, getcatalognamelen)(JNIEnv *env, jclass c, jlong h) { return info_short(h, SQL_MAX_CATALOG_NAME_LEN); }

/* ---------- catalog functions (instance natives) ---------- */

#define S(x) (SQLCHAR *)(x), (SQLSMALLINT)((x) ? SQL_NTS : 0)

FN(jint, getcatalogs)(JNIEnv *env, jobject o, jlong hStmt)
{
    fresh(hStmt);
    return map_rc(SQLTables(H(hStmt), S(SQL_ALL_CATALOGS), S(""), S(""), S(NULL)));
}

FN(jint, getschemas)(JNIEnv *env, jobject o, jlong hStmt)
{
    fresh(hStmt);
    return map_rc(SQLTables(H(hStmt), S(""), S(SQL_ALL_SCHEMAS), S(""), S(NULL)));
}

FN(jint, gettables)(JNIEnv *env, jobject o, jlong hStmt, jstring jcat, jstring jsch, jstring jtab, jstring jtypes)
{
    char *cat = cstr(env, jcat), *sch = cstr(env, jsch), *tab = cstr(env, jtab), *types = cstr(env, jtypes);
    fresh(hStmt);
    SQLRETURN rc = SQLTables(H(hStmt), S(cat), S(sch), S(tab), S(types && *types ? types : NULL));
    free(cat); free(sch); free(tab); free(types);
    return map_rc(rc);
}

FN(jint, getcolumns)(JNIEnv *env, jobject o, jlong hStmt, jstring jcat, jstring jsch, jstring jtab, jstring jcol)
{
    char *cat = cstr(env, jcat), *sch = cstr(env, jsch), *tab = cstr(env, jtab), *col = cstr(env, jcol);
    stmt *st = fresh(hStmt);
    SQLRETURN rc = SQLColumns(H(hStmt), S(cat), S(sch), S(tab), S(col));
    free(cat); free(sch); free(tab); free(col);
    if (st) st->columns = 1;
    return map_rc(rc);
}

FN(jint, getprimarykeys)(JNIEnv *env, jobject o, jlong hStmt, jstring jcat, jstring jsch, jstring jtab)
{
    char *cat = cstr(env, jcat), *sch = cstr(env, jsch), *tab = cstr(env, jtab);
    fresh(hStmt);
    SQLRETURN rc = SQLPrimaryKeys(H(hStmt), S(cat), S(sch), S(tab));
    free(cat); free(sch); free(tab);
    return map_rc(rc);
}

FN(jint, getforeignkeys)(JNIEnv *env, jobject o, jlong hStmt, jstring jcat, jstring jsch, jstring jtab)
{
    char *cat = cstr(env, jcat), *sch = cstr(env, jsch), *tab = cstr(env, jtab);
    fresh(hStmt);
    /* the foreign keys of the given table: it is the foreign-key side */
    SQLRETURN rc = SQLForeignKeys(H(hStmt), S(NULL), S(NULL), S(NULL), S(cat), S(sch), S(tab));
    free(cat); free(sch); free(tab);
    return map_rc(rc);
}

/* ---------- statements ---------- */

FN(jint, prepare)(JNIEnv *env, jclass c, jlong hStmt, jstring jsql)
{
    char *sql = cstr(env, jsql);
    fresh(hStmt);
    SQLRETURN rc = sql ? SQLPrepare(H(hStmt), (SQLCHAR *)sql, SQL_NTS) : SQL_ERROR;
    free(sql);
    return map_rc(rc);
}

FN(jint, describecols)(JNIEnv *env, jclass c, jlong hStmt)
{
    SQLSMALLINT n = 0;
    return map_rc(SQLNumResultCols(H(hStmt), &n));
}

static jint exec(JNIEnv *env, jlong hStmt, jstring jsql)
{
    char *sql = cstr(env, jsql);
    fresh(hStmt);
    SQLRETURN rc = sql ? SQLExecDirect(H(hStmt), (SQLCHAR *)sql, SQL_NTS) : SQL_ERROR;
    free(sql);
    return rc == SQL_NO_DATA ? 0 : map_rc(rc);       /* no rows affected is success */
}

FN(jint, execupdate)(JNIEnv *env, jclass c, jlong hStmt, jstring jsql) { return exec(env, hStmt, jsql); }
FN(jint, execquery)(JNIEnv *env, jclass c, jlong hStmt, jstring jsql) { return exec(env, hStmt, jsql); }

FN(jlong, getrowcount)(JNIEnv *env, jclass c, jlong hStmt)
{
    SQLLEN n = -1;
    return SQL_SUCCEEDED(SQLRowCount(H(hStmt), &n)) ? (jlong)n : -1;
}

FN(jshort, getnumresultcols)(JNIEnv *env, jclass c, jlong hStmt)
{
    SQLSMALLINT n = 0;
    return SQL_SUCCEEDED(SQLNumResultCols(H(hStmt), &n)) ? n : 0;
}

static SQLRETURN describe(jlong hStmt, jint colno, SQLCHAR *name, SQLSMALLINT namecap,
                          SQLSMALLINT *type, SQLULEN *size, SQLSMALLINT *digits, SQLSMALLINT *nullable)
{
    SQLSMALLINT len = 0;
    if (colno < 1 || colno > SHRT_MAX) return SQL_ERROR;
    return SQLDescribeCol(H(hStmt), (SQLUSMALLINT)colno, name, namecap, &len, type, size, digits, nullable);
}

FN(jshort, getcolumntype)(JNIEnv *env, jclass c, jlong hStmt, jint colno)
{
    SQLCHAR name[256];
    SQLSMALLINT type = 0, digits, nullable;
    SQLULEN size;
    return SQL_SUCCEEDED(describe(hStmt, colno, name, sizeof name, &type, &size, &digits, &nullable)) ? legacy_type(type) : 0;
}

FN(jstring, describestring)(JNIEnv *env, jclass c, jlong hStmt, jint colno, jstring jattr)
{
    SQLCHAR name[1024];
    SQLSMALLINT type, digits, nullable;
    SQLULEN size;
    char *attr = cstr(env, jattr);
    int known = attr && strcasecmp(attr, "COLUMN_NAME") == 0;
    free(attr);
    if (!known || !SQL_SUCCEEDED(describe(hStmt, colno, name, sizeof name, &type, &size, &digits, &nullable)))
        return NULL;
    return jstrz(env, (char *)name);
}

FN(jint, describeshort)(JNIEnv *env, jclass c, jlong hStmt, jint colno, jstring jattr)
{
    SQLCHAR name[256];
    SQLSMALLINT type = 0, digits = 0, nullable = 0;
    SQLULEN size = 0;
    char *attr = cstr(env, jattr);
    jint r = 0;
    if (attr && SQL_SUCCEEDED(describe(hStmt, colno, name, sizeof name, &type, &size, &digits, &nullable))) {
        if (!strcasecmp(attr, "COLUMN_SIZE")) r = size > INT_MAX ? INT_MAX : (jint)size;
        else if (!strcasecmp(attr, "DECIMAL_DIGITS")) r = digits;
        else if (!strcasecmp(attr, "DATA_TYPE")) r = legacy_type(type);
        else if (!strcasecmp(attr, "NULLABLE")) r = nullable;
    }
    free(attr);
    return r;
}

FN(jstring, colattributestring)(JNIEnv *env, jclass c, jlong hStmt, jint colno, jstring jattr)
{
    static const struct { const char *name; SQLUSMALLINT field; } map[] = {
        { "TABLE_SCHEM", SQL_DESC_SCHEMA_NAME }, { "TABLE_CAT", SQL_DESC_CATALOG_NAME },
        { "TABLE_NAME", SQL_DESC_TABLE_NAME }, { "TYPE_NAME", SQL_DESC_TYPE_NAME } };
    char *attr = cstr(env, jattr), buf[1024];
    SQLSMALLINT len = 0;
    int field = -1;
    for (size_t i = 0; attr && i < sizeof map / sizeof map[0]; i++)
        if (!strcasecmp(attr, map[i].name)) field = map[i].field;
    free(attr);
    buf[0] = 0;
    if (field < 0 || colno < 1 || colno > SHRT_MAX ||
        !SQL_SUCCEEDED(SQLColAttribute(H(hStmt), (SQLUSMALLINT)colno, (SQLUSMALLINT)field, buf, sizeof buf, &len, NULL)))
        return NULL;
    return jstrz(env, buf);
}

/* ---------- rows ---------- */

FN(jint, fetch)(JNIEnv *env, jclass c, jlong hStmt)
{
    stmt *st = state(H(hStmt));
    SQLRETURN rc;
    if (!st) return SQL_ERROR;
    if (st->ncols < 0 && !SQL_SUCCEEDED(rc = load_names(st))) { reset(st); return map_rc(rc); }
    clear_row(st);
    if (st->ncols == 0) return 100;              /* no result set: nothing to fetch */
    rc = SQLFetch(st->h);
    if (rc == SQL_NO_DATA) return 100;
    if (!SQL_SUCCEEDED(rc)) return rc;
    for (int i = 0; i < st->ncols; i++) {
        rc = read_col(st->h, i + 1, &st->vals[i], &st->lens[i]);
        if (!SQL_SUCCEEDED(rc)) { clear_row(st); return rc; }
        if (st->columns && st->vals[i] && !strcasecmp(st->names[i], "DATA_TYPE"))
            st->lens[i] = sprintf(st->vals[i], "%d", legacy_type((SQLSMALLINT)atoi(st->vals[i])));
    }
    st->have_row = 1;
    return 0;
}

FN(jint, bindstringcolno)(JNIEnv *env, jclass c, jlong hStmt, jint colno)
{
    stmt *st = described(hStmt);
    return st && colno >= 1 && colno <= st->ncols ? 0 : SQL_ERROR;
}

FN(jint, bindlongcolno)(JNIEnv *env, jclass c, jlong h, jint colno)
{
    return Java_com_valmeto_ics_adapters_relational_sqlutil_SqlUtilNative_bindstringcolno(env, c, h, colno);
}

FN(jint, bindintcolno)(JNIEnv *env, jclass c, jlong h, jint colno)
{
    return Java_com_valmeto_ics_adapters_relational_sqlutil_SqlUtilNative_bindstringcolno(env, c, h, colno);
}

FN(jstring, getstringcolno)(JNIEnv *env, jclass c, jlong hStmt, jint colno)
{
    SQLLEN len = 0;
    const char *v = value(hStmt, colno, &len);
    return v ? jstr(env, v, len) : NULL;
}

FN(jstring, getstringcolname)(JNIEnv *env, jclass c, jlong hStmt, jstring name)
{
    return Java_com_valmeto_ics_adapters_relational_sqlutil_SqlUtilNative_getstringcolno(env, c, hStmt, colindex(env, hStmt, name));
}

FN(jint, getlongcolno)(JNIEnv *env, jclass c, jlong h, jint colno) { return (jint)num(h, colno); }
FN(jint, getlongcolname)(JNIEnv *env, jclass c, jlong h, jstring n) { return (jint)num(h, colindex(env, h, n)); }
FN(jint, getintcolno)(JNIEnv *env, jclass c, jlong h, jint colno) { return (jint)num(h, colno); }
FN(jint, getintcolname)(JNIEnv *env, jclass c, jlong h, jstring n) { return (jint)num(h, colindex(env, h, n)); }
FN(jshort, getshortcolno)(JNIEnv *env, jclass c, jlong h, jint colno) { return (jshort)num(h, colno); }
FN(jshort, getshortcolname)(JNIEnv *env, jclass c, jlong h, jstring n) { return (jshort)num(h, colindex(env, h, n)); }
