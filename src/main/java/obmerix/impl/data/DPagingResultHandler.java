/*
 * Read-only holder for a page number and page size, set once by the constructor and read through
 * getters.
 */
package obmerix.impl.data;

public class DPagingResultHandler
{
	
	private int pageSize = 0;
	private int pageNumber = 0;
	
	public DPagingResultHandler(int pPageNumber, int pPageSize) {
		
		this.pageSize = pPageSize;
		this.pageNumber = pPageNumber;
		
	}
	
	public int getPageSize()
	{
		return this.pageSize;
	}
	
	public int getPageNumber()
	{
		return this.pageNumber;
	}
	
	
}
