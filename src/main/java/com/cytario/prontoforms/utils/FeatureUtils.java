/*
 * Checks device capabilities and tells the user when one is missing, through PackageManager
 * queries, feature dialogs and toasts. Feature codes map to a system feature name and a message
 * through getSystemFeatureDetails, which ensureFeature uses to query PackageManager and to pick
 * the dialog text. Location settings are checked asynchronously through Play services, and the
 * caller's callback runs only once the settings are already satisfied. A separate helper makes a
 * saved image visible in the device gallery, using MediaStore on Android Q and later and a media
 * scanner broadcast before that.
 */
package com.cytario.prontoforms.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.requests.ActivityInternalCameraRequest;
import com.cytario.prontoforms.ui.AppNotInstalledDialog;
import com.cytario.prontoforms.ui.BasicDialog;
import com.cytario.prontoforms.ui.DialogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.event.Level;

/** Utility class to handle device features. */
public final class FeatureUtils {

	// Touchscreen feature:
	public static final int FEATURE_TOUCHSCREEN = 0;
	// Camera feature:
	public static final int FEATURE_CAMERA = 1;
	// Location support:
	public static final int FEATURE_LOCATION = 2;

	/**
	 * Only static helpers, so the class cannot be instantiated.
	 */
	private FeatureUtils() {
	}

	/** Checks whether any installed application can handle specified intent. */
	public static boolean ensureApplication(FragmentActivity activity, Intent intent) {
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which matches
		// what an implicit startActivity can launch.
		final List<ResolveInfo> result = activity.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return !result.isEmpty();
	}

	/** Checks whether any installed application can handle specified intent, displays dialog if not. */
	public static boolean ensureApplication(FragmentActivity activity,
											Intent intent,
											String title,
											String message) {
		final boolean supported = ensureApplication(activity, intent);
		if (!supported) {
			// The dialog is shown only when no activity matched; the result is returned either way
			// so the caller can stop.
			final AppNotInstalledDialog dialog = AppNotInstalledDialog.newInstance(title, message);
			DialogUtils.show(activity.getSupportFragmentManager(), dialog,
					"AppNotInstalledDialog");
		}
		return supported;
	}

	/** Checks whether device supports specified feature, displays dialog if not. */
	public static boolean ensureFeature(FragmentActivity activity, int feature) {
		final FeatureDetails featureDetails = getSystemFeatureDetails(feature);
		// An unknown feature code gives null details, so the method returns false without showing
		// any dialog.
		final boolean supported = (featureDetails != null)
				&& activity.getPackageManager().hasSystemFeature(featureDetails.getSystemName());

		if ((featureDetails != null) && !supported) {
			final BasicDialog dialog = BasicDialog.newInstance(R.string.MissingFeatureTitle,
					featureDetails.getMessageId());
			DialogUtils.show(activity.getSupportFragmentManager(), dialog, "MissingFeatureDialog");
		}
		return supported;
	}

	/** Holder class for features details. */
	public static class FeatureDetails {
		/**
		 * A PackageManager feature string passed to hasSystemFeature.
		 */
		private final String systemName;
		/**
		 * String resource id of the message shown when the feature is missing.
		 */
		private final int messageId;

		private FeatureDetails(String systemName, int messageId) {
			this.systemName = systemName;
			this.messageId = messageId;
		}

		public String getSystemName() {
			return systemName;
		}

		public int getMessageId() {
			return messageId;
		}
	}

	/** Returns details of device (system) feature. */
	public static FeatureDetails getSystemFeatureDetails(int feature) {
		// Stays null for any code other than the three FEATURE_* constants; a new holder is built
		// on each call.
		FeatureDetails featureDetails = null;
		switch (feature) {
			case FEATURE_TOUCHSCREEN:
				featureDetails = new FeatureDetails(PackageManager.FEATURE_TOUCHSCREEN,
						R.string.MissingFeatureTouchscreenMessage);
				break;
			case FEATURE_CAMERA:
				featureDetails = new FeatureDetails(PackageManager.FEATURE_CAMERA,
						R.string.MissingFeatureCameraMessage);
				break;
			case FEATURE_LOCATION:
				featureDetails = new FeatureDetails(PackageManager.FEATURE_LOCATION,
						R.string.MissingFeatureLocationMessage);
				break;
		}
		return featureDetails;
	}

	/** Checks if any installed activity can handle the intent. */
	public static boolean checkIntentSupported(Context context, Intent intent) {
		// Shows a toast by default when nothing can handle the intent.
		return checkIntentSupported(context, intent, true);
	}

	/** Checks if any installed activity can handle the intent, optionally showing a toast if not. */
	public static boolean checkIntentSupported(Context context, Intent intent, boolean alert) {
		// A null result means no activity on the device can handle the intent.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			if (alert) {
				Toast.makeText(context, context.getString(R.string.disabled_feature_text),
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		return true;
	}

	/** Returns list of browsers installed on the device. */
	public static List<String> getBrowsersPackages(Context context) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		// Any https URL serves here, because resolution depends only on the scheme and action, so
		// the result lists packages that open web links.
		intent.setData(Uri.parse("https://example.com"));
		return getAllSupportedPackages(context, intent);
	}

	/** Returns list of packages that handle given intent. */
	public static List<String> getAllSupportedPackages(Context context, Intent intent) {
		final List<String> packages = new ArrayList<>();
		final List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : resolveInfo) {
			// A package appears once for each of its matching activities, so the list may contain
			// repeats.
			packages.add(info.activityInfo.packageName);
		}
		return packages;
	}

	/**
	 * Checks location settings; runs the callback if they are satisfied, otherwise asks the user
	 * to resolve them when possible.
	 */
	public static void ensureLocationServicesEnabled(Activity activity,
													 int requestCode,
													 Runnable onEnabled)
	{
		final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		final LocationRequest request = LocationRequest.create();
		builder.addLocationRequest(request);
		// Requests that the resolution dialog be shown when settings need changing.
		builder.setAlwaysShow(true);

		final SettingsClient client = LocationServices.getSettingsClient(activity);
		final Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
		// Runs after the check finishes; the method itself returns immediately.
		task.addOnCompleteListener(newTask -> {
			try {
				// Throws ApiException if the settings are not satisfied, which skips onEnabled.
				newTask.getResult(ApiException.class);
				if (onEnabled != null) {
					onEnabled.run();
				}
			} catch (ApiException ex) {
				switch (ex.getStatusCode()) {
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						try {
							final ResolvableApiException rae = (ResolvableApiException) ex;
							// The user's choice is delivered to the activity's result handling
							// with requestCode, so onEnabled does not run on this path and the
							// caller must react to that result.
							rae.startResolutionForResult(activity, requestCode);
						} catch (IntentSender.SendIntentException soe) {
							LogUtils.log(FeatureUtils.class, Level.WARN,
									"Unable to resolve location settings api exception", soe);
						}
						break;
					// Status codes other than these two are ignored without a log.
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						LogUtils.log(FeatureUtils.class, Level.WARN,
								"Impossible to resolve location settings exception", ex);
						break;
				}
			}
		});
	}

	public static void addImageToMediaStore(Context context, String path) {
		final boolean success;
		File file = new File(path);
		// From Android Q the gallery entry is created through MediaStore under DCIM/<app name>,
		// and the file's bytes are copied into it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			final ContentValues values = new ContentValues();

			final String name = file.getName();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			String relativePath = Environment.DIRECTORY_DCIM + File.separatorChar
					+ context.getString(R.string.app_name);
			values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);

			String extension = FileUtils.getExtension(path);
			// MimeTypeMap returns null for an unknown extension, in which case no MIME type is
			// stored.
			String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			values.put(MediaStore.Images.Media.MIME_TYPE, mimetype);

			Uri contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);

			final Uri uri = context.getContentResolver().insert(contentUri, values);
			// The row is inserted before the bytes are copied, so a failed copy is logged and the
			// row stays.
			success = (uri != null);
			if (success) {
				try (OutputStream out = context.getContentResolver().openOutputStream(uri);
					 InputStream in = new FileInputStream(path))
				{
					if (out != null) {
						IOUtils.copy(in, out);
					}
				} catch (IOException e) {
					LogUtils.log(ActivityInternalCameraRequest.class, Level.ERROR,
							"Cannot copy photo to media store", e);
				}
			}
		} else {
			// Before Q, the scanner broadcast asks the system to index the existing file in place
			// instead of copying it.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(file);
			mediaScanIntent.setData(contentUri);
			context.sendBroadcast(mediaScanIntent);
		}
	}
}
