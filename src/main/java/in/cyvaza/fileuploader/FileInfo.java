/*
 * Describes one file transfer and converts it to and from a single semicolon-separated line for
 * storage. GetString writes the name, path, user id, length and chunk number, and FromString reads
 * them back in that order. LocalPath and MimeType are not written into that line, so they come
 * back empty.
 */
package in.cyvaza.fileuploader;

public class FileInfo
{
	public String FileName;
	public String FilePath;
	public String UserId;
	
	public String LocalPath;
	public String MimeType;
	public long Length;
	public int ChunkNumber;
	
	public FileInfo()
	{
		FileName = "";
		FilePath = "";
		UserId = "";
		
		LocalPath = "";
		MimeType = "";
		Length = 0;
		ChunkNumber = 0;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		// Equal means same user id and path, ignoring case, and equal lengths. An argument that is
		// not a FileInfo throws ClassCastException.
		FileInfo other = (FileInfo) obj;
		
		if(other != null
				&& other.UserId.equalsIgnoreCase(UserId)
				&& other.FilePath.equalsIgnoreCase(FilePath)
				&& other.Length == Length)
			return true;
		
		return false;		
	}
	
	public static FileInfo FromString(String settingsString)
	{
		FileInfo result = null;
		
		// Fields are separated by ";"; GetString encodes any ";", "#" or "%" within a field.
		String[] tokens = settingsString.split(";");
		
		// Any other token count returns null, and a non-numeric length or chunk number throws
		// NumberFormatException.
		if(tokens != null && tokens.length == 5)
		{
			result = new FileInfo();
			result.FileName = decode(tokens[0]);
			result.FilePath = decode(tokens[1]);
			result.UserId = decode(tokens[2]);
			
			result.Length = Long.parseLong(tokens[3]);
			result.ChunkNumber = Integer.parseInt(tokens[4]);
		}
		
		return result;
	}
	
	public String GetString()
	{
		String result = "";
		
		result += encode(FileName);
		result += ";";
		result += encode(FilePath);
		result += ";";
		result += encode(UserId);
		
		result += ";";
		result += Length;
		
		result += ";";
		result += ChunkNumber;
		
		return result;
	}

	private static String encode(String field)
	{
		// Percent is encoded first, so the percent signs added for ";" and "#" are not encoded a
		// second time.
		return field.replace("%", "%25").replace(";", "%3B").replace("#", "%23");
	}

	private static String decode(String field)
	{
		// %25 is decoded last, so a field holding the literal text %3B, stored as %253B, comes
		// back as %3B and not as ";".
		return field.replace("%3B", ";").replace("%23", "#").replace("%25", "%");
	}
}
