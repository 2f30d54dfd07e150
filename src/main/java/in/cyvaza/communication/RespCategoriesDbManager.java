/*
 * Holds the status and the category list returned by the server.
 */
package in.cyvaza.communication;

import in.cyvaza.data.CategoryInfo;

import java.util.ArrayList;

public class RespCategoriesDbManager extends ComRespBase
{
	public String mStatus ;
	public ArrayList<CategoryInfo> mCategoriesList ;
}
