/*
 * Stand-in for socialauth's Profile: the signed-in person of the sign-in stand-in
 * (see org.brickred.socialauth.android.SocialAuthAdapter).
 */
package org.brickred.socialauth;

public class Profile {

	private final String firstName;
	private final String lastName;
	private final String email;
	private final String validatedId;
	private final String location;
	private final String profileImageURL;

	/**
	 * All values are fixed at construction, with no setters, unlike socialauth's Profile bean.
	 */
	public Profile(String firstName, String lastName, String email, String validatedId, String location,
			String profileImageURL) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.validatedId = validatedId;
		this.location = location;
		this.profileImageURL = profileImageURL;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getValidatedId() {
		return validatedId;
	}

	public String getLocation() {
		return location;
	}

	public String getProfileImageURL() {
		return profileImageURL;
	}
}
