/*
 * Sends one chunk of a file upload. The method called is mStatus itself, and all ten fields are
 * always sent even when null. The first and last chunk flags are passed as strings. GetRespType
 * returns null, so ComClient.SendRequest reports an error event and sendHttpRequest returns null.
 */
package in.cyvaza.communication;

import java.util.ArrayList;

public class ReqFileUploadManager extends ComReqBase {

	public String strChunk,strLastChunk,strFirstChunk,strFileType,strFileName,strPostHeading,strPostComment,strUserName ;
	
	@Override
	public String GetMethodName() {

		return mStatus;
	}

	public String mStatus;
	public String mSendMethod;
	public String mContacts;

	@Override
	public ArrayList<ComParam> GetParams() {
		ArrayList<ComParam> params = new ArrayList<ComParam>();
		
		params.add(new ComParam("file_chunk", strChunk));
		params.add(new ComParam("is_last_chunk", strLastChunk));
		params.add(new ComParam("is_first_chunk", strFirstChunk));
		params.add(new ComParam("file_type", strFileType));
		params.add(new ComParam("user_name", strUserName));
		params.add(new ComParam("file_name", strFileName));
		params.add(new ComParam("post_heading", strPostHeading));
		params.add(new ComParam("post_comment", strPostComment));
		params.add(new ComParam("sendMethod", mSendMethod));
		params.add(new ComParam("contacts", mContacts));

		return params;
	}

	@Override
	public ComRespBase GetRespType() {
		return null;
	}

}
