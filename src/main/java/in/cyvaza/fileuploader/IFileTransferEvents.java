/*
 * Callbacks for a transfer: one reports an error with its exception, and the other reports
 * progress and completion.
 */
package in.cyvaza.fileuploader;

public interface IFileTransferEvents
{
	public void OnError(FileInfo info, Exception e);
	public void OnProgress(FileInfo info, int progress, Boolean completed);
}
