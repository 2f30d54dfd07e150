/*
 * Pairs a file's FileInfo with the exception raised for it.
 */
package in.cyvaza.fileuploader;

class ErrorOccured
{
	Exception mException;
	FileInfo mInfo;
	
	public ErrorOccured(FileInfo info, Exception ex)
	{
		mException = ex;
		mInfo = info;
	}
}
