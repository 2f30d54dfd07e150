/*
 * Stand-in for socialauth-android's SocialAuthError (not served here).
 */
package org.brickred.socialauth.android;

public class SocialAuthError extends Throwable {

	public SocialAuthError(String message) {
		super(message);
	}
}
