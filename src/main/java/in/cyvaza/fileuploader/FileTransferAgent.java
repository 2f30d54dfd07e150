/*
 * Moves one file between the device and the server, in the direction given at construction.
 * doTransfer starts a worker thread that runs upload or download. Progress reports, and any
 * exception wrapped as an ErrorOccured, are posted to a Handler on the main looper, which passes
 * them to the IFileTransferEvents on the main thread. One FileInfo, mInfo, is shared: the
 * constructors fill its path and name, the worker fills its length, chunk number and local path,
 * and every event carries it. cancelDownload sets a flag that the download loop checks between
 * reads.
 */
package in.cyvaza.fileuploader;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import in.cyvaza.communication.ReqFileUploadManager;
import in.cyvaza.communication.WebClient;
import in.cyvaza.contraa.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a file to the server in Base64 chunks, or downloads a URL into
 * Contraa/&lt;folder&gt; on external storage. doTransfer returns at once; the work runs on its own
 * thread and the progress and errors arrive on the main thread.
 */
public class FileTransferAgent
{
	/** The folder under Contraa that the next download goes to; "file" downloads go to Downloads. */
	public static String FOLDER_NAME = "Downloads";

	/**
	 * Each request carries 256 KiB of the file; a full chunk becomes 349,528 characters once
	 * Base64 encoded.
	 */
	private static final int CHUNK_SIZE = 256 * 1024;

	private final Context mContext;
	private final IFileTransferEvents mEvents;
	private final FileTransferDirection mDirection;
	private final FileInfo mInfo = new FileInfo();
	private String mMethodName, mFileType, mUserName, mRemoteFileName, mPostHeading, mPostComment, mSendMethod, mContacts;
	private String mDownloadType = "";
	/**
	 * Marked volatile so the worker thread sees a cancel made from the main thread.
	 */
	private volatile boolean mCancelled = false;

	/**
	 * Bound to the main looper, so callbacks run on the main thread whichever thread created the
	 * agent.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Error and progress messages share what 0 and are told apart by the object they
			// carry.
			if (msg.obj instanceof ErrorOccured)
			{
				ErrorOccured error = (ErrorOccured) msg.obj;
				mEvents.OnError(error.mInfo, error.mException);
			}
			else
			{
				FileTransferEventArgs args = (FileTransferEventArgs) msg.obj;
				mEvents.OnProgress(args.FileInfo, args.Progress, args.FinishedSuccessfully);
			}
		}
	};

	/** A download of remoteUrl, saved as localFileName. */
	public FileTransferAgent(Context context, IFileTransferEvents events, FileTransferDirection direction,
			String remoteUrl, String localFileName)
	{
		mContext = context;
		mEvents = events;
		mDirection = direction;
		// For a download, FilePath holds the URL and FileName the local name; an upload uses them
		// the other way round.
		mInfo.FilePath = remoteUrl;
		mInfo.FileName = localFileName;
	}

	/** An upload of localPath through the server method methodName, stored as remoteFileName.fileType. */
	public FileTransferAgent(Context context, IFileTransferEvents events, FileTransferDirection direction,
			String methodName, String localPath, String fileType, String userName, String remoteFileName,
			String postHeading, String postComment)
	{
		this(context, events, direction, methodName, localPath, fileType, userName, remoteFileName, postHeading,
				postComment, null, null);
	}

	/** An upload that the server also sends as a message, to sendMethod's followers or the contacts. */
	public FileTransferAgent(Context context, IFileTransferEvents events, FileTransferDirection direction,
			String methodName, String localPath, String fileType, String userName, String remoteFileName,
			String postHeading, String postComment, String sendMethod, String contacts)
	{
		mContext = context;
		mEvents = events;
		mDirection = direction;
		mMethodName = methodName;
		mFileType = fileType;
		mUserName = userName;
		mRemoteFileName = remoteFileName;
		mPostHeading = postHeading;
		mPostComment = postComment;
		mSendMethod = sendMethod;
		mContacts = contacts;
		mInfo.FilePath = localPath;
		mInfo.FileName = remoteFileName;
	}

	public void setDownloadType(String downloadType)
	{
		mDownloadType = downloadType;
		mInfo.MimeType = downloadType;
	}

	public void cancelDownload()
	{
		mCancelled = true;
	}

	public void doTransfer()
	{
		// Chosen before the thread starts: a type equal to R.string.file, ignoring case, goes to
		// Downloads, and anything else goes to FOLDER_NAME as it is at this moment.
		final String folder = mContext.getString(R.string.file).equalsIgnoreCase(mDownloadType) ? "Downloads" : FOLDER_NAME;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (mDirection == FileTransferDirection.Download)
						download(folder);
					else
						upload();
				}
				catch (Exception ex)
				{
					// Any exception, including a cancel, reaches OnError together with the shared
					// info.
					mHandler.sendMessage(mHandler.obtainMessage(0, new ErrorOccured(mInfo, ex)));
				}
			}
		}).start();
	}

	private void progress(int percent, boolean finished)
	{
		FileTransferEventArgs args = new FileTransferEventArgs();
		args.FileInfo = mInfo;
		args.Progress = percent;
		args.FinishedSuccessfully = finished;
		mHandler.sendMessage(mHandler.obtainMessage(0, args));
	}

	private void upload() throws Exception
	{
		File file = new File(mInfo.FilePath);
		mInfo.Length = file.length();
		InputStream in = new FileInputStream(file);
		try
		{
			byte[] buffer = new byte[CHUNK_SIZE];
			long sent = 0;
			do
			{
				// read returns -1 at the end of the file, and Math.max turns that into an empty
				// chunk, so an empty file still sends one request marked both first and last.
				int read = Math.max(0, in.read(buffer));
				sent += read;
				ReqFileUploadManager req = new ReqFileUploadManager();
				req.mStatus = mMethodName;
				req.strChunk = Base64.encodeToString(buffer, 0, read, Base64.NO_WRAP);
				// True only for the first request, since ChunkNumber counts the chunks already
				// sent.
				req.strFirstChunk = String.valueOf(mInfo.ChunkNumber == 0);
				// Example: a 600 KiB file is sent as 256, 512 and then 600 KiB in total, and only
				// the third request is marked last.
				req.strLastChunk = String.valueOf(sent >= mInfo.Length);
				req.strFileType = mFileType;
				req.strUserName = mUserName;
				req.strFileName = mRemoteFileName;
				req.strPostHeading = mPostHeading;
				req.strPostComment = mPostComment;
				req.mSendMethod = mSendMethod;
				req.mContacts = mContacts;
				new WebClient().GetResponse(req);
				mInfo.ChunkNumber++;
				// That file reports 42% and 85% here, then 100 after the loop, so 100 is sent just
				// once, with finished set to true.
				if (sent < mInfo.Length)
					progress((int) (sent * 100 / mInfo.Length), false);
			}
			while (sent < mInfo.Length);
		}
		finally
		{
			in.close();
		}
		progress(100, true);
	}

	private void download(String folder) throws Exception
	{
		File dir = new File(Environment.getExternalStorageDirectory(), "Contraa" + File.separator + folder);
		// mkdirs creates Contraa and the folder when they are missing.
		dir.mkdirs();
		File file = new File(dir, mInfo.FileName);
		mInfo.LocalPath = file.getPath();
		HttpURLConnection conn = (HttpURLConnection) new URL(mInfo.FilePath).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		// Any status other than 200 fails the transfer, with the code and message in the error.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("Download failed: " + conn.getResponseCode() + " " + conn.getResponseMessage());
		// This is -1 when the server sends no length; the percent then stays 0 and only the final
		// 100 is reported.
		mInfo.Length = conn.getContentLength();
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		try
		{
			byte[] buffer = new byte[8192];
			long received = 0;
			int lastPercent = 0;
			for (int read; (read = in.read(buffer)) != -1;)
			{
				// Checked after each read, so a cancel takes effect at the next block.
				if (mCancelled)
					throw new IOException("Download cancelled");
				out.write(buffer, 0, read);
				received += read;
				int percent = mInfo.Length > 0 ? (int) (received * 100 / mInfo.Length) : 0;
				// Reports only when the whole percent rises and stays under 100, so 100 comes
				// once, at the end.
				if (percent > lastPercent && percent < 100)
					progress(lastPercent = percent, false);
			}
		}
		catch (IOException ex)
		{
			out.close();
			// A failed or cancelled download deletes its partial file before the error is passed
			// on.
			file.delete();
			throw ex;
		}
		finally
		{
			out.close();
			in.close();
		}
		progress(100, true);
	}
}
