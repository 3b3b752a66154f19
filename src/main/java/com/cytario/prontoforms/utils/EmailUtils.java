/*
 * Packages a data record for sending by e-mail, either as a zip archive built under the app's
 * files directory or, if that fails, as the raw JSON text. createDataRecordEmailAttachment returns
 * an Object that is either a File or a String, and startEmailDataRecordActivity and
 * makeEmailLogsIntent branch on that runtime type to choose the MIME type, body and stream extra.
 * The archive folder is shared state: each new archive first empties it, and deleteAttachments
 * empties it on demand.
 */
package com.cytario.prontoforms.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.manage.ApplicationManager;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.Constants;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.event.Level;

public class EmailUtils {

	/**
	 * Name of the zip entry that holds the data record JSON; attachment entries use their map keys
	 * instead.
	 */
	private static final String DATA_RECORD_FILENAME = "data-record.json";
	private static final String DATA_RECORDS_DIR = "dr_attachments";

	/**
	 * Creates a zip archive from the data record and its attachments.  Returns the archive file,
	 * or the data record if the archive cannot be created.
	 */
	public static Object createDataRecordEmailAttachment(Context context,
														 DataRecordMetadata dataRecordMetadata,
														 String dataRecordJson,
														 Map<String, String> attachments)
	{
		File attachmentsDir = new File(context.getFilesDir(), DATA_RECORDS_DIR);
		//Clear out the old attachments

		if (attachmentsDir.exists()) {
			// Emptying the folder first leaves at most one archive in it after a successful build;
			// only plain files directly inside are deleted.
			for (File file : attachmentsDir.listFiles()) {
				file.delete();
			}
		} else {
			attachmentsDir.mkdirs();
		}
		// The archive's name comes from generateArchiveFileName, so it carries a timestamp, the
		// app id, the record's client id and the user id.
		File size_test = new File(attachmentsDir, generateArchiveFileName(dataRecordMetadata));
		try (FileOutputStream fos = new FileOutputStream(size_test, false);
			 BufferedOutputStream os = new BufferedOutputStream(fos);
			 ZipOutputStream zos = new ZipOutputStream(os)) {
			zos.setMethod(ZipOutputStream.DEFLATED);
			zos.setLevel(Deflater.BEST_COMPRESSION);
			byte[] data = null;
			if (dataRecordJson != null) {
				// Encoded with the platform default charset.
				data = dataRecordJson.getBytes();
			}
			// A null dataRecordJson writes no entries, skips this block and falls through to
			// return that null.
			if (data != null) {
				ZipEntry ze = new ZipEntry(DATA_RECORD_FILENAME);
				ze.setSize(data.length);
				zos.putNextEntry(ze);
				zos.write(data);
				zos.closeEntry();
				// Each map key becomes the entry name inside the zip, and each value is the path
				// of the file to read.
				for (Map.Entry<String, String> entry : attachments.entrySet()) {
					try {
						byte[] attachmentData = FileUtils.readBytes(new File(entry.getValue()),
								true);
						if (attachmentData != null) {
							ze = new ZipEntry(entry.getKey());
							ze.setSize(attachmentData.length);
							zos.putNextEntry(ze);
							zos.write(attachmentData);
							zos.closeEntry();
						}
					} catch (IOException e) {
						// A single unreadable attachment is logged and skipped, so the archive is
						// still returned without it.
						LogUtils.log(EmailUtils.class, Level.WARN, "Failed to add attachment entry to zip file", e);
					}
				}
				// The resources are closed before the method exits, so the zip's central directory
				// is written before the caller gets the file.
				return size_test;
			}
		} catch (Exception e) {
			LogUtils.log(EmailUtils.class, Level.WARN, "Failed to create e-mail attachment", e);
			// Removes the partial archive so a broken zip is never sent; the caller then gets the
			// JSON string to send as the message body.
			size_test.delete();
		}
		return dataRecordJson;
	}

	/**
	 * Generates name of data record attachment file (zip archive) of DataRecord.
	 */
	private static String generateArchiveFileName(DataRecordMetadata dataRecordMetadata) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		String userId = StringUtil.ensure(ApplicationStore.getInstance().getAccountDetails().getUserId(), "");
		// Fields are joined by '~' with a leading '~', and the version's dots become underscores,
		// e.g. "5.16" becomes "v5_16.zip".
		return String.format("~%s~%s~%s~%s~v%s.zip", format.format(new Date()), Constants.getAppId(),
				dataRecordMetadata.getClientUniqueId(),
				userId,
				"5.16".replace(".", "_"));
	}

	/** Creates and initializes Intent to start email application. */
	public static void startEmailDataRecordActivity(Context context,
													DataRecordMetadata dataRecord,
													Object attachment)
	{
		Intent email = new Intent(Intent.ACTION_SEND);
		// Needed because the context may be a non-Activity context.
		email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		String[] email_address = new String[1];
		email_address[0] = context.getString(R.string.support_email);
		email.putExtra(Intent.EXTRA_EMAIL, email_address);
		String subject = Constants.getAppName() + " ";
		// Dispatched is checked before upload, so a record that is both gets the inbox subject.
		if (dataRecord.isDispatched()) {
			subject += context.getString(R.string.DataRecordInboxEmailSubject, "12.6.0");
		} else if (dataRecord.isUpload()) {
			subject += context.getString(R.string.DataRecordUploadEmailSubject, "12.6.0");
		} else {
			subject += context.getString(R.string.DataRecordDraftEmailSubject, "12.6.0");
		}

		email.putExtra(Intent.EXTRA_SUBJECT, subject);

		final String body;
		final String type;
		// With a zip, the body is a fixed notice and the record travels in the archive; with a
		// String, the JSON itself is the body. A null attachment matches neither branch and
		// throws.
		if (attachment instanceof java.io.File) {
			body = context.getString(R.string.data_record_cloud_upload_failed);
			Uri uri = FileProvider.getUriForFile(context, "com.icf.icfsightline.data.fileprovider",
					(java.io.File) attachment);
			email.putExtra(Intent.EXTRA_STREAM, uri);

			type = "application/zip";
		} else if (attachment instanceof String) {
			body = (String) attachment;
			type = "application/json";
		} else {
			throw new IllegalStateException("Illegal attachment: " + attachment);
		}
		email.setType(type);
		email.putExtra(Intent.EXTRA_TEXT, body);

		// The chooser is started only if some activity can handle the intent; otherwise the user
		// gets a toast.
		if (FeatureUtils.checkIntentSupported(context, email)) {
			Intent chooser = Intent.createChooser(email,
					context.getString(R.string.MainActivityDataRecordEmailTitle));
			context.startActivity(chooser);
		} else {
			Toast.makeText(context, R.string.DataRecordUploadNoEmailClient,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Deletes the files directly inside the archive folder but keeps the folder; does nothing if
	 * the folder does not exist.
	 */
	public static void deleteAttachments(Context context) {
		File attachmentsDir = new File(context.getFilesDir(), DATA_RECORDS_DIR);
		if (attachmentsDir.exists()) {
			File[] files = attachmentsDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	/** Creates an Intent to fire email intent with log attached to the email. */
	public static Intent makeEmailLogsIntent(Context context, Object attachment) {
		String email = context.getString(R.string.support_email);
		if (LangUtils.isEmpty(email)) {
			// Used when the support address resource is empty.
			email = ApplicationManager.getInstance().getSupportInfo().getData().getEmail();
		}

		final String body, type;

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Lets the receiving mail app read the FileProvider URI attached below.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email });
		intent.putExtra(Intent.EXTRA_SUBJECT, Constants.getAppName()
				+ " " + context.getString(R.string.MainActivityLogsEmailSubject)
				+ " - " + DateTimeUtil.formatDateTimeToLocal(new Date()));

		if (attachment instanceof java.io.File) {
			java.io.File file = (File) attachment;
			type = FileUtils.getMimeType(file);
			body = context.getString(R.string.MainActivityLogsEmailBody);
			Uri uri = FileProvider.getUriForFile(context, "com.icf.icfsightline.data.fileprovider", file);
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		} else if (attachment instanceof String) {
			body = (String) attachment;
			type = "plain/text";
		} else {
			throw new IllegalStateException("Illegal attachment: " + attachment);
		}
		intent.setType(type);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// The intent is only built here; the caller decides how to start it.
		return intent;
	}
}
