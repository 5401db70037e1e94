// Stand-in for the host server's Java API (not its real code): a file attached to a rich text item.
package lotus.domino.standin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import lotus.domino.EmbeddedObject;
import lotus.domino.NotesException;

public class EmbeddedObjectImpl implements EmbeddedObject {
	private final NoteItem mItem;
	private final Object[] mAttachment;

	EmbeddedObjectImpl(NoteItem pItem, Object[] pAttachment) {
		mItem = pItem;
		mAttachment = pAttachment;
	}

	/**
	 * Only file attachments are modelled, so the type is fixed, whereas Domino also reports OLE
	 * objects and object links.
	 */
	@Override
	public int getType() throws NotesException {
		return EMBED_ATTACHMENT;
	}

	@Override
	public String getName() throws NotesException {
		return (String) mAttachment[0];
	}

	@Override
	public int getFileSize() throws NotesException {
		return ((byte[]) mAttachment[1]).length;
	}

	@Override
	public InputStream getInputStream() throws NotesException {
		return new ByteArrayInputStream((byte[]) mAttachment[1]);
	}

	@Override
	public void remove() throws NotesException {
		mItem.attachments.remove(mAttachment);
	}

	@Override
	public void recycle() throws NotesException {
	}
}
