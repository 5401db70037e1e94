// Stand-in for the host server's Java API (not its real code): an agent (a FILTER note; running it does nothing).
package lotus.domino.standin;

import lotus.domino.Agent;
import lotus.domino.NotesException;

public class AgentImpl implements Agent {
	private final Note mNote;

	AgentImpl(Note pNote) {
		mNote = pNote;
	}

	@Override
	public String getName() throws NotesException {
		return String.join("|", DatabaseImpl.titles(mNote));
	}

	@Override
	public String getComment() throws NotesException {
		return mNote.getText("$Comment");
	}

	@Override
	public boolean isWebAgent() throws NotesException {
		return false;
	}

	@Override
	public boolean isPublic() throws NotesException {
		return false;
	}

	@Override
	public boolean isActivatable() throws NotesException {
		return false;
	}

	@Override
	public boolean isEnabled() throws NotesException {
		return false;
	}

	@Override
	public void run() throws NotesException {
	}

	@Override
	public int run(String pNoteId) throws NotesException {
		return 0;
	}

	@Override
	public void recycle() throws NotesException {
	}
}
