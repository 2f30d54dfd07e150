/*
 * Holds a ringtone's title and URI, and treats two ringtones as equal when their URIs match,
 * whatever their titles.
 */
package in.cyvaza.data;

import android.net.Uri;

public class RingToneInfo
{
	public String m_title;
	public Uri m_ringToneUri;
	
	public RingToneInfo(String title, Uri ringtoneUri)
	{
		m_title = title;
		m_ringToneUri = ringtoneUri;
	}
	
	/**
	 * Parses the string into a URI and leaves m_title null.
	 */
	public RingToneInfo(String notificationSoundUri)
	{
		m_ringToneUri = Uri.parse(notificationSoundUri);
	}
	
	@Override
	public boolean equals(Object rti)
	{
		// Another type is never equal.
		if(!(rti instanceof RingToneInfo))
			return false;
		RingToneInfo ringtoneinfo = (RingToneInfo) rti;
				
		// A null m_ringToneUri on the argument throws NullPointerException here, while a null one
		// on this object gives false.
		if(ringtoneinfo != null && ringtoneinfo.m_ringToneUri.equals(m_ringToneUri))
			return true;
		
		return false;		
	}
}
