/*
 * Keeps an in-memory list of FileInfo records and stores it as one string in private
 * SharedPreferences. toString appends each record's GetString followed by "#". From splits on "#"
 * and skips any piece FileInfo cannot parse. Save and Load write and read that string under a
 * fixed key. Lookups rely on FileInfo.equals, so records match by user id, path and length.
 */
package in.cyvaza.fileuploader;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class FileInfoCollection
{
	public static final String PREFS_NAME = "AppPreferences";
	public static final String file_details_key = "file_details";
	
	public ArrayList<FileInfo> fileInfoCollection;
		
	public FileInfoCollection()
	{
		fileInfoCollection = new ArrayList<FileInfo>();
	}
			
	public void add(FileInfo item)
	{
		fileInfoCollection.add(item);		
	}
	
	public Boolean exist(FileInfo item)
	{
		for(FileInfo info : fileInfoCollection)
		{
			if(info.equals(item))
				return true;
		}
		
		return false;
	}
	
	public void delete(FileInfo fileInfo)
	{		
		// The loop keeps overwriting the index, so only the last matching record is removed and
		// any earlier duplicates stay.
		int selectedIndex = -1;
		
		for(int index = 0; index < fileInfoCollection.size(); index++)
		{
			if(fileInfoCollection.get(index).equals(fileInfo))
				selectedIndex = index;
		}
		
		if(selectedIndex != -1)
			fileInfoCollection.remove(selectedIndex);
	}
	
	public int IndexOf(FileInfo fileInfo)
	{
		// As in delete, the last match wins, so the result is the highest matching index, or -1 if
		// nothing matches.
		int selectedIndex = -1;
		
		for(int index = 0; index < fileInfoCollection.size(); index++)
		{
			if(fileInfoCollection.get(index).equals(fileInfo))
				selectedIndex = index;
		}
		
		return selectedIndex;
	}
		
	@Override
	public String toString()
	{
		String strSettingsString = "";
		
		for(FileInfo Settings : fileInfoCollection)
			strSettingsString += Settings.GetString() + "#";
		
		return strSettingsString;		
	}
	
	public static FileInfoCollection From(String str)
	{
		FileInfoCollection result = new FileInfoCollection();
		
		if(str != null)
		{
			// Splitting drops the empty token after the final "#". An empty input gives one empty
			// token, which FromString rejects.
			String[] tokens = str.split("#");
		
			if(tokens != null)
			{				
				for(String settingsString : tokens)
				{
					FileInfo info = FileInfo.FromString(settingsString);
					if(info != null)
						result.add(info);
				}
			}
		}
		
		return result;
	}
	
	public void Save(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putString(file_details_key, this.toString());
		// commit writes synchronously and blocks until the write finishes.
		settingsEditor.commit();
	}

	public static FileInfoCollection Load(Context context) throws Exception 
	{
		String strNetworkSettings = "";		
		FileInfoCollection result = null;	
		
		try
		{
			SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// A missing key reads as an empty string, which From turns into an empty collection.
			strNetworkSettings = settings.getString(file_details_key, "");
			
			result = FileInfoCollection.From(strNetworkSettings);
		}
		catch (Exception e) 
		{
			throw e;
		}
		
		return result;
	}
	
	public FileInfo getAt(int index)
	{
		// -1, which IndexOf returns when nothing matches, maps to null. Any other out-of-range
		// index throws IndexOutOfBoundsException.
		if(index == -1)
			return null;
		
		return fileInfoCollection.get(index);
	}	
}
