package in.cyvaza.utils;

/**
 * A country of the countries resource: its code and its name.
 */
public class Country {

	private String mCode;
	private String mName;

	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		mCode = code;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
}
