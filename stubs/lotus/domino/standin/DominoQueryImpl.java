// Stand-in for the host server's Java API (not its real code): a document query run over a database.
package lotus.domino.standin;

import java.util.List;

import lotus.domino.Database;
import lotus.domino.DocumentCollection;
import lotus.domino.DominoQuery;
import lotus.domino.NotesException;

public class DominoQueryImpl implements DominoQuery {
	private final Database mDb;
	private int mMaxScanDocs, mMaxScanEntries;
	private boolean mRebuildDesignCatalog;

	public DominoQueryImpl(Database pDb) {
		mDb = pDb;
	}

	@Override
	public DocumentCollection execute(String pQuery) throws NotesException {
		List<Note> hits = Dql.run(mDb, pQuery, mMaxScanDocs, mMaxScanEntries);
		return new DocumentCollectionImpl(mDb, hits);
	}

	@Override
	public String explain(String pQuery) throws NotesException {
		return (mRebuildDesignCatalog ? "Design catalog rebuilt\n" : "") + Dql.explain(pQuery);
	}

	@Override
	public void setMaxScanDocs(int pMax) throws NotesException {
		mMaxScanDocs = pMax;
	}

	@Override
	public void setMaxScanEntries(int pMax) throws NotesException {
		mMaxScanEntries = pMax;
	}

	@Override
	public void setRebuildDesignCatalog(boolean pRebuild) {
		mRebuildDesignCatalog = pRebuild;
	}

	/**
	 * Does nothing in this stub, whereas the real recycle frees the native object behind the
	 * query.
	 */
	@Override
	public void recycle() throws NotesException {
	}
}
