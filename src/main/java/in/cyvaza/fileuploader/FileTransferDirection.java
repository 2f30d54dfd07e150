/*
 * Lists four transfer kinds: upload, download, direct upload and profile picture upload.
 */
package in.cyvaza.fileuploader;

public enum FileTransferDirection 
{
	Upload,
	Download,	
	UploadDirect,
	UploadProfilePic
}
