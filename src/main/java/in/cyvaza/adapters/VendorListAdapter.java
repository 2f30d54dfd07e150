/*
 * Binds each UsersInfo in the list to one vendor row: a letter tile and logo, an optional
 * notification badge, the name and caption, and tappable email and phone fields. The row's click
 * listeners call the static forwardToMail and forwardToDialer helpers, which other code can also
 * call directly with any Context. forwardToDialer checks isTelephonyEnabled first, so without a
 * ready SIM it shows a toast and never looks at the number.
 */
package in.cyvaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.cyvaza.communication.DataFrom;
import in.cyvaza.contraa.GlobalValues;
import in.cyvaza.contraa.R;
import in.cyvaza.data.UsersInfo;
import in.cyvaza.textdrawable.TextDrawable;
import in.cyvaza.textdrawable.util.ColorGenerator;
import in.cyvaza.utils.BadgeView;
import in.cyvaza.utils.ImageLoader;

import java.util.ArrayList;

/**
 * List adapter for displaying Vendor List
 */
public class VendorListAdapter extends BaseAdapter
{
	private final Context m_Context;
	private final ArrayList<UsersInfo> m_vendors;
	private ImageLoader mImageLoader;
	final DataFrom mDataFrom;

	public VendorListAdapter(Context c, ArrayList<UsersInfo> vendor_list,
			DataFrom dataFrom)
	{
		m_Context = c;
		m_vendors = vendor_list;
		// The image loader is the shared instance from GlobalValues, so every adapter uses the
		// same loader.
		mImageLoader = GlobalValues.IMAGE_LOADER;
		this.mDataFrom = dataFrom;
	}

	@Override
	public int getCount()
	{
		return m_vendors.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_vendors.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup)
	{
		View vi = convertView;
		try
		{
			// The Context must be an Activity, because the cast is needed to reach its layout
			// inflater. A new row is inflated on every call, so convertView is only returned as-is
			// if inflation throws.
			vi = ((Activity) m_Context).getLayoutInflater().inflate(
					R.layout.view_material_vendor_list, null);
			LinearLayout layout = (LinearLayout) vi
					.findViewById(R.id.linearlayoutbase);
			ImageView imgLogo = (ImageView) vi
					.findViewById(R.id.imageViewLogo);
			TextView tViewVendorName = (TextView) vi
					.findViewById(R.id.textViewVendorName);
			TextView tViewCaption = (TextView) vi
					.findViewById(R.id.textViewCaption);
			TextView tViewEmail = (TextView) vi
					.findViewById(R.id.textViewEmailId);
			TextView tViewPhone = (TextView) vi
					.findViewById(R.id.textViewPhoneNumber);

			// The first letter of mFirstName feeds the placeholder tile; an empty or null first
			// name gives a blank tile.
			final UsersInfo user = (UsersInfo) m_vendors.get(position);
			ColorGenerator generator = ColorGenerator.MATERIAL;
			// The tile is a 60 dp square with white, upper-cased text. Its background comes from
			// ColorGenerator.MATERIAL's getRandomColor on each bind. For example, a first name of
			// "ravi" gives a tile reading "R".
			TextDrawable drawable = TextDrawable
					.builder()
					.beginConfig()
					.textColor(Color.WHITE)
					.toUpperCase()
					.width(
							GlobalValues.getPixelFromDp(
									60, m_Context))
					.height(
							GlobalValues.getPixelFromDp(
									60, m_Context))
					.endConfig()

					.buildRect(
							TextUtils.isEmpty(user.mFirstName) ? "" : user.mFirstName.substring(0, 1),
							generator.getRandomColor());

			imgLogo.setImageDrawable(drawable);

			this.mImageLoader.DisplayImage(user.mLogo, imgLogo);

			// A missing or non-numeric mNotificationCount shows no badge.
			if (user.mNotificationCount != null && user.mNotificationCount.matches("\\d+")
					&& Integer.parseInt(user.mNotificationCount) > 0)
			{
				// This is reached only for a positive, all-digit count. "12" shows a badge reading
				// 12, while "0" or "-3" shows none. A digit string too long for an int makes
				// parseInt throw, and the outer catch then returns the row with no name, caption
				// or listeners bound. The badge is stored under the R.id.badge key, so it does not
				// clash with the plain tag set to the user.
				BadgeView badge = new BadgeView(this.m_Context, layout);
				badge.setBadgeMargin(5, 3);
				badge.setBackgroundResource(R.drawable.badge);
				badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				badge.setText(user.mNotificationCount);
				badge.setGravity(Gravity.CENTER);
				badge.show();
				vi.setTag(R.id.badge, badge);
			}

			tViewVendorName.setText(user.getPersonName());

			// A null or empty caption hides the view. setText still runs afterwards, which leaves
			// a hidden view holding null or "".
			if (user.mCaption == null)
			{
				tViewCaption.setVisibility(View.GONE);
			}
			else if (user.mCaption.equals(""))
			{
				tViewCaption.setVisibility(View.GONE);
			}
			tViewCaption.setText(user.mCaption);

			// Both listeners capture this position's user, so a tap acts on the row's own email
			// and phone. Any exception thrown by the helper is printed, not passed on.
			tViewEmail.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					try
					{
						forwardToMail(m_Context, user.mEmailId);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			tViewPhone.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					try
					{
						forwardToDialer(m_Context, user.mPhoneNumber);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			// The plain tag holds the bound UsersInfo, so code that has only the row view can get
			// back to its user.
			vi.setTag(user);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}

		return vi;
	}

	public static void forwardToMail(Context context, String emailId)
	{
		// A null address and an empty address both show the same short toast. Otherwise a mailto
		// SENDTO intent with the subject "Verification" is opened through a chooser.
		if (emailId != null)
		{
			if (!emailId.equalsIgnoreCase(""))
			{
				Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SENDTO, Uri.fromParts(
								"mailto", emailId, null));
				if (emailIntent != null)
				{
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Verification");
					context.startActivity(Intent.createChooser(emailIntent,
							"Send email..."));
				}
			}
			else
			{
				Toast.makeText(context, "No E-Mail Address found..",
						Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast
					.makeText(context, "No E-Mail Address found..",
							Toast.LENGTH_SHORT).show();
		}
	}

	public static void forwardToDialer(Context context, String phoneNumber)
	{
		// The SIM is checked before the number, so a device without a ready SIM shows the long
		// toast even when the number is missing.
		if (isTelephonyEnabled(context))
		{
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			if (callIntent != null)
			{
				if (phoneNumber != null)
				{
					if (!phoneNumber.equalsIgnoreCase(""))
					{
						// ACTION_DIAL only fills in the dialer and places no call. The number is
						// trimmed, so " 98765 " becomes "tel:98765".
						callIntent.setData(Uri.parse("tel:"
								+ phoneNumber.trim()));
						// FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an
						// Activity.
						callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(callIntent);
					}
					else
					{
						Toast.makeText(context, "No mobile number found..",
								Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(context, "No mobile number found..",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		else
		{
			Toast.makeText(context, "No SIM Call functionality..",
					Toast.LENGTH_LONG).show();
		}
	}

	private static boolean isTelephonyEnabled(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null)
		{
			// This returns true only when the telephony service exists and the SIM state is READY.
			// An absent, locked or not-ready SIM gives false.
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY)
			{
				return true;
			}
		}
		return false;
	}
}
