/*
 * Holds one quote message's fields as public strings, and treats two quotes as equal when their Id
 * strings match.
 */
package in.cyvaza.data;

public class ContraaQuotesInfo
{
	public String Id;
	public String Logo;
	public String Message;
	public String Time;
	public String Date;
	public String MessageType;
	
	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		
		if(obj == null)
			return result;
		
		// If the argument is not a ContraaQuotesInfo, or Id is null, an exception is thrown here,
		// printed, and false is returned.
		try
		{
			ContraaQuotesInfo other = (ContraaQuotesInfo) obj;
			
			if(Id.equals(other.Id))
				result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;		
	}
}
