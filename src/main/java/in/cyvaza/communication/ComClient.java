/*
 * Runs requests against the web service and delivers each parsed result to one IComEvents listener
 * through a Handler. SendRequest works on a new thread. It may first read cached text from the
 * shared ContraaDbHelper and deliver it tagged DataFrom.local, then fetch from the web. It
 * delivers the web result tagged DataFrom.web only when that text differs from the cache and the
 * database helper accepts it. sendHttpRequest is a synchronous variant with no cache that returns
 * null on any failure.
 */
package in.cyvaza.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import in.cyvaza.contraa.GlobalValues;
import in.cyvaza.databaseutils.ContraaDbHelper;
import in.cyvaza.utils.JSonSerializer;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Web Client responsible for communication with web site
 */
public class ComClient
{
	private final IComEvents m_event;
	private final ComVirtualServer m_virtualServer;
	private final Context mContext;

	public Object Tag;

	private static ArrayList<ResponseInfo> m_knownResponses = null;
	/**
	 * Fills the static table that getRespType searches. That table is replaced on each call, and
	 * until this runs it stays null.
	 */
	private ArrayList<ResponseInfo> addKnownResponses()
	{
		m_knownResponses = new ArrayList<ResponseInfo>();

		m_knownResponses.add(new ResponseInfo("RespUsersDbManager",
				new RespUsersDbManager()));
		m_knownResponses.add(new ResponseInfo("RespCategoriesDbManager",
				new RespCategoriesDbManager()));
		m_knownResponses.add(new ResponseInfo("RespSubscriptionDbManager",
				new RespSubscriptionDbManager()));
		m_knownResponses.add(new ResponseInfo("RespAdDbManager",
				new RespAdDbManager()));
		m_knownResponses.add(new ResponseInfo("RespNotificationsDbManager",
				new RespNotificationsDbManager()));

		return m_knownResponses;
	}

	// Delivers the responses to the listener
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The no-argument Handler binds to the Looper of the thread that built this client, so
			// listeners run on that thread. The sender passed on is this Handler, not the
			// ComClient.
			m_event.OnResponse(this, (ComEventArgs) msg.obj);
		}
	};

	public ComClient(IComEvents event, Context context)
	{
		m_event = event;
		m_virtualServer = null;
		this.mContext = context;
	}

	public void SendRequest(final ComReqBase req) 
	{
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Message e = null;
					String strResp = "";
					Log.i("netwok", req.GetMethodName());
					String localResp = null;
					// When NeedLocalData is false, localResp stays null: the web call is then the
					// only source, and a web failure becomes an error event.
					if(req.NeedLocalData)
						localResp = getRespFromLocal(req);

					if (localResp != null && !localResp.equals("")) {
						// If parsing the cached text throws here, the outer catch reports an error
						// and the web is never tried.
						sendResponse(localResp, e, req, DataFrom.local);
					}
					WebClient webClient = new WebClient();
					try{
						strResp = webClient.GetResponse(req);
					}catch(Exception ex )
					{
						// With cached text already delivered, a web failure is only printed.
						// strResp then stays "", so nothing more is sent.
						if(localResp != null && !localResp.equals("")){
							ex.printStackTrace();
						}
						else
							throw ex;    
					}
					// An empty web reply sends no event at all. An identical reply is dropped by
					// setResponse, so the listener sees at most one local and one web result.
					if (!strResp.equals("")) {
						if (setResponse(req, strResp, localResp)) {
							sendResponse(strResp, e,req, DataFrom.web);
						}
					}

				}
				catch (Exception ex)
				{
					Message e = Message.obtain();
					// Errors are always tagged DataFrom.web, even when the failure came from the
					// local step.
					ComEventArgs args = new ComEventArgs(ex,
							null, req, DataFrom.web);
					e.obj = args;
					handler.sendMessage(e);
				}
			}

			private void sendResponse(String strResp,Message e,ComReqBase req,DataFrom dataFrom)throws Exception
			{

				if (strResp
						.equalsIgnoreCase(""))
				{

					throw new Exception(
							"Invalid Response Received(EMPTY_REQUEST)");
				}

				// A null response type, for example from ReqFileUploadManager, throws here and
				// turns into an error event.
				ComRespBase respType = req
						.GetRespType();
				if (respType == null)
				{
					throw new Exception(
							"No Response type is implemented for this request.Please implemet the request and add it to InfomateService.PrepareRequests()");
				}

				// If there is no exception
				// parse the response and send it to the
				// the responder
				ComRespBase resp = JSonSerializer
						.Serialize(strResp,
								respType);

				Log.i("netwok", "OK");

				// Send it back to the listeners
				ComEventArgs args = new ComEventArgs(
						null, resp, req, dataFrom);
				Message msg = Message.obtain();
				msg.obj = args;
				handler.sendMessage(msg);
			}

			// The hour comes from Calendar.HOUR, so it is on a 12-hour clock. No field is
			// zero-padded: 3:07:05.042 PM gives "3:7:5:42".
			private String GetCurrentTime() {
				Calendar c = Calendar.getInstance();
				int hour = c.get(Calendar.HOUR);
				int minute = c.get(Calendar.MINUTE);
				int seconds = c.get(Calendar.SECOND);
				int millisec = c.get(Calendar.MILLISECOND);
				return hour + ":"+ minute +":" + seconds+ ":"+ millisec;

			}
		};
		new Thread(task).start();
	}

	private String getRespFromLocal(ComReqBase req)
	{
		ContraaDbHelper dbHelper = getDbHelper();
		return dbHelper.getTableData(req);
	}

	private boolean setResponse(ComReqBase req,String strResp,String strLocalResp)
	{
		ContraaDbHelper dbHelper = getDbHelper();
		// It returns false when the web text equals the cached text exactly. Otherwise
		// setTableData's result decides whether the web response is delivered.
		if((strResp!=null && strLocalResp!=null)&& (strLocalResp.compareTo(strResp)==0))
		{
			return false;
		}
		else
		{
			return dbHelper.setTableData(req, strResp,strLocalResp);
		}
	}	

	public ComRespBase sendHttpRequest(final ComReqBase req)
	{
		// Every failure is swallowed, including an empty reply, a missing response type and a
		// parse error, and null is returned.
		ComRespBase resp = null;
		try
		{
			Log.i("netwok", req.GetMethodName());
			WebClient webClient = new WebClient();
			String strResp = webClient.GetResponse(req);
			if (strResp.equalsIgnoreCase(""))
			{
				throw new Exception(
						"Invalid Response Received(EMPTY_REQUEST)");
			}
			ComRespBase respType = req
					.GetRespType();
			if (respType == null)
			{
				throw new Exception(
						"No Response type is implemented for this request.Please implemet the request and add it to InfomateService.PrepareRequests()");
			}
			resp = JSonSerializer
					.Serialize(strResp,
							respType);

			Log.i("netwok", "OK");
		}
		catch (Exception ex)
		{
		}
		return resp;
	}

	/**
	 * 
	 * @param strXmlReq
	 *            - pass the entire xml request.
	 * @return - returns null if the request is
	 *         not recognized.
	 */
	private static ComRespBase getRespType(
			String strXmlReq)
	{
		// The name is the text after this fixed XML prolog, up to the next '>'. For example, the
		// prolog followed by "<RespAdDbManager>…" yields "RespAdDbManager", which is matched
		// ignoring case.
		String strStart = "<?xml version=\"1.0\" encoding=\"utf-8\"?><";

		// Get the start index of the request
		// name.
		int iStartIndex = strStart.length();

		// Get the end index of the name.
		int iEndIndex = strXmlReq.indexOf(
				">", iStartIndex);

		String strRequestName = strXmlReq
				.substring(iStartIndex,
						iEndIndex);

		// m_knownResponses stays null until addKnownResponses runs.
		for (ResponseInfo responseInfo : m_knownResponses)
		{
			if (strRequestName
					.equalsIgnoreCase(responseInfo.m_strResponseName))
			{
				return responseInfo.m_response;
			}
		}
		return null;
	}
	private ContraaDbHelper getDbHelper()
	{
		// The helper is built lazily under a class-wide lock, so concurrent request threads share
		// one ContraaDbHelper through GlobalValues.
		synchronized (ComClient.class)
		{
			if (GlobalValues.DB_HELPER == null)
			{
				GlobalValues.DB_HELPER = new ContraaDbHelper(this.mContext);
			}
			return GlobalValues.DB_HELPER;
		}
	}
	
}
