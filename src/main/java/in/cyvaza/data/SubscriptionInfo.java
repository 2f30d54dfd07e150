/*
 * Pairs an account id with a vendor id, both kept as strings.
 */
package in.cyvaza.data;

public class SubscriptionInfo
{
	public String mAccountID;
	public String mVendorID;
}
