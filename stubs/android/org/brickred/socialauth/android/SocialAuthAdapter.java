/*
 * Stand-in for socialauth-android's SocialAuthAdapter: the Facebook sign-in service is not
 * rebuilt. authorize() signs in the profile that the run gives as system properties
 * (socialauth.facebook.firstName, .lastName, .email, .validatedId, .location as "city, country",
 * .profileImageURL); with none given it reports an error. Callbacks arrive on the main thread.
 */
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.brickred.socialauth.Profile;

public class SocialAuthAdapter {

	public enum Provider {
		FACEBOOK
	}

	private final DialogListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Profile mProfile;

	public SocialAuthAdapter(DialogListener listener) {
		mListener = listener;
	}

	public void authorize(Context context, final Provider provider) {
		final String prefix = "socialauth." + provider.name().toLowerCase() + ".";
		final String email = System.getProperty(prefix + "email");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (email == null || email.isEmpty()) {
					mListener.onError(new SocialAuthError("No " + provider.name() + " account to sign in"));
					return;
				}
				mProfile = new Profile(System.getProperty(prefix + "firstName", ""),
						System.getProperty(prefix + "lastName"), email,
						System.getProperty(prefix + "validatedId", email), System.getProperty(prefix + "location"),
						System.getProperty(prefix + "profileImageURL"));
				mListener.onComplete(new Bundle());
			}
		});
	}

	public boolean signOut(Context context, String providerName) {
		mProfile = null;
		return true;
	}

	public void getUserProfileAsync(final SocialAuthListener<Profile> listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProfile == null)
					listener.onError(new SocialAuthError("Not signed in"));
				else
					listener.onExecute(Provider.FACEBOOK.name().toLowerCase(), mProfile);
			}
		});
	}
}
