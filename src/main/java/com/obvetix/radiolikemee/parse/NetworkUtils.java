package com.obvetix.radiolikemee.parse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;

import com.obvetix.ui_controls.controls.fonts.CustomTextView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.snackbar.Snackbar;

import de.antennemv.extra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NetworkUtils {

	public static int dpToPx(Context context, int dp) {
		Resources r = context.getResources();
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 14dp at density
		// 2.625 gives 36.75 + 0.5 = 37.25, which becomes 37.
		return (int) (dp * r.getDisplayMetrics().density + 0.5f);
	}

	public static void showConfirmDialog(final Context context, @StringRes int contentStringId,
	                                   final DialogInterface.OnClickListener positiveListener) {
	    new AlertDialog.Builder(context)
			    .setMessage(contentStringId)
			    .setPositiveButton(R.string.yes, positiveListener)
			    .setNegativeButton(R.string.cancel, null)
			    .create().show();
	}

	public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        //resources identifier, variable name, type, package name
        int statusBarHeightResource = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist.
        if (statusBarHeightResource > 0) {
            return resources.getDimensionPixelSize(statusBarHeightResource);
        } else {
            //taking an average height as fallback
            @SuppressWarnings("deprecation")
            int statusBarHeightFallback = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25;
            // The fallback is 24dp on M and later, 25dp before, and it is rounded up. For example,
            // 24 × 2.625 = 63.0 gives 63.
            return (int) Math.ceil(statusBarHeightFallback *
                    resources.getDisplayMetrics().density);
        }
    }

    /** Returns true if Internet connection is active or connecting. */
	public static boolean isConnected(Context context) {
		// A null context yields false instead of throwing.
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * @return true, if given password is longer than or equal to 6 characters.
	 */
	public static boolean isValidPassword(String password) {
		// The length counts UTF-16 chars, so one emoji can count as two.
		return !TextUtils.isEmpty(password) && password.length() >= 6;
	}

	/**
	 * Converts dp units to pixel values using the system display density.
	 */
	public static int dpToPx(int dp) {
		// Uses the system resources, so no context is needed. Any per-context configuration is
		// ignored.
		Resources r = Resources.getSystem();
		return (int) (dp * r.getDisplayMetrics().density + 0.5f);
	}

	/** Formats hours and minutes with pattern "%2d:%2d". Minutes value is rounded down to 10 minutes. */
	public static String formatTime(int hours, int minutes) {
		// Minutes are rounded down to a multiple of 10 and padded with spaces, not zeros. For
		// example, formatTime(7, 5) gives " 7: 0" and formatTime(12, 38) gives "12:30".
		return String.format(Locale.getDefault(), "%2d:%2d", hours, minutes - minutes%10);
	}

	/** Formats date to pattern: "yyyy-MM-dd'T'HH:mm:ssZZZZZ". */
	public static String formatDate(Date date) {
		// ZZZZZ writes the offset with a colon, as in "+01:00". A new formatter is made per call
		// because SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()).format(date);
	}

	public static boolean isValidEmail(String email) {
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Returns 64 lowercase hex chars. getBytes uses the platform default charset. Any exception,
	 * including a null base, returns an empty string because it is caught.
	 */
	public static String sha256(String base) {
		StringBuffer hexString = new StringBuffer();
		try{
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(base.getBytes());
			byte[] hash = digest.digest();
			for (int i = 0; i < hash.length; i++) {
				// Adding 0x100 and dropping the first char keeps leading zeros. For example, 0x0a
				// becomes "10a", which becomes "0a".
				hexString.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return hexString.toString();
	}

	/**
	 * Writes all bytes from the input stream to file with given file name.
	 * @return true if all bytes were written
	 */
	public static boolean saveStream(String fileName, InputStream inputStream) {
		// Overwrites any existing file. The input stream is closed in every case, even on failure,
		// so the caller must not reuse it. A failed write can leave a partial file behind.
		FileOutputStream out = null;
		boolean success = false;
		try {
			out = new FileOutputStream(new File(fileName));
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Gets network type
	 * @param context
	 * @return wifi, cell or empty string
	 */
	public static String getConnectionType(Context context) {
		ConnectivityManager cm =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// This checks availability, not an active connection. Wifi wins when both are available.
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (wifiInfo != null && wifiInfo.isAvailable()) {
			return "wifi";
		} else if (mobileInfo != null && mobileInfo.isAvailable()) {
			return "cell";
		} else {
			return "";
		}
	}

	/**
	 * Gets age of user from date of birth using pattern "dd.MM.yyyy"
	 */
	public static String getAge(String input) {
		// Returns an empty string when the input does not parse. The parser is lenient, so
		// "32.01.2000" rolls over to 01.02.2000.
		SimpleDateFormat parser = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

		Date then;
		Calendar thenC, nowC;
		int years = 0;
		try {
			then = parser.parse(input);
			thenC = Calendar.getInstance();
			thenC.setTime(then);

			nowC = Calendar.getInstance();

			years = nowC.get(Calendar.YEAR) - thenC.get(Calendar.YEAR);
			// The year is decremented until the birthday (month and day) is reached. For example,
			// born 15.03.2000 and checked on 14.03.2024 gives 24 − 1 = 23.
			if (nowC.get(Calendar.MONTH) < thenC.get(Calendar.MONTH) || (nowC.get(Calendar.MONTH) == thenC.get(Calendar.MONTH)
					&& nowC.get(Calendar.DAY_OF_MONTH) < thenC.get(Calendar.DAY_OF_MONTH))) {
				years--;
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			return "";
		}

		return String.valueOf(years);
	}

	/**
	 * Gets age group from date of birth using pattern "dd.MM.yyyy"
	 */
	public static String getAgeRange(String input) {
		// Uses the same age calculation as getAge. Ages under 16 and unparseable input both
		// return an empty string.
		SimpleDateFormat parser = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

		Date then;
		Calendar thenC, nowC;
		int years = 0;

		try {
			then = parser.parse(input);
			thenC = Calendar.getInstance();
			thenC.setTime(then);

			nowC = Calendar.getInstance();

			years = nowC.get(Calendar.YEAR) - thenC.get(Calendar.YEAR);
			if (nowC.get(Calendar.MONTH) < thenC.get(Calendar.MONTH) || (nowC.get(Calendar.MONTH) == thenC.get(Calendar.MONTH)
					&& nowC.get(Calendar.DAY_OF_MONTH) < thenC.get(Calendar.DAY_OF_MONTH))) {
				years--;
			}

			if (years >= 16 && years <= 19) {
				return "16-19";
			} else if (years >= 20 && years <= 29) {
				return "20-29";
			} else if (years >= 30 && years <= 39) {
				return "30-39";
			} else if (years >= 40 && years <= 49) {
				return "40-49";
			} else if (years >= 50 && years <= 59) {
				return "50-59";
			} else if (years >= 60) {
				return "60+";
			}
		} catch (ParseException | IllegalArgumentException e) {
			e.printStackTrace();
		}

		return "";
	}

	/** Shows yes/no dialog. On clicking "Yes" will execute positive listener. */
	public static void showConfirmDialog(Context context, String message,
	                                   DialogInterface.OnClickListener positiveListener) {
	    new AlertDialog.Builder(context)
			    .setMessage(message)
			    .setPositiveButton(R.string.yes, positiveListener)
			    .setNegativeButton(R.string.cancel, null)
			    .create().show();
	}

	/** Shows simple message with OK and CANCEL button. */
	public static void showRationaleDialog(Context context, @StringRes int msgId,
	                              DialogInterface.OnClickListener positiveListener) {
		showDialog(context, msgId, positiveListener, null, null);
	}

	/** Shows message with OK and CANCEL button. */
	public static void showDialog(Context context, @StringRes int msgId,
	                              DialogInterface.OnClickListener positiveListener,
	                              DialogInterface.OnClickListener negativeListener,
	                              DialogInterface.OnCancelListener cancelListener) {
	    new AlertDialog.Builder(context)
			    .setMessage(msgId)
			    .setPositiveButton(R.string.ok, positiveListener)
			    .setNegativeButton(R.string.cancel, negativeListener)
			    .setOnCancelListener(cancelListener)
			    .create().show();
	}

	/** Shows list dialog with custom bold title and CANCEL button. */
	public static void showListDialog(Context context, @StringRes int titleId,
	                                  @ArrayRes int itemsId, DialogInterface.OnClickListener listener) {
		// A custom title view replaces the builder's plain title to get bold 16sp black text with
		// 14dp padding.
		CustomTextView titleView = new CustomTextView(context);
		int p = dpToPx(context, 14);
		titleView.setPadding(p, p, p, p);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setTextColor(Color.BLACK);
		titleView.setText(titleId);
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		        .setItems(itemsId, listener)
		        .setNegativeButton(R.string.cancel, null);
		builder.setCustomTitle(titleView);
		builder.create().show();
	}

	/**
	 * Shows snackbar on given view with given message. Maximum lines for message is set to 3.
	 */
	public static void showSnackbar(View view, @StringRes int messageId) {
		Snackbar snackbar = Snackbar.make(view, messageId, Snackbar.LENGTH_LONG);
		// The 3-line cap applies only when a view with id snackbar_text is found. Otherwise the
		// default line limit stays.
		TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
		if (text != null) {
			text.setMaxLines(3);
		}
		snackbar.show();
	}

	/**
	 * With no arguments this returns 0.
	 */
	public static int countTrue(boolean... booleans) {
		int count = 0;
		for (boolean b : booleans) {
			count += b ? 1 : 0;
		}
		return count;
	}

	/** Fits TextView lines to view height. */
	public static void applyTextStyle(final TextView textView) {
		if (textView == null)
			return;

		ViewTreeObserver observer = textView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call. Setting the height triggers
				// another layout, and without removal each pass would add one more line.
				textView.getViewTreeObserver()
				        .removeOnGlobalLayoutListener(this);

				float lineHeight = textView.getLineHeight();
				int lines = textView.getLineCount();

				// One line of slack is added. For example, 3 lines at 20px line height become 4
				// lines with a height of 80px.
				lines += 1;

				textView.setLines(lines);

				int newHeight = (int) (lines * lineHeight);
				textView.setMinHeight(newHeight);
				textView.setHeight(newHeight);

			}
		});
	}

	/**
	 * Handle security/SSL exceptions and installs provider to the SSL engine.
	 *
	 * @param activity activity
	 */
	public static void enableTls12(Activity activity) {
		try {
			ProviderInstaller.installIfNeeded(activity);
		} catch (GooglePlayServicesRepairableException exception) {
			GooglePlayServicesUtil.showErrorDialogFragment(exception.getConnectionStatusCode(), activity, 0);
		} catch (GooglePlayServicesNotAvailableException exception) {
			// When Play services are not available this is only logged, and no exception leaves
			// the method.
			Log.e("SecurityException", "Google Play Services not available.");
		}
	}

	/**
     * Returns whether the device shows a navigation bar.
     */
    public static boolean hasNavigationBar(Resources r) {
        int id = r.getIdentifier("config_showNavigationBar", "bool", "android");
        // A missing resource has id 0 and gives false.
        return id > 0 && r.getBoolean(id);
    }

    /**
     * A method to find height of the navigation bar
     */
    public static int getNavigationBarHeight(Context c) {
        int result = 0;
        int resourceId;
        Resources resources = c.getResources();
        resourceId = resources.getIdentifier(
                "navigation_bar_height",
                "dimen",
                "android"
        );
        // A missing dimen resource leaves the result at 0.
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /** Pixel width to request for an image shown the given number of dp wide. */
    public static int imageWidth(int widthDp) {
        return dpToPx(widthDp);
    }

}
