/* Stand-in for the host server's native C API (not its real code): the few entry points that
 * obmerix.util.JNAUtils binds, doing the Java stand-in server's work. */
#include <stdint.h>
#include <string.h>

typedef short (*delete_callback_t)(const char *path, int32_t len);

static delete_callback_t s_delete_callback = 0;

/* Called once by the Java stand-in with a JNA callback that removes a database from the server. */
void standin_set_delete_callback(delete_callback_t cb)
{
	s_delete_callback = cb;
}

/* The stand-in keeps no transaction state: begin, commit and rollback succeed. */
short NSFTransactionBegin(int64_t hDB, int64_t options)
{
	(void) hDB;
	(void) options;
	return 0;
}

short NSFTransactionCommit(int64_t hDB, int64_t options)
{
	(void) hDB;
	(void) options;
	return 0;
}

short NSFTransactionRollback(int64_t hDB)
{
	(void) hDB;
	return 0;
}

#define ERR_NOTE_INFO 0x0226
#define ERR_NOT_FOUND 0x0194
#define ERR_NO_DELETE 0x0103

/* A stand-in note handle is the address of 16 bytes holding the note's OID/UNID. */
short NSFNoteGetInfo(int64_t hNote, short infoCode, void *ret)
{
	if (hNote == 0 || ret == 0 || infoCode != 2) {
		return ERR_NOTE_INFO;
	}
	memcpy(ret, (const void *) (intptr_t) hNote, 16);
	return 0;
}

/* The stand-in does not look up design notes natively. */
short NIFFindDesignNoteExt(int64_t hDB, const char *name, short noteClass, const char *flagPattern,
		int32_t *retNoteId, int64_t reserved)
{
	(void) hDB;
	(void) name;
	(void) noteClass;
	(void) flagPattern;
	(void) reserved;
	if (retNoteId != 0) {
		*retNoteId = 0;
	}
	return ERR_NOT_FOUND;
}

#define MAX_PATH_LEN 4096

/* The caller passes a zero-terminated path; a longer one than MAX_PATH_LEN is refused. */
static int32_t path_length(const char *path)
{
	int32_t i;
	for (i = 0; i < MAX_PATH_LEN; i++) {
		if (path[i] == 0) {
			return i;
		}
	}
	return -1;
}

short NSFDbDeleteExtended2(const char *path, int64_t reserved, int64_t options, const void *reserved2)
{
	int32_t len;
	(void) reserved;
	(void) options;
	(void) reserved2;
	if (path == 0 || s_delete_callback == 0) {
		return ERR_NO_DELETE;
	}
	len = path_length(path);
	if (len <= 0) {
		return ERR_NOT_FOUND;
	}
	return s_delete_callback(path, len);
}
