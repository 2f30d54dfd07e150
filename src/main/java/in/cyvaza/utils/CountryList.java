/*
 * Builds the country list from a Base64-encoded JSON resource that maps codes to names, caches it
 * per instance, and hands out the names sorted by name in an ArrayAdapter. The class is its own
 * Comparator, and that comparison is used for the sort.
 */
package in.cyvaza.utils;

import android.content.Context;
import android.util.Base64;
import android.widget.ArrayAdapter;

import in.cyvaza.contraa.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class CountryList implements Comparator<Country> {

	List<Country> allCountriesList;
	Context mContext;
	
	public CountryList(Context context){
		mContext=context;
	}
	
	public ArrayAdapter<String> getAllCountries(){
		
		ArrayAdapter<String> lstCountries=new ArrayAdapter<String>(mContext, R.layout.simple_list_item);
    	
		// The list is parsed once per CountryList and reused on later calls.
		List<Country> collection=getAllCountries(mContext);
		
    	for (Country country : collection) {

    		lstCountries.add(country.getName());
		}
    	
    	return lstCountries;
	}
	
	private List<Country> getAllCountries(Context context) {

		// The cache is captured before the null check, so a later call returns the cached list and
		// a failed first parse returns null.
		List<Country> countryList=allCountriesList;
		try {

			if (allCountriesList==null) {

				allCountriesList = new ArrayList<Country>();
				// If parsing fails partway, allCountriesList stays non-null with partial
				// contents and later calls return it unsorted.
				String allCountriesString = readFileAsString(context);

				JSONObject jsonObject=new JSONObject(allCountriesString);

				Iterator<?> iterator=jsonObject.keys();

				while(iterator.hasNext()){

					// Each key is a country code, and its string value is the display name.
					String key=(String)iterator.next();

					Country country=new Country();

					country.setCode(key);
					country.setName(jsonObject.getString(key));
					allCountriesList.add(country);
				}

				Collections.sort(allCountriesList, this);

				return allCountriesList;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return countryList;
	}

	private static String readFileAsString(Context context) throws IOException {

		byte[] data= Base64.decode(context.getResources().getString(
				R.string.countries), Base64.DEFAULT);

		return  new String(data, "UTF-8");
	}

	@Override
	public int compare(Country lhs, Country rhs) {
		// String.compareTo orders by UTF-16 code units, so the sort is case-sensitive.
		return lhs.getName().compareTo(rhs.getName());
	}
}
