/*
 * Drives a combined sign-up and edit-profile screen that talks to the server asynchronously
 * through ComClient and a file uploader. onCreate binds the views, and isLoginDetailsSaved
 * switches to edit mode when an email and password are already saved; otherwise it requests the
 * category list. The create button runs IsValidUser, which sends either a VerifyEmail or an
 * UpdateUser request. OnResponse then chains further requests by their status string:
 * GetSubscriptionCode, AddUser, EditProfile. After a save, any picked picture is uploaded, and
 * hideProgress decides where to go next. bIsCreateAccountClicked blocks repeat submissions and is
 * cleared on every path that ends a request.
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
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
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
import in.cyvaza.utils.AppSettings;
import in.cyvaza.utils.CountryList;
import in.cyvaza.utils.DialogResult;
import in.cyvaza.utils.IOnMessageboxButtonClickListener;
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
 * Receives server replies through IComEvents.OnResponse and picture upload progress through
 * IFileTransferEvents, because it passes itself as the listener to ComClient and
 * FileTransferAgent.
 */
public class ActivitySignUp extends ActionBarActivity implements IComEvents,
		IFileTransferEvents {

	EditText mFirstName, mLastName, mEmail, mReEmail, mPassword, mRePassword,
			mCaption, mPhoneNumber, mCity, mState;
	LinearLayout mLayoutVendorContact, mLayoutUserTypeContainer,
			mLinearLayoutPrivacyContainer, mLayoutLastNameContainer;
	Spinner mSpinnerCatType, mSpinnerCountries;
	SelectCategorySpinnerAdapter mSpinnerAdapter;
	RadioButton mUserAccount, mVendorAccount;
	ImageView mLogoImage;
	ComClient mComClient;
	/**
	 * Holds the absolute path of the chosen profile picture. An empty string means none was
	 * chosen, and both upload branches in OnResponse test for that before uploading.
	 */
	String mStrPicturePath;
	ImageLoader mImageLoader;
	/**
	 * Holds the category id from the category spinner. It stays empty until an item is selected,
	 * and vendor validation rejects the empty value.
	 */
	String strCatId;
	Button buttonCreateAccount, buttonLogin;
	/**
	 * bIsEdit is set once by isLoginDetailsSaved and selects edit mode everywhere.
	 * bIsCreateAccountClicked is true while a submission chain is in flight.
	 */
	boolean bIsEdit, bIsCreateAccountClicked;
	TextView textViewTitle, textViewUserCaption, textViewVendorCaption;
	EditText mEditTextSubscriptionCode;
	CheckBox mCheckBoxPrivacy;
	String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+\\.+[a-zA-Z0-9.-]+";

	View.OnClickListener onImageViewLogoClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Request code 1 marks a gallery pick in onActivityResult, separate from
			// CROP_FROM_CAMERA (2), which marks the crop result.
			Intent i = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, 1);
		}
	};

	CompoundButton.OnCheckedChangeListener onRadioButtonUserChanged = new RadioButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			// Unchecking the other button when this one becomes checked keeps the two account
			// types exclusive. That in turn fires the vendor listener's else branch.
			if (isChecked) {
				mVendorAccount.setChecked(!isChecked);

			}
		}
	};
	CompoundButton.OnCheckedChangeListener onRadioButtonVendorChanged = new RadioButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if (isChecked) {
				mUserAccount.setChecked(!isChecked);
			}

			// Vendor mode shows the phone, category and privacy fields and hides the last name.
			// IME and focus order are rewired so the keyboard moves through the fields that are
			// visible.
			if (isChecked) {
				mLayoutVendorContact.setVisibility(View.VISIBLE);
				mPhoneNumber.setVisibility(View.VISIBLE);
				mLinearLayoutPrivacyContainer.setVisibility(View.VISIBLE);
				mRePassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				mLayoutLastNameContainer.setVisibility(View.GONE);
				mFirstName.setHint("Name to display");
				mFirstName.setNextFocusDownId(R.id.editText_Caption);
				// A single space is put in the hidden last-name field. insertUser trims it back to
				// empty. The user branch below clears it again.
				mLastName.setText(" ");
				mCaption.setHint("Caption");
			}

			else {
				mLayoutVendorContact.setVisibility(View.GONE);
				mLinearLayoutPrivacyContainer.setVisibility(View.GONE);
				mPhoneNumber.setVisibility(View.GONE);
				mRePassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
				mLayoutLastNameContainer.setVisibility(View.VISIBLE);
				mFirstName.setHint("First Name");
				mFirstName.setNextFocusDownId(R.id.editText_LastName);
				mLastName.setText("");
				mCaption.setHint("Status");
			}
		}
	};
	AdapterView.OnItemSelectedListener onCategorySelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long id) {
			// Expects each spinner item view to be a LinearLayout tagged with its CategoryInfo,
			// and keeps only that category's id.
			strCatId = ((CategoryInfo) ((LinearLayout) v).getTag()).mCatId;

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};
	View.OnClickListener onButtonCreateAccountClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (GlobalValues.isConnectingToInternet(v.getContext())) {
				// A second tap while a submission is pending is ignored. Every failure path in
				// IsValidUser and OnResponse resets the flag so the button works again.
				if (!bIsCreateAccountClicked)
					if (GlobalValues.isConnectingToInternet(v.getContext())) {
						bIsCreateAccountClicked = true;

						IsValidUser();
					} else {
						bIsCreateAccountClicked = false;

						MessageBox
								.Show(getContext(),
										"Warning",
										"No internet connection. Please check the internet connection.",
										MessageboxType.OK, null);
					}
			} else {
				// no internet connection.
				Toast.makeText(v.getContext(), "No Internet Connection",
						Toast.LENGTH_SHORT).show();
			}

		}
	};

	View.OnClickListener onLoginClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), ActivityLogin.class);
			// Finishing before starting the login screen drops this activity from the back stack.
			finish();
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sign_up);
		// Any exception during setup is only logged, so a missing view leaves the screen partly
		// wired instead of crashing.
		try {
			mComClient = new ComClient(this, this);

			bIsEdit = false;
			mImageLoader = GlobalValues.IMAGE_LOADER;
			mStrPicturePath = "";
			strCatId = "";
			bIsCreateAccountClicked = false;

			textViewTitle = (TextView) this.findViewById(R.id.textViewHeading);
			mFirstName = (EditText) findViewById(R.id.editText_FisrtName);
			mLastName = (EditText) findViewById(R.id.editText_LastName);
			mFirstName.setNextFocusDownId(R.id.editText_LastName);
			mEmail = (EditText) findViewById(R.id.editText_Email);
			mReEmail = (EditText) findViewById(R.id.editText_ReEmail);
			mPassword = (EditText) findViewById(R.id.editText_signUpPassword);
			mRePassword = (EditText) findViewById(R.id.editText_RePassword);
			mCaption = (EditText) findViewById(R.id.editText_Caption);
			mLogoImage = (ImageView) findViewById(R.id.imageViewLogoSignUp);
			mLogoImage.setOnClickListener(this.onImageViewLogoClick);
			mPhoneNumber = (EditText) findViewById(R.id.editText_PhoneNumber);
			mSpinnerCatType = (Spinner) findViewById(R.id.spinnerCategory);
			mSpinnerCountries = (Spinner) findViewById(R.id.spinnerCountry);
			mUserAccount = (RadioButton) findViewById(R.id.radioButtonUser);
			mVendorAccount = (RadioButton) findViewById(R.id.radioButtonVendor);
			mLayoutVendorContact = (LinearLayout) findViewById(R.id.layoutCatSelect);
			mLayoutUserTypeContainer = (LinearLayout) findViewById(R.id.layout_usertype_container);
			mUserAccount.setOnCheckedChangeListener(this.onRadioButtonUserChanged);
			mVendorAccount
					.setOnCheckedChangeListener(this.onRadioButtonVendorChanged);
			mSpinnerCatType
					.setOnItemSelectedListener(onCategorySelectedListener);
			CountryList list = new CountryList(this);
			mSpinnerCountries.setAdapter(list.getAllCountries());

			// Checking the user radio here triggers onRadioButtonUserChanged. It unchecks vendor,
			// which applies the user-mode layout, hints and focus order.
			mUserAccount.setChecked(true);
			buttonCreateAccount = (Button) this
					.findViewById(R.id.buttonCreateAccount);
			buttonCreateAccount
					.setOnClickListener(this.onButtonCreateAccountClick);

			textViewUserCaption = (TextView) this
					.findViewById(R.id.textViewUserCaption);
			textViewVendorCaption = (TextView) this
					.findViewById(R.id.textViewVendorCaption);

			mCity = (EditText) findViewById(R.id.editText_City);
			mState = (EditText) findViewById(R.id.editText_State);
			mEditTextSubscriptionCode = (EditText) findViewById(R.id.editText_SubscriptionCode);
			mCheckBoxPrivacy = (CheckBox) findViewById(R.id.checkBoxPrivacy);
			mLinearLayoutPrivacyContainer = (LinearLayout) findViewById(R.id.layout_privacy_container);
			mLayoutLastNameContainer = (LinearLayout) findViewById(R.id.layoutLastNameContainer);
			mCheckBoxPrivacy.setChecked(true);
			// Must run after mPassword is bound, because in edit mode it writes the saved password
			// into that field.
			isLoginDetailsSaved();
			if (bIsEdit)
				getSupportActionBar().setTitle("Edit Profile");
			else
				getSupportActionBar().setTitle("Sign Up");
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception ex) {
			Log.i("Error", ex.getMessage());
		}
	}

	/**
	 * Uses edit mode when both the saved email and the saved password are non-empty, and prefills
	 * the password. Otherwise it asks the server for the category list, which OnResponse loads
	 * into the category spinner.
	 */
	private void isLoginDetailsSaved() {
		AppSettings setting = null;
		try {
			setting = AppDataUtility.GetAppSettings(this);
			if (!"".equals(setting.mEmailId)
					&& !"".equals(setting.mUserPassword)) {
				bIsEdit = true;
				mPassword.setText(setting.mUserPassword);
			} else {
				ReqCategoriesDbManager reqCat = new ReqCategoriesDbManager();
				reqCat.mStatus = "GetCatList";
				mComClient.SendRequest(reqCat);
			}
		} catch (Exception ex) {
			Log.i("Error", ex.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the gallery result. It resolves the picked content URI to a file path through
		// the media DATA column, checks the file, then hands the URI to the crop step.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri selectedImage = data.getData();

					if (selectedImage != null) {
						String[] filePathColumn = { MediaStore.Images.Media.DATA };

						Cursor cursor = getContentResolver().query(
								selectedImage, filePathColumn, null, null,
								null);
						cursor.moveToFirst();

						int columnIndex = cursor
								.getColumnIndex(filePathColumn[0]);
						String picturePath = cursor.getString(columnIndex);
						mStrPicturePath = picturePath;
						cursor.close();
						try {
							File file = new File(mStrPicturePath);
							// Integer division gives whole KB. For example, 5,000,000 bytes is
							// 4882 KB, which exceeds the 4000 KB limit and shows the warning,
							// while 4,000,000 bytes is 3906 KB and goes on to crop.
							long fileSizeInKB = file.length() / 1024;
							// throws if the picked file cannot be opened
							new FileInputStream(file).close();
							if (fileSizeInKB > (4 * 1000)) {
								MessageBox.Show(this, "Warning",
										"Image Size shall not exceeds 4 MB",
										MessageboxType.OK, null);
							}else
							{
								// The crop result comes back with CROP_FROM_CAMERA and is handled
								// below.
								GlobalValues.doCrop(this, selectedImage,
										CROP_FROM_CAMERA);

							}

						} catch (Exception e) {
							MessageBox.Show(this.getContext(), "Error",
									e.getMessage());
							Log.i("Error", e.getMessage());
						}
					}
				}
			}
		}
		// Handles the crop result. The cropped bitmap is shown in the logo view and also written
		// to a file, because the upload later works from a file path, not the bitmap.
		if (requestCode == CROP_FROM_CAMERA) {

			if (data != null) {
				Bundle extras = data.getExtras();

				if (extras != null) {

					Bitmap photo = extras.getParcelable("data");

					mLogoImage.setImageBitmap(photo);

					// The file is named with the current millisecond count, so each crop gets a
					// fresh file name.
					String selectedImagePath = ""
							+ String.valueOf(System.currentTimeMillis()) + ".jpg";
					Log.i("TAG",
							"new selectedImagePath before file "
									+ selectedImagePath);

					File destFolder = new File(
							Environment.getExternalStorageDirectory()
									+ File.separator + "Contraa"
									+ File.separator + "Crop Image"
									+ File.separator);
					if (!destFolder.exists()) {
						destFolder.mkdirs();

					}
					File file1 = new File(destFolder, selectedImagePath);

					// A .nomedia file in the folder tells Android's media scanner not to list
					// these crops in galleries.
					File noMedia = new File(destFolder, ".nomedia");

					if (!noMedia.exists()) {

						try {
							noMedia.createNewFile();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}

					try {
						file1.createNewFile();
						FileOutputStream fos = new FileOutputStream(file1);
						// The bitmap is written in PNG format, which is lossless, so the quality
						// value 95 has no effect.
						photo.compress(Bitmap.CompressFormat.PNG, 95, fos);
						fos.close();
					} catch (IOException e) {
						Toast.makeText(
								this,
								"Sorry, Camera Crashed-Please Report as Crash A.",
								Toast.LENGTH_LONG).show();
					}

					// Replaces the gallery path with the cropped file's path, so the cropped image
					// is the one that gets uploaded.
					mStrPicturePath = file1.getAbsolutePath();
					Log.i("TAG", "After File Created  "
							+ selectedImagePath);
				}
			}
		}

	}

	/**
	 * Gives anonymous listeners a way to reach the activity, where plain this would refer to the
	 * listener object.
	 */
	private Context getContext() {
		return this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		try {
			// buttonLogin must exist before setProfileData runs below, because that method hides
			// it.
			buttonLogin = new Button(this);
			buttonLogin.setOnClickListener(this.onLoginClick);
			buttonLogin
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.login_button, 0, 0, 0);
			buttonLogin.setBackgroundResource(R.drawable.listselector);
			if (!bIsEdit) {
				getMenuInflater().inflate(R.menu.activity_signup, menu);
				SupportMenuItem menuItemLogIn = (SupportMenuItem) menu
						.findItem(R.id.action_login);
				menuItemLogIn.setActionView(buttonLogin);
			}

			// In edit mode, the form is first filled from GlobalValues.SELECTED_USER here, since
			// the login button is only created inside this callback.
			if (bIsEdit) {
				ArrayList<UsersInfo> users = new ArrayList<UsersInfo>();
				users.add(GlobalValues.SELECTED_USER);
				this.setProfileData(users);
			}
		} catch (Exception e) {
			Log.i("Error", e.getMessage());
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// In sign-up mode, Up returns to the login screen. In edit mode it just closes this
		// screen.
		case android.R.id.home:
			if (!bIsEdit) {
				Intent intent = new Intent(this, ActivityLogin.class);
				startActivity(intent);
			}
			finish();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure. Each failure shows a
	 * message, focuses the field, puts the cursor at its end and clears bIsCreateAccountClicked.
	 * On success it only sends a request; the real outcome arrives later in OnResponse.
	 */
	private boolean IsValidUser() {
		boolean isValidUser = false;
		try {
			isValidUser = false;
			if (mFirstName.getText().toString().trim().equals("")) {

				MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
						"Enter FirstName", MessageboxType.OK, null);
				mFirstName.requestFocus();
				mFirstName.setSelection(mFirstName.getText().length());
				bIsCreateAccountClicked = false;
				return isValidUser;
			}
			// Last name is mandatory only for user accounts.
			if (mLastName.getText().toString().trim().equals("")
					&& !mVendorAccount.isChecked()) {

				MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
						"Enter LastName", MessageboxType.OK, null);
				mLastName.requestFocus();
				mLastName.setSelection(mLastName.getText().length());
				bIsCreateAccountClicked = false;
				return isValidUser;
			}
			if (mCity.getText().toString().trim().equals("")) {

				MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
						"Enter City", MessageboxType.OK, null);
				mCity.requestFocus();
				mCity.setSelection(mCity.getText().length());
				bIsCreateAccountClicked = false;
				return isValidUser;
			}
			if (mState.getText().toString().trim().equals("")) {

				MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
						"Enter State", MessageboxType.OK, null);
				mState.requestFocus();
				mState.setSelection(mState.getText().length());
				bIsCreateAccountClicked = false;
				return isValidUser;
			}
			// Applies only to vendors with a non-empty phone. The untrimmed length must reach 10,
			// so "12345" is rejected.
			if (!(mPhoneNumber.getText().toString().trim().equals(""))
					&& mPhoneNumber.getText().toString().length() < 10
					&& mVendorAccount.isChecked()) {

				MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
						"Phone number must be valid one", MessageboxType.OK,
						null);
				mPhoneNumber.requestFocus();
				mPhoneNumber.setSelection(mPhoneNumber.getText().length());
				bIsCreateAccountClicked = false;
				return isValidUser;
			}

			// Email and password are entered and checked only when creating an account; in edit
			// mode those fields are hidden.
			if (!bIsEdit) {

				if (mEmail.getText().toString().trim().equals("")) {

					MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
							"Enter Email-ID", MessageboxType.OK, null);
					mEmail.requestFocus();
					mEmail.setSelection(mEmail.getText().length());
					bIsCreateAccountClicked = false;
					return isValidUser;
				}
				if (!mEmail.getText().toString().trim().matches(emailPattern)) {

					MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
							"Enter Valid Email-ID", MessageboxType.OK, null);
					mEmail.requestFocus();
					mEmail.setSelection(mEmail.getText().length());
					bIsCreateAccountClicked = false;
					return isValidUser;
				}

				if (mReEmail.getText().toString().trim().equals("")) {

					MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
							"Re-Enter Email-ID", MessageboxType.OK, null);
					mReEmail.requestFocus();
					mReEmail.setSelection(mReEmail.getText().length());
					bIsCreateAccountClicked = false;
					return isValidUser;
				}
				if (!mReEmail.getText().toString().trim().matches(emailPattern)) {

					MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
							"Enter Valid Email-ID", MessageboxType.OK, null);
					mReEmail.requestFocus();
					mReEmail.setSelection(mReEmail.getText().length());
					bIsCreateAccountClicked = false;
					return isValidUser;
				}
				if (mPassword.getText().toString().trim().equals("")) {

					MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
							"Enter Valid Password", MessageboxType.OK, null);
					mPassword.requestFocus();
					mPassword.setSelection(mPassword.getText().length());
					bIsCreateAccountClicked = false;
					return isValidUser;
				}
				if (mRePassword.getText().toString().trim().equals("")) {

					MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
							"Re enter password", MessageboxType.OK, null);
					mPassword.requestFocus();
					mRePassword.setSelection(mRePassword.getText().length());
					bIsCreateAccountClicked = false;
					return isValidUser;
				}
				if (!mPassword.getText().toString().trim()
						.equals(mRePassword.getText().toString().trim())) {

					MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
							"Password didnot match", MessageboxType.OK, null);
					mRePassword.requestFocus();
					mRePassword.setSelection(mRePassword.getText().length());
					bIsCreateAccountClicked = false;
					return isValidUser;
				}
				if (!mEmail.getText().toString().trim()
						.equals(mReEmail.getText().toString().trim())) {

					MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
							"Email didnot match", MessageboxType.OK, null);
					mReEmail.requestFocus();
					mReEmail.setSelection(mReEmail.getText().length());
					bIsCreateAccountClicked = false;
					return isValidUser;
				}

				// Vendor accounts also need a phone, a selected category and a subscription code
				// of at least five characters.
				if (mVendorAccount.isChecked()) {
					if (mPhoneNumber.getText().toString().trim().equals("")) {

						MessageBox
								.Show(this,
										GlobalValues.MESSAGEBOX_TITLE,
										"Phone number is must for creating vendor account",
										MessageboxType.OK, null);
						mPhoneNumber.requestFocus();
						mPhoneNumber.setSelection(mPhoneNumber.getText()
								.length());
						bIsCreateAccountClicked = false;
						return isValidUser;
					}

					if (strCatId.equals("")) {

						MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
								"Select one category", MessageboxType.OK, null);
						bIsCreateAccountClicked = false;
						return isValidUser;
					}

					if (mEditTextSubscriptionCode.getText().toString()
							.equals("")) {

						MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
								"Enter SubscriptionCode",
								MessageboxType.OK, null);
						mEditTextSubscriptionCode
								.setSelection(mEditTextSubscriptionCode
										.getText().length());
						mEditTextSubscriptionCode.requestFocus();
						bIsCreateAccountClicked = false;
						return isValidUser;
					}
					// Length is measured untrimmed. For example, "abcd" (4) is rejected and
					// "abcde" (5) passes.
					if ((!mEditTextSubscriptionCode.getText().toString()
							.equals("")) && mVendorAccount.isChecked()
							&& mEditTextSubscriptionCode.getText().toString()
									.length() < 5) {

						MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
								"SubscriptionCode atleast five characters",
								MessageboxType.OK, null);
						mEditTextSubscriptionCode
								.setSelection(mEditTextSubscriptionCode
										.getText().length());
						mEditTextSubscriptionCode.requestFocus();
						bIsCreateAccountClicked = false;
						return isValidUser;
					}

				}

				// verify the email first and proceed to create the user
				ProgressBar.ShowSpecial(this.getContext());
				ReqUsersDbManager reqUsers = new ReqUsersDbManager();
				// The request is flagged to use local data only when there is no connection.
				if (GlobalValues.isConnectingToInternet(this)) {
					reqUsers.NeedLocalData = false;
				} else {
					reqUsers.NeedLocalData = true;

				}
				reqUsers.mEmailId = mEmail.getText().toString();
				reqUsers.mUserPassword = mPassword.getText().toString();
				// VerifyEmail checks the email before any insert. OnResponse continues the chain
				// when no matching user comes back.
				reqUsers.setStatus("VerifyEmail");
				mComClient.SendRequest(reqUsers);
				isValidUser = true;
			}

			// edit profile
			else {

				ProgressBar.ShowSpecial(this.getContext());
				ReqUsersDbManager reqUsers = new ReqUsersDbManager();
				reqUsers.setStatus("UpdateUser");
				// The UsersInfo tagged on mFirstName by setProfileData supplies the id of the user
				// being updated, so edit mode depends on setProfileData having run.
				reqUsers.mUserId = ((UsersInfo) mFirstName.getTag()).mUserId;
				reqUsers.mFirstName = mFirstName.getText().toString();
				reqUsers.mLastName = mLastName.getText().toString();
				reqUsers.mPhoneNumber = mPhoneNumber.getText().toString();
				reqUsers.mCaption = mCaption.getText().toString();
				reqUsers.mLogoTimeStamp = "timestamp";
				reqUsers.mCity = mCity.getText().toString();
				reqUsers.mState = mState.getText().toString();
				reqUsers.mCountry = mSpinnerCountries.getSelectedItem()
						.toString();

				mComClient.SendRequest(reqUsers);

				isValidUser = true;

			}
		}

		catch (Exception ex) {
			isValidUser = false;
			Log.i("Error", ex.getMessage());
		}
		return isValidUser;
	}

	/**
	 * Request code for the crop result, kept distinct from the gallery request code 1.
	 */
	private static final int CROP_FROM_CAMERA = 2;

	@Override
	public void OnResponse(Object sender, ComEventArgs eventArgs) {
		try {
			// Any transport error ends the chain: the progress bar is hidden, the submit guard is
			// cleared and the retry screen is shown.
			if (eventArgs.ErrorIfAny != null) {
				ProgressBar.hide();
				bIsCreateAccountClicked = false;
				GlobalValues.showPLeaseTryAgainScreen(this);
			} else {

				if (eventArgs.Resp instanceof RespUsersDbManager) {
					RespUsersDbManager response = (RespUsersDbManager) eventArgs.Resp;

					if (response.mStatus
							.equalsIgnoreCase("VerifyEmail")) {

						// A non-empty list means the email is taken. A null list means it is free,
						// and the flow goes on to the subscription check for vendors or straight
						// to insertUser for users.
						if (response.mUsersInfo != null) {

							if (response.mUsersInfo.size() > 0) {
								// email id already exsists
								ProgressBar.hide();
								bIsCreateAccountClicked = false;
								MessageBox.Show(this,
										GlobalValues.MESSAGEBOX_TITLE,
										"Email already exsist",
										MessageboxType.OK, null);
							}
						}

						else {
							// For vendors, the subscription code must not already be on the server
							// before the account is inserted.
							if (mVendorAccount.isChecked()) {
								// verify subscription code before inserting

								ReqUsersDbManager reqUsers = new ReqUsersDbManager();
								reqUsers.mStatus = "GetSubscriptionCode";
								reqUsers.mSubscriptionCode = mEditTextSubscriptionCode
										.getText().toString();
								reqUsers.mUserId = "";
								mComClient.SendRequest(reqUsers);

							} else {
								insertUser();
							}
						}
					} else

					if (response.mStatus
							.equalsIgnoreCase("GetSubscriptionCode")) {

						if (response.mUsersInfo != null) {

							if (response.mUsersInfo.size() > 0) {
								// subscription code already exsists
								ProgressBar.hide();
								bIsCreateAccountClicked = false;
								MessageBox
										.Show(this,
												GlobalValues.MESSAGEBOX_TITLE,
												"Subscription code already exsist",
												MessageboxType.OK, null);
							}
						}

						else {

							insertUser();
						}
					} else if (response.mStatus
							.equalsIgnoreCase("AddUser")) {
						ProgressBar.hide();
						this.updatePreference(response.mUsersInfo.get(0));
						if (!mStrPicturePath.equalsIgnoreCase("")) {
							UsersInfo user = response.mUsersInfo.get(0);
							Integer iRandom = new Random().nextInt();
							FileTransferAgent fileTransferAgent = new FileTransferAgent(
									this,
									this,
									FileTransferDirection.UploadProfilePic,
									"UploadProfilePic",
									mStrPicturePath,
									mStrPicturePath.substring(mStrPicturePath
											.lastIndexOf(".") + 1),
									user.mEmailId, iRandom + user.mEmailId,
									"null", "null");
							fileTransferAgent.doTransfer();
							ProgressBar.ShowSpecial(this);

						} else {

							if (!bIsEdit) {

								// New users go to the login screen, while new vendors go to the
								// activation form.
								if (mUserAccount.isChecked()) {
									Intent intent = new Intent(
											this.getContext(),
											ActivityLogin.class);
									finish();
									startActivityForResult(intent, 0);
								} else {
									Intent intent = new Intent(
											this.getContext(),
											ActivityActivationForm.class);
									finish();
									startActivityForResult(intent, 0);
								}
								resetInputs();
							}
							bIsCreateAccountClicked = false;
						}
					} else if (response.mStatus
							.equalsIgnoreCase("EditProfile")) {

						// The EditProfile reply refills the form and settings. The dialog closes
						// the screen when its button is pressed.
						setProfileData(response.mUsersInfo);

						this.updatePreference(response.mUsersInfo.get(0));
						MessageBox.Show(this.getContext(),
								GlobalValues.MESSAGEBOX_TITLE,
								"Details Updated Successfully",
								MessageboxType.OK,
								new IOnMessageboxButtonClickListener() {

									@Override
									public void onButtonClick(
											DialogResult dialogResult) {
										finish();
									}
								});

					}
					// updating profile data
					else if (response.mStatus
							.equalsIgnoreCase("UpdateUser")) {
						// An edit with a new picture uploads it first, and hideProgress then
						// requests EditProfile. Without a picture, EditProfile is requested here
						// using the saved credentials.
						ProgressBar.hide();

						if (!mStrPicturePath.equalsIgnoreCase("")) {
							UsersInfo user = response.mUsersInfo.get(0);
							Integer iRandom = new Random().nextInt();
							FileTransferAgent fileTransferAgent = new FileTransferAgent(
									this,
									this,
									FileTransferDirection.UploadProfilePic,
									"UpdateProfilePic",
									mStrPicturePath,
									mStrPicturePath.substring(mStrPicturePath
											.lastIndexOf(".") + 1),
									user.mEmailId,
									iRandom + user.mEmailId,
									"null",
									"null");
							fileTransferAgent.doTransfer();
							ProgressBar.ShowSpecial(this);

						} else {
							ProgressBar.hide();
							try {
								AppSettings setting = AppDataUtility
										.GetAppSettings(this);
								if (!"".equals(setting.mEmailId)
										&& !"".equals(setting.mUserPassword)) {
									ReqUsersDbManager reqUser = new ReqUsersDbManager();
									if (GlobalValues.isConnectingToInternet(this)) {
										reqUser.NeedLocalData = false;
									} else {
										reqUser.NeedLocalData = true;

									}
									reqUser.setStatus("EditProfile");
									reqUser.mEmailId = setting.mEmailId;
									reqUser.mUserPassword = setting.mUserPassword;
									mComClient.SendRequest(reqUser);
									ProgressBar.ShowSpecial(this);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							bIsCreateAccountClicked = false;
						}
					}

				}

				// Category replies are loaded into the category spinner, and only the GetCatList
				// status with a non-null list is used.
				if (eventArgs.Resp instanceof RespCategoriesDbManager) {
					RespCategoriesDbManager respCat = (RespCategoriesDbManager) eventArgs.Resp;
					if (respCat.mStatus
							.equals("GetCatList")) {
						if (respCat.mCategoriesList != null) {
							this.setSpinnerCategories(respCat.mCategoriesList);
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.i("Error", ex.getMessage());
		}

	}

	/**
	 * Copies the returned user into app settings and makes it GlobalValues.SELECTED_USER, which
	 * onCreateOptionsMenu reads in edit mode. A null last name is saved as an empty string.
	 */
	private void updatePreference(UsersInfo user) {
		try {

			AppDataUtility.SetAppSettings(this, AppDataUtility.USER_ID,
					user.mUserId);
			// The password is taken from the form, not the response. In edit mode the field holds
			// the saved password that isLoginDetailsSaved filled in.
			if (mPassword != null) {
				AppDataUtility.SetAppSettings(this, AppDataUtility.PASSWORD,
						mPassword.getText().toString());
			}
			AppDataUtility.SetAppSettings(this, AppDataUtility.FIRST_NAME,
					user.mFirstName);
			AppDataUtility
					.SetAppSettings(this, AppDataUtility.LAST_NAME,
							user.mLastName == null ? "" : user.mLastName);
			AppDataUtility.SetAppSettings(this, AppDataUtility.EMAIL_ID,
					user.mEmailId);
			AppDataUtility.SetAppSettings(this, AppDataUtility.USER_TYPE,
					user.mUserType);
			AppDataUtility.SetAppSettings(this, AppDataUtility.USER_PRIVACY,
					user.mPrivacy);
			AppDataUtility.SetAppSettings(this,
					AppDataUtility.SUBSCRIPTION_CODE, user.mSubscriptionCode);
			GlobalValues.SELECTED_USER = user;

		} catch (Exception ex) {
			Log.i("Error", ex.getMessage());
		}
	}

	/**
	 * Builds the AddUser request from the form. Names, email and caption are trimmed, while city,
	 * state and password are sent as typed. The chosen account type decides the type, category,
	 * phone, privacy and subscription values.
	 */
	private void insertUser() {
		try {
			ReqUsersDbManager reqUsers = new ReqUsersDbManager();
			reqUsers.setStatus("AddUser");
			reqUsers.mFirstName = mFirstName.getText().toString().trim();
			reqUsers.mLastName = mLastName.getText().toString().trim();
			reqUsers.mEmailId = mEmail.getText().toString().trim();
			reqUsers.mUserPassword = mPassword.getText().toString();
			reqUsers.mCaption = mCaption.getText().toString().trim();
			reqUsers.mCity = mCity.getText().toString();
			reqUsers.mState = mState.getText().toString();
			reqUsers.mCountry = mSpinnerCountries.getSelectedItem().toString();
			reqUsers.mLogo = "logo";
			reqUsers.mLogoTimeStamp = "timestamp";
			// User accounts get fixed values: category "0", public privacy and an empty phone and
			// subscription code.
			if (mUserAccount.isChecked()) {
				reqUsers.mPhoneNumber = "";
				reqUsers.mUserType = "user";
				reqUsers.mUserCategory = "0";
				reqUsers.mIsActive = "yes";
				reqUsers.mPrivacy = "public";
				reqUsers.mSubscriptionCode = "";
			} else {
				reqUsers.mPhoneNumber = mPhoneNumber.getText().toString();
				reqUsers.mUserType = "vendor";
				reqUsers.mUserCategory = strCatId;
				reqUsers.mIsActive = "yes";
				// Vendors choose privacy with the checkbox, where checked means public.
				reqUsers.mPrivacy = mCheckBoxPrivacy.isChecked() ? "public"
						: "private";
				reqUsers.mSubscriptionCode = mEditTextSubscriptionCode.getText()
						.toString();
			}

			mComClient.SendRequest(reqUsers);
		} catch (Exception ex) {
			Log.i("Error", ex.getMessage());
		}
	}

	/**
	 * Fills the form from each user in the list, so with several entries the last one wins. It
	 * switches the screen to edit layout: the email and password fields, the login button, and the
	 * type and privacy selectors are hidden.
	 */
	private void setProfileData(ArrayList<UsersInfo> mUsers) {
		try {

			for (UsersInfo user : mUsers) {
				buttonCreateAccount.setText("Save");
				textViewTitle.setText("Edit Your Contraa Profile");

				mPhoneNumber
						.setText(user.mPhoneNumber == null ? ""
								: user.mPhoneNumber);
				mFirstName.setText(user.mFirstName);
				mLastName.setText(user.mLastName == null ? ""
						: user.mLastName);
				mCaption.setText(user.mCaption);
				mCity.setText(user.mCity);
				mState.setText(user.mState);
				mState.setImeOptions(EditorInfo.IME_ACTION_DONE);
				ArrayAdapter countryAdapter = (ArrayAdapter) mSpinnerCountries
						.getAdapter();
				// ArrayAdapter.getPosition returns -1 when the saved country is not among the
				// spinner's entries.
				mSpinnerCountries.setSelection(countryAdapter
						.getPosition(user.mCountry));
				mEmail.setVisibility(View.GONE);
				mReEmail.setVisibility(View.GONE);
				mPassword.setVisibility(View.GONE);
				mRePassword.setVisibility(View.GONE);
				// The tag keeps the loaded user so that IsValidUser can read its id for
				// UpdateUser.
				mFirstName.setTag(user);
				this.mImageLoader.DisplayImage(user.mLogo, mLogoImage);
				buttonLogin.setVisibility(View.GONE);
				// Checking a radio fires its change listener, which sets the matching layout
				// before the type and privacy containers are hidden below.
				if (user.mUserType.equals("user")) {
					mUserAccount.setChecked(true);
					mFirstName.setNextFocusDownId(R.id.editText_LastName);
					mPhoneNumber.setVisibility(View.GONE);

				} else {
					mVendorAccount.setChecked(true);
				}
				mLayoutUserTypeContainer.setVisibility(View.GONE);
				mLinearLayoutPrivacyContainer.setVisibility(View.GONE);
				ProgressBar.hide();
			}

		} catch (Exception ex) {
			Log.i("Error", ex.getMessage());
		}

	}

	/**
	 * Restores the fresh sign-up state: fields are empty, user account and public privacy are
	 * checked. It is used after leaving for login or activation.
	 */
	private void resetInputs() {
		mPhoneNumber.setText("");
		mFirstName.setText("");
		mLastName.setText("");
		mCaption.setText("");
		mEmail.setText("");
		mReEmail.setText("");
		mPassword.setText("");
		mRePassword.setText("");
		mCity.setText("");
		mState.setText("");
		mUserAccount.setChecked(true);
		mEditTextSubscriptionCode.setText("");
		mCheckBoxPrivacy.setChecked(true);

	}

	/**
	 * A new adapter is built on every category reply. Selecting an item through it fills strCatId
	 * via onCategorySelectedListener.
	 */
	private void setSpinnerCategories(ArrayList<CategoryInfo> mCategoriesList) {

		mSpinnerAdapter = new SelectCategorySpinnerAdapter(this,
				mCategoriesList);
		mSpinnerCatType.setAdapter(mSpinnerAdapter);

	}

	@Override
	public void OnProgress(FileInfo mFileName, int percent, Boolean bIsFinished) {
		// Only completion is acted on; intermediate percentages are ignored.
		if (bIsFinished) {
			this.hideProgress();
		}
	}

	void hideProgress() {
		// The work is posted with runOnUiThread so views, dialogs and navigation run on the UI
		// thread whatever thread the transfer callback arrived on.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ProgressBar.hide();

				bIsCreateAccountClicked = false;
				mImageLoader.clearCache();
				// Sign-up ends by navigating the same way as the AddUser branch without a picture.
				// Edit mode instead reloads the profile through an EditProfile request.
				if (!bIsEdit) {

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
				} else {

					try {
						AppSettings setting = AppDataUtility
								.GetAppSettings((Activity) getContext());
						if (!"".equals(setting.mEmailId)
								&& !"".equals(setting.mUserPassword)) {
							ReqUsersDbManager reqUser = new ReqUsersDbManager();
							reqUser.setStatus("EditProfile");
							reqUser.mEmailId = setting.mEmailId;
							reqUser.mUserPassword = setting.mUserPassword;
							mComClient.SendRequest(reqUser);
							ProgressBar.ShowSpecial(getContext());
						}
					} catch (Exception ex) {
						Log.i("Error", ex.getMessage());
					}
				}

			}
		});

	}

	/**
	 * A failed upload takes the same path as a finished one, so the flow still moves on.
	 */
	@Override
	public void OnError(FileInfo mFileName, Exception ex) {
		this.hideProgress();
	}
}
