/*
 * Carries a transfer's outcome: a success flag, a progress value and the file concerned.
 */
package in.cyvaza.fileuploader;

public class FileTransferEventArgs
{
	public Boolean FinishedSuccessfully;
	public int Progress;
	public FileInfo FileInfo;
}
