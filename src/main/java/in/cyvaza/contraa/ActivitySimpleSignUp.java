/*
 * Runs a sign-up screen that creates either a plain user or a vendor account, with an optional
 * logo. On start it asks the server for the category list, and the reply fills the vendor category
 * spinner. A logo is picked from the gallery (request 1), size-checked, cropped (request 2) and
 * written as a local file whose path is kept in mStrPicturePath. Tapping Create Account validates
 * the fields and sends a VerifyEmail request; a free email leads to an AddUser request, whose
 * reply saves the session, uploads the logo if one was chosen, and then opens the login screen for
 * users or the activation form for vendors. The bIsCreateAccountClicked flag blocks repeat
 * submissions and is cleared on validation failures, errors, a taken email and completion.
 */
package in.cyvaza.contraa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import in.cyvaza.adapters.SelectCategorySpinnerAdapter;
import in.cyvaza.communication.ComClient;
import in.cyvaza.communication.ComEventArgs;
import in.cyvaza.communication.IComEvents;
import in.cyvaza.communication.ReqCategoriesDbManager;
import in.cyvaza.communication.ReqUsersDbManager;
import in.cyvaza.communication.RespCategoriesDbManager;
import in.cyvaza.communication.RespUsersDbManager;
import in.cyvaza.data.CategoryInfo;
import in.cyvaza.data.UsersInfo;
import in.cyvaza.fileuploader.FileInfo;
import in.cyvaza.fileuploader.FileTransferAgent;
import in.cyvaza.fileuploader.FileTransferDirection;
import in.cyvaza.fileuploader.IFileTransferEvents;
import in.cyvaza.utils.AppDataUtility;
import in.cyvaza.utils.ImageLoader;
import in.cyvaza.utils.MessageBox;
import in.cyvaza.utils.MessageboxType;
import in.cyvaza.utils.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Server replies arrive through OnResponse (IComEvents), and logo upload progress and failures
 * through OnProgress and OnError (IFileTransferEvents).
 */
public class ActivitySimpleSignUp extends ActionBarActivity implements
		IComEvents, IFileTransferEvents {

	EditText mFirstName;
	EditText mLastName;
	EditText mEmail;
	EditText mPassword;
	LinearLayout mLayoutVendorContact;

	RadioButton mUserAccount;
	RadioButton mVendorAccount;

	Spinner mSpinnerCatType;
	SelectCategorySpinnerAdapter mSpinnerAdapter;

	ImageLoader mImageLoader;
	Button buttonCreateAccount;
	ComClient mComClient;

	ImageView mLogoImage;

	/**
	 * Request code for the crop result; the gallery pick uses the literal 1, so the two codes must
	 * stay different for onActivityResult to tell them apart.
	 */
	private static final int CROP_FROM_CAMERA = 2;
	/**
	 * Empty means no logo was chosen; holds the gallery path after a pick, then the cropped file's
	 * path, and being non-empty is what triggers the upload after AddUser.
	 */
	String mStrPicturePath;
	Bitmap image;
	/**
	 * Set when a submission starts; while true, further taps on Create Account do nothing.
	 */
	boolean bIsCreateAccountClicked;

	String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9.-]+";

	LinearLayout mLayoutLastNameContainer;
	LinearLayout mLayoutUserTypeContainer;

	/**
	 * Empty until the spinner reports a selection; validation refuses a vendor sign-up while it is
	 * still empty.
	 */
	String strCatId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_simple_signup);

		getSupportActionBar().setTitle("Sign Up");
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mComClient = new ComClient(this, this);

		// Shared loader whose cache is cleared once the logo upload finishes.
		mImageLoader = GlobalValues.IMAGE_LOADER;

		mStrPicturePath = "";
		strCatId = "";
		bIsCreateAccountClicked = false;

		mFirstName = (EditText) findViewById(R.id.editText_FisrtName);
		mLastName = (EditText) findViewById(R.id.editText_LastName);
		mFirstName.setNextFocusDownId(R.id.editText_LastName);

		mEmail = (EditText) findViewById(R.id.editText_Email);
		mPassword = (EditText) findViewById(R.id.editText_signUpPassword);
		mPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);

		mLogoImage = (ImageView) findViewById(R.id.imageViewLogoSignUp);
		mLogoImage.setOnClickListener(onImageViewLogoClick);

		mSpinnerCatType = (Spinner) findViewById(R.id.spinnerCategory);
		mUserAccount = (RadioButton) findViewById(R.id.radioButtonUser);
		mVendorAccount = (RadioButton) findViewById(R.id.radioButtonVendor);

		mLayoutVendorContact = (LinearLayout) findViewById(R.id.layoutCatSelect);
		mLayoutUserTypeContainer = (LinearLayout) findViewById(R.id.layout_usertype_container);

		mUserAccount.setOnCheckedChangeListener(onRadioButtonUserChanged);
		mVendorAccount.setOnCheckedChangeListener(onRadioButtonVendorChanged);
		mSpinnerCatType.setOnItemSelectedListener(onCategorySelectedListener);

		// Checking this fires onRadioButtonUserChanged, so the listeners are attached first to
		// keep the two buttons exclusive from the start.
		mUserAccount.setChecked(true);

		buttonCreateAccount = (Button) findViewById(R.id.buttonCreateAccount);
		buttonCreateAccount.setOnClickListener(onButtonCreateAccountClick);

		mLayoutLastNameContainer = (LinearLayout) findViewById(R.id.layoutLastNameContainer);
		// Set Visibility of control to GONE
		setVisibilityOfControls(View.GONE);

		// Asks for the category list; the GetCatList reply in OnResponse fills the spinner.
		ReqCategoriesDbManager req = new ReqCategoriesDbManager();
		req.mStatus = "GetCatList";

		mComClient.SendRequest(req);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed() {
		// goBack starts the login screen and finishes this one before the default back handling
		// runs.
		goBack();
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			break;
		default:
			break;
		}
		// Reports every menu item as handled, whether or not it is the home button.
		return true;
	}

	private void goBack() {
		Intent intent = new Intent(this, ActivityLogin.class);
		startActivity(intent);
		finish();
	}

	private void setVisibilityOfControls(int visibility) {

	}

	/*
	 * OnClickListeners Start
	 */
	View.OnClickListener onLoginClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(), ActivityLogin.class);
			finish();
			startActivity(intent);
		}
	};

	// Listener which provide options to select logo.
	View.OnClickListener onImageViewLogoClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Request code 1 routes the chosen image to the first branch of onActivityResult.
			Intent i = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

			startActivityForResult(i, 1);

		}
	};

	CompoundButton.OnCheckedChangeListener onRadioButtonUserChanged = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checking user unchecks vendor, which runs the vendor listener's unchecked branch and
			// restores the user layout.
			if (isChecked)
				mVendorAccount.setChecked(!isChecked);

		}
	};

	CompoundButton.OnCheckedChangeListener onRadioButtonVendorChanged = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				mUserAccount.setChecked(!isChecked);

				mLayoutVendorContact.setVisibility(View.VISIBLE);
				// Opens the category dropdown at once so the vendor picks a category right away.
				mSpinnerCatType.performClick();
				mPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);

				mLayoutLastNameContainer.setVisibility(View.GONE);
				mFirstName.setHint("Name to display");
				mFirstName.setNextFocusDownId(R.id.editText_Email);
				// A single space fills the hidden last-name field; insertUser trims it, so vendors
				// are sent an empty last name.
				mLastName.setText(" ");
			} else {
				mLayoutVendorContact.setVisibility(View.GONE);
				mPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);

				mLayoutLastNameContainer.setVisibility(View.VISIBLE);
				mFirstName.setHint("First Name");
				mFirstName.setNextFocusDownId(R.id.editText_LastName);
				// Cleared so a user must type a real last name rather than inherit the vendor's
				// space.
				mLastName.setText("");
			}
		}

	};

	// Stores the id of the category selected in the spinner.

	AdapterView.OnItemSelectedListener onCategorySelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View v, int arg2,
				long arg3) {
			// The row view is cast to LinearLayout and its tag to CategoryInfo, so the spinner
			// adapter's rows must be that layout and carry that tag.
			CategoryInfo catInfo = (CategoryInfo) ((LinearLayout) v).getTag();

			strCatId = catInfo.mCatId;

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	};

	// Click Listener to validate the input fields information such as FirstName
	// Lastname etc..

	View.OnClickListener onButtonCreateAccountClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// A submission already in progress ignores the tap.
			if (!bIsCreateAccountClicked) {
				if (!GlobalValues.isConnectingToInternet(v.getContext())) {
					// Left false so the user can tap again once connected.
					bIsCreateAccountClicked = false;
					MessageBox
							.Show(getContext(),
									"Warning",
									"No internet connection. Please check the internet connection.",
									MessageboxType.OK, null);

				}
				else {
					bIsCreateAccountClicked = true;
					IsValidUser();
				}
			}

		}
	};

	/*
	 * OnClickListeners End
	 */

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap photo = null;

		// Gallery result: the content URI is resolved to a file path through the media DATA
		// column.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK
				&& data != null) {

			Uri selectedImage = data.getData();

			if (selectedImage != null) {

				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				mStrPicturePath = picturePath;
				cursor.close();
				try {
					File file = new File(picturePath);
					// Integer division to kilobytes; a 5,000,000-byte image gives 4882 KB, which
					// is over 4000 and is refused.
					long size = file.length() / 1024; // Size in KB
					// Opening and closing a stream confirms the file is readable; a failure lands
					// in the catch below and no crop starts.
					new FileInputStream(file).close();

					// Check if the image size is greater than about 4 MB
					if (size > 4000) {
						MessageBox
								.Show(this, "Warning",
										"Image Size shall not exceeds 4 MB",
										MessageboxType.OK, null);
					}

					else {
						// The cropped image comes back under CROP_FROM_CAMERA in the branch below.
						GlobalValues.doCrop(this, selectedImage,
								CROP_FROM_CAMERA);
					}
				} catch (Exception e) {
					Log.i("Error", e.getMessage());
				}
			}

		}

		if (requestCode == CROP_FROM_CAMERA) {

			if (data != null) {

				Bundle extras = data.getExtras();

				if (extras != null) {
					// The crop returns the bitmap itself in the "data" extra, not a file.
					photo = extras.getParcelable("data");
					mLogoImage.setImageBitmap(photo);

					// Named from the current millisecond count; the text after the last dot, jpg,
					// is what the upload later passes as the file type.
					String selectedImagePath = String
							.valueOf(System.currentTimeMillis()) + ".jpg";
					Log.i("TAG", "new selectedImagePath before file "
							+ selectedImagePath);
					// Cropped images go under a Contraa/Crop Image folder on external storage,
					// created on first use.
					File destFolder = new File(
							Environment.getExternalStorageDirectory()
									+ File.separator + "Contraa"
									+ File.separator + "Crop Image"
									+ File.separator);
					if (!destFolder.exists()) {
						destFolder.mkdirs();
					}
					File file = new File(destFolder, selectedImagePath);
					// A .nomedia file keeps the media scanner from listing the cropped images in
					// the gallery.
					File fileNoMedia = new File(destFolder, ".nomedia");
					if (!fileNoMedia.exists()) {
						try {
							fileNoMedia.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					try {
						file.createNewFile();
						FileOutputStream fos = new FileOutputStream(file);
						// PNG is lossless, so the quality value 95 has no effect.
						photo.compress(Bitmap.CompressFormat.PNG, 95, fos);
						fos.close();

					} catch (IOException e) {
						Toast toast = Toast
								.makeText(this,
										"Sorry, Camera Crashed-Please Report as Crash A.",
										Toast.LENGTH_LONG);
						toast.show();
					}

					// Replaces the gallery path, so the upload sends the cropped file.
					mStrPicturePath = file.getAbsolutePath();
					Log.i("TAG", "After File Created  " + selectedImagePath);
				}
			}

		}

	}

	private Context getContext() {
		return this;
	}

	/**
	 * Checks the fields in order and stops at the first failure, showing a message, focusing that
	 * field with the cursor at its end and clearing the submit flag; when every check passes it
	 * shows progress and sends VerifyEmail, whose reply continues the flow in OnResponse.
	 */
	private boolean IsValidUser() {

		try {
			if (mFirstName.getText().toString().trim().equals("")) {
				MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
						"Enter First Name", MessageboxType.OK, null);
				mFirstName.requestFocus();
				mFirstName.setSelection(mFirstName.getText().length());
				bIsCreateAccountClicked = false;
				return false;
			}

			// Vendors have no last-name field, so only user accounts need one.
			if (mLastName.getText().toString().trim().equals("")
					&& !mVendorAccount.isChecked()) {
				MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
						"Enter Last Name", MessageboxType.OK, null);
				mLastName.requestFocus();
				mLastName.setSelection(mLastName.getText().length());
				bIsCreateAccountClicked = false;
				return false;
			}

			else if (mEmail.getText().toString().trim().equals("")) {
				MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
						"Enter Email-ID", MessageboxType.OK, null);
				mEmail.requestFocus();
				mEmail.setSelection(mEmail.getText().length());
				bIsCreateAccountClicked = false;
				return false;
			}

			else if (!mEmail.getText().toString().trim()
					.matches(emailPattern)) {
				MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
						"Enter Valid Email-ID", MessageboxType.OK, null);
				mEmail.requestFocus();
				mEmail.setSelection(mEmail.getText().length());
				bIsCreateAccountClicked = false;
				return false;
			}

			else if (mPassword.getText().toString().trim().equals("")) {
				MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
						"Enter Valid Password", MessageboxType.OK, null);
				mPassword.requestFocus();
				mPassword.setSelection(mPassword.getText().length());
				bIsCreateAccountClicked = false;
				return false;
			}

			else if (strCatId.equals("") && mVendorAccount.isChecked()) {
				MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
						"Select one category", MessageboxType.OK, null);
				bIsCreateAccountClicked = false;
				return false;
			} else {
				ProgressBar.ShowSpecial(getContext());
				ReqUsersDbManager req = new ReqUsersDbManager();
				// Connectivity is checked again here to choose between server and local data.
				if (GlobalValues.isConnectingToInternet(this)) {
					req.NeedLocalData = false;
				} else {
					req.NeedLocalData = true;
				}
				req.mEmailId = mEmail.getText().toString();
				req.mUserPassword = mPassword.getText().toString();
				req.setStatus("VerifyEmail");
				mComClient.SendRequest(req);
				return true;
			}
		} catch (Exception ex) {
			Log.i("Error", ex.getMessage());
		}

		return false;
	}

	/**
	 * Handles communication responses according to their status.
	 * 
	 */
	@Override
	public void OnResponse(Object sender, ComEventArgs obj) {
		// Any transport error ends the submission and shows the retry screen.
		if (obj.ErrorIfAny != null) {
			ProgressBar.hide();
			bIsCreateAccountClicked = false;
			GlobalValues.showPLeaseTryAgainScreen(this);
		} else {
			if (obj.Resp instanceof RespUsersDbManager) {
				RespUsersDbManager responce = (RespUsersDbManager) obj.Resp;

				if (responce.mStatus
						.equalsIgnoreCase("VerifyEmail")) {
					// A non-null list with entries means the email is taken; only a null list goes
					// on to insertUser.
					if (responce.mUsersInfo != null) {
						if (responce.mUsersInfo.size() > 0) {
							ProgressBar.hide();
							bIsCreateAccountClicked = false;
							mEmail.requestFocus();
							mEmail.setSelection(mEmail.length());
							MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
									"Email already exsist", MessageboxType.OK,
									null);

						}
					} else {
						insertUser();
					}
				}

				else if (responce.mStatus.equalsIgnoreCase("AddUser")) {

					ProgressBar.hide();

					// The first returned user becomes the saved session before any upload or
					// navigation.
					updatePreference(responce.mUsersInfo.get(0));
					if (!mStrPicturePath.equalsIgnoreCase("")) {

						UsersInfo info = responce.mUsersInfo.get(0);

						Integer iRandom = new Random().nextInt();
						FileTransferAgent agent = new FileTransferAgent(this,
								this, FileTransferDirection.Upload,
								"UploadProfilePic", mStrPicturePath,
								mStrPicturePath.substring(mStrPicturePath
										.lastIndexOf(".") + 1), info.mEmailId,
								iRandom + info.mEmailId, "null", "null");
						agent.doTransfer();
						// Progress stays up until OnProgress reports finished or OnError fires,
						// and either one moves on through hideProgress.
						ProgressBar.show(this);
					} else {
						// Without a logo the next screen opens here directly, chosen by account
						// type as in hideProgress.
						if (mUserAccount.isChecked()) {
							Intent intent = new Intent(getContext(),
									ActivityLogin.class);
							finish();
							startActivityForResult(intent, 0);
						} else {
							Intent intent = new Intent(getContext(),
									ActivityActivationForm.class);
							finish();
							startActivityForResult(intent, 0);
						}
						resetInputs();
						bIsCreateAccountClicked = false;
					}

				}
			}

			// Checked apart from the user reply, so category replies are handled in the same
			// callback.
			if (obj.Resp instanceof RespCategoriesDbManager) {

				RespCategoriesDbManager response = (RespCategoriesDbManager) obj.Resp;
				if (response.mStatus.equals("GetCatList")) {
					if (response.mCategoriesList != null)
						setSpinnerCategories(response.mCategoriesList);
				}

			}

		}

	}

	/**
	 * Replacing the adapter resets the spinner to the new list; the next selection callback sets
	 * strCatId.
	 */
	private void setSpinnerCategories(ArrayList<CategoryInfo> mCategoriesList) {
		mSpinnerAdapter = new SelectCategorySpinnerAdapter(this,
				mCategoriesList);

		// Setting adapter for spinner
		mSpinnerCatType.setAdapter(mSpinnerAdapter);

	}

	/**
	 * Builds the AddUser request from the form with fixed defaults; users get category "0" and an
	 * empty subscription code, while vendors get the chosen category and their trimmed email as
	 * subscription code.
	 */
	private void insertUser() {

		try {

			ReqUsersDbManager req = new ReqUsersDbManager();
			req.setStatus("AddUser");
			req.mFirstName = mFirstName.getText().toString().trim();
			req.mLastName = mLastName.getText().toString().trim();
			req.mEmailId = mEmail.getText().toString().trim();
			// The password is sent untrimmed, while the other text fields are trimmed.
			req.mUserPassword = mPassword.getText().toString();
			req.mCaption = "Mass Communication Made Easy!!";
			req.mCity = "";
			req.mState = "";
			req.mCountry = "";
			req.mLogo = "logo";
			req.mLogoTimeStamp = "timestamp";

			if (mUserAccount.isChecked()) {
				// Adding User

				req.mPhoneNumber = "";
				req.mUserType = "user";
				req.mUserCategory = "0";
				req.mIsActive = "yes";
				req.mPrivacy = "public";
				req.mSubscriptionCode = "";
			} else {

				// Adding Vendor
				req.mPhoneNumber = "";
				req.mUserType = "vendor";
				req.mUserCategory = strCatId;
				req.mIsActive = "yes";
				req.mPrivacy = "public";
				req.mSubscriptionCode = mEmail.getText().toString().trim();
			}
			// The reply arrives in OnResponse with status AddUser.
			mComClient.SendRequest(req);
		} catch (Exception ex) {
			Log.i("Error", ex.getMessage());
		}
	}

	// Updating user preference when new user registered.

	private void updatePreference(UsersInfo info) {
		// Saves the new account to app settings and sets GlobalValues.SELECTED_USER; the password
		// comes from the form, while the other values come from the server's reply.
		try {
			// Save to app settings
			AppDataUtility.SetAppSettings(this, AppDataUtility.USER_ID,
					info.mUserId);
			if (mPassword != null) {
				AppDataUtility.SetAppSettings(this,
						AppDataUtility.PASSWORD,
						mPassword.getText().toString());
			}
			AppDataUtility.SetAppSettings(this, AppDataUtility.FIRST_NAME,
					info.mFirstName);
			AppDataUtility.SetAppSettings(this, AppDataUtility.LAST_NAME,
					(info.mLastName == null) ? "" : info.mLastName);
			AppDataUtility.SetAppSettings(this, AppDataUtility.EMAIL_ID,
					info.mEmailId);
			AppDataUtility.SetAppSettings(this, AppDataUtility.USER_TYPE,
					info.mUserType);
			AppDataUtility.SetAppSettings(this, AppDataUtility.USER_PRIVACY,
					info.mPrivacy);
			AppDataUtility.SetAppSettings(this,
					AppDataUtility.SUBSCRIPTION_CODE, info.mSubscriptionCode);
			GlobalValues.SELECTED_USER = info;

		} catch (Exception ex) {
			Log.i("Error", ex.getMessage());
		}
	}

	// reset inputs values after done of creating new account.

	private void resetInputs() {
		mFirstName.setText("");
		mLastName.setText("");
		mEmail.setText("");
		mPassword.setText("");

		// Checking user runs the radio listeners, which bring back the last-name field and the
		// user layout.
		mUserAccount.setChecked(true);
	}

	// Call back when logo uploading complete.
	@Override
	public void OnProgress(FileInfo file, int progress, Boolean bIsFinished) {
		// Intermediate progress is ignored; only the finished call moves on.
		if (bIsFinished)
			hideProgress();
	}

	@Override
	public void OnError(FileInfo file, Exception ex) {
		// A failed upload also ends on the next screen; the account already exists at this point.
		hideProgress();
	}

	// going to GUI thread
	void hideProgress() {
		// The transfer callbacks may not be on the main thread, and views and activities are
		// touched here, so the work is posted to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ProgressBar.hide();
				bIsCreateAccountClicked = false;
				mImageLoader.clearCache();
				if (mUserAccount.isChecked()) {
					Intent intent = new Intent(getContext(),
							ActivityLogin.class);
					finish();
					startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent(getContext(),
							ActivityActivationForm.class);
					finish();
					startActivityForResult(intent, 0);
				}
				resetInputs();

			}
		});
	}

}
