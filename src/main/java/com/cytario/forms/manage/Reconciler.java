/*
 * Provides the device's whole server API as synchronous calls. Each call reads the stored client
 * information, builds a Retrofit request through the shared ServiceGenerator, runs it on the
 * calling thread and checks the reply with validateResponse. Failures reach callers as
 * ServerException. Bulk work runs on two shared four-thread pools: downloadFormDefinitions
 * downloads items into a file cache on one pool and stores each finished item on the other, while
 * uploadDataRecords runs one upload task per record and sorts their results on the caller's
 * thread. Static ETag and item-list caches, shared by all instances, let downloadList and
 * updateAccountDetails send conditional requests and reuse earlier data on a 304.
 */
package com.cytario.forms.manage;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.cytario.forms.ClientInformation;
import com.cytario.forms.DataRecord;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.FormDefinitionMetadata;
import com.cytario.prontoforms.RestrictionSettings;
import com.cytario.prontoforms.UpdatedUserInfo;
import com.cytario.prontoforms.UploadAttachmentsFactory;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.api.models.AccessToken;
import com.cytario.prontoforms.api.models.AuthToken;
import com.cytario.prontoforms.api.models.accountdetails.AccountDetailsModel;
import com.cytario.prontoforms.api.models.items.Item;
import com.cytario.prontoforms.api.models.items.ItemRef;
import com.cytario.prontoforms.api.models.supportinfo.ClientInfo;
import com.cytario.prontoforms.common.utils.IOUtils;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.dao.CloudStorageMetadata;
import com.cytario.prontoforms.utils.CursorUtils;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.HttpUtils;
import com.cytario.prontoforms.utils.JsonUtils;
import com.cytario.prontoforms.utils.ReconcilerLoggingInterceptor;
import com.cytario.prontoforms.utils.StringUtil;
import com.urbanairship.UAirship;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.event.Level;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Instances hold only the listener and a reference to the singleton ServiceGenerator. The caches
 * and executors are static, so every instance shares them.
 */
public class Reconciler {

	private static final String CHARSET = "UTF-8";
	private static final String UPLOAD_MANIFEST_FILENAME = "manifest.json";
	private static final String DATA_RECORD_FILENAME = "data-record.json";

	private static final String FOLDER_LOGS = "logs/";
	private static final String FOLDER_STUCK_DRS = "stuck_drs/";

	/**
	 * In milliseconds, so 45 seconds; the OkHttp client uses it as both the connect timeout and
	 * the read timeout.
	 */
	private static final int CONNECTION_TIMEOUT = 45000;

	private static final String AUTH_PROVIDER_GOOGLE = "google";

	/**
	 * Runs the network tasks of the bulk download and upload methods, so at most four of their
	 * requests run at once across all instances.
	 */
	private static final ExecutorService REQUEST_EXECUTOR = Executors.newFixedThreadPool(4);
	/**
	 * Processes downloaded items so that storing can overlap with further downloads; it also has
	 * four threads.
	 */
	private static final ExecutorService ITEM_STORE_EXECUTOR = Executors.newFixedThreadPool(4);

	/**
	 * Maps a full request URL, query included, to the last ETag seen for it. The request
	 * interceptor removes an entry when it sends it, and storeEtag puts one back from the reply.
	 * An entry therefore lasts for one request unless the reply carries an ETag again.
	 */
	private static final Map<String, String> etagsCache = new HashMap<>();

	/**
	 * downloadList, downloadSentList, downloadFormDefinitions (for a non-empty list) and
	 * uploadDataRecords call this without a null check, so it must be registered before they run.
	 */
	private ReconcileEventListener handler;
	// Static like the ETags it goes with, so a 304 in a later instance finds the list.
	private static List<FormDefinitionMetadata> downloadListCache;
	/**
	 * It is the same singleton for every instance, so restriction settings set through one
	 * instance apply to requests from all of them.
	 */
	private ServiceGenerator mServiceGenerator;

	public Reconciler() {
		// This static call changes the default for every HttpURLConnection in the process; the
		// OkHttp client is separately built with followRedirects(false).
		HttpURLConnection.setFollowRedirects(false);
		
		mServiceGenerator = ServiceGenerator.getInstance();
	}

	public void setRestrictionSettings(RestrictionSettings restrictionSettings) {
		mServiceGenerator.setRestrictionSettings(restrictionSettings);
	}

	public void registerEventListener(ReconcileEventListener handler) {
		this.handler = handler;
	}

	public void unregisterEventListener() {
		handler = null;
	}

	public void clearCache() {
		LogUtils.log(Reconciler.class, Level.INFO, "Clearing Cache");
		// Both caches must be cleared together: a stored ETag without the list would let a 304
		// arrive in downloadList with no list to copy.
		etagsCache.clear();
		downloadListCache = null;
	}

	/**
	 * Registers the device and, when the server returns a push id, enables push for it. The
	 * ClientInfo that comes back is the server's reply, while clientInfo is the local
	 * ClientInformation whose values are sent.
	 */
	public ClientInfo register() throws ServerException {
		LogUtils.log(Reconciler.class, Level.INFO, "registering device");

		try {
			// Only logs the push channel id, but it does touch UAirship.shared() before any
			// request is made.
			LogUtils.log(Reconciler.class, Level.TRACE, "UA CHANNEL ID: " + UAirship.shared().getChannel().getId());
			ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
			// The same "5.16" string fills both the protocol path segment and the protocol form
			// field, and push support is always reported as "true".
			Call<ClientInfo> call = mServiceGenerator.createService(clientInfo).register(
					"5.16",
					clientInfo.getDeviceID(),
					"5.16",
					clientInfo.getOS(),
					clientInfo.getOSVersion(),
					clientInfo.getDeviceModel(),
					clientInfo.getDeviceModelNumber(),
					"NativeAndroid",
					clientInfo.getClientVersion(),
					Boolean.toString(true),
					clientInfo.getDeviceType(),
					"com.example.fieldforms");
			Response<ClientInfo> response = call.execute();
			validateResponse(response);

			ClientInfo clientsInfo = response.body();
			String devicePushId = null;
			// The push library is given the named user and push is switched on only when the
			// server sent a push id and the client has push enabled; otherwise push state is left
			// as it was.
			if ((devicePushId = clientsInfo.getDevicePushId()) != null) {
				if (clientInfo.isPushEnabled()) {
					UAirship.shared().getNamedUser().setId(devicePushId);
					UAirship.shared().getPushManager().setPushEnabled(true);
					LogUtils.log(Reconciler.class, Level.TRACE, "Push Enabled  " + devicePushId);
				}
			}
			// This is reached only after validateResponse passed, so a failed registration leaves
			// the flag unchanged.
			UserSettings.getInstance().setDeviceRegistered(true);

			return clientsInfo;
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed processing registration", ioex);
			throw new ServerException(ioex);
		}
	}

	/**
	 * Fetches the state and decides whether the device may be used. Never-used and not allowed: it
	 * throws unless doReactivate is set, and then it returns without reactivating. Past and not
	 * allowed: it throws unless both reactivation is allowed and doReactivate is set, and then it
	 * calls reactivateDeviceState. Every other state is returned unchanged.
	 */
	public DeviceState checkDeviceState(boolean doReactivate) throws ServerException, DeviceStateException {
		DeviceState state = getDeviceState();

		if (state.isNeverUsed()) {
			if (!state.isDeviceAllowed()) {
				if (!doReactivate)
					throw new DeviceStateException(state);
			}
		} else if (state.isPast()) {
			if (!state.isDeviceAllowed()) {
				if (!state.isDeviceAllowedReactivate() || !doReactivate)
					throw new DeviceStateException(state);
				// The state returned below was read before this call, so its isDeviceAllowed still
				// reports false.
				reactivateDeviceState();
			}
		}

		return state;
	}

	/**
	 * Fetches the list of items the device should have, turns each item reference into
	 * FormDefinitionMetadata, lets the listener filter it and returns it. On a 304 the list is a
	 * fresh copy of the last full reply.
	 */
	public List<FormDefinitionMetadata> downloadList() throws ServerException {
		try {
			ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
			Call<List<Item>> call = mServiceGenerator.createService(clientInfo).getItems(
					"5.16",
					clientInfo.getDeviceID(),
					getAuthorization(clientInfo));
			// Retrofit counts only 2xx replies as successful, so the 304 check below has to run
			// before validateResponse, which would throw on it.
			Response<List<Item>> response = call.execute();

			ArrayList<FormDefinitionMetadata> items = new ArrayList<>();

			// On 304 the list of the earlier 200 is reused; clearCache drops it together with the
			// ETag, so no 304 can follow.
			if (response.code() == 304) {
				items.addAll(downloadListCache);
			} else {
				validateResponse(response);
				populateItemsFromResponse(items, response.body());
				downloadListCache = new ArrayList<>(items);
			}

			// This runs after either branch, so a 304 that carries an ETag re-arms the conditional
			// request for the next call.
			storeEtag(call.request(), response);

			// The listener may change the returned list; the cached copy is a separate list, so
			// filtering does not shrink later 304 results, though the metadata objects in both
			// lists are shared.
			handler.filterDownloadList(items);

			return items;
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed processing downloadList", ioex);
			throw new ServerException(ioex);
		}
	}

	/**
	 * Results reach the caller through request.setItems rather than a return value; filter and
	 * pageNumber are sent as query parameters of a POST.
	 */
	public void searchDataRecords(String filter, String pageNumber, Request.Search request) throws ServerException {
		ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
		Call<List<SentItemResponse>> call = mServiceGenerator.createService(clientInfo).searchDataRecords(
				"5.16",
				clientInfo.getDeviceID(),
				getAuthorization(clientInfo),
				filter,
				pageNumber);

		try {
			Response<List<SentItemResponse>> response = call.execute();
			validateResponse(response);
			request.setItems(response.body());
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed to search data record", ioex);
			throw new ServerException(ioex);
		}
	}

	public void downloadSentList() throws ServerException {
		try {
			ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
			Call<ResponseBody> call = mServiceGenerator.createService(clientInfo).getSentItems("5.16", clientInfo.getDeviceID(),
					getAuthorization(clientInfo));
			Response<ResponseBody> response = call.execute();
			validateResponse(response);
			// The sent list is not parsed here: the listener reads the streamed body.
			handler.processSentList(response.body().byteStream());
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "problem processing the SentList", ioex);
			throw new ServerException(ioex);
		}
	}

	/**
	 * Downloads the items into the file cache on REQUEST_EXECUTOR and, as each download finishes,
	 * hands its item to ITEM_STORE_EXECUTOR to be processed and removed from the cache. The
	 * calling thread blocks until every item has been processed, then reports the three import
	 * counts to the listener. With an empty list nothing is downloaded and the listener is not
	 * called.
	 */
	void downloadFormDefinitions(final Context context, List<FormDefinitionMetadata> items) {
		long time = System.currentTimeMillis();

		final AtomicInteger totalDataRecordImported = new AtomicInteger();
		final AtomicInteger totalFormDefImported = new AtomicInteger();
		final AtomicInteger totalFormSourceImported = new AtomicInteger();

		// Besides skipping empty work, the guard keeps the queue below from capacity zero, which
		// the ArrayBlockingQueue constructor rejects with IllegalArgumentException.
		if (items.size() > 0) {
			// The queue is sized to the item count, and each task enqueues its item exactly once,
			// so put in a task never waits for room.
			final ArrayBlockingQueue<FormDefinitionMetadata> completed = new ArrayBlockingQueue<>(items.size());
			for (FormDefinitionMetadata item : items) {
				handler.addDownloadingItemId(item.getId());
				REQUEST_EXECUTOR.execute(new DownloadItemTask(context, completed, item));
			}

			// Counts stores, not downloads: each stored item counts down once in the finally
			// below, so await returns only when all processing has ended.
			final CountDownLatch latch = new CountDownLatch(items.size());
			int processedCount = 0;
			final AtomicInteger count = new AtomicInteger(processedCount);
			// Takes exactly one completed item per input item; an interrupted take goes round
			// again without being counted.
			while (count.get() < items.size()) {
				try {
					final FormDefinitionMetadata item = completed.take();
					ITEM_STORE_EXECUTOR.execute(() -> {
						// A download that failed is still enqueued by its task, so this block runs
						// for every item whatever the outcome of its download.
						try (InputStream input = FileUtils.getItemFromCache(context, item.getId())) {
							handler.processFormDefinition(item, input);

							// The counters are atomic because up to four store threads update them
							// at once. An item of none of the three kinds is still processed but
							// not counted.
							if (item.isDataRecord()) { totalDataRecordImported.getAndIncrement(); }
							else if (item.isFormDefinition()) { totalFormDefImported.getAndIncrement(); }
							else if (item.isSource()) { totalFormSourceImported.getAndIncrement(); }
						} catch (IOException ioex) {
							LogUtils.log(Reconciler.class, Level.WARN, "Error storing FormDefinitionMetadata", ioex);
						} finally {
							// Remove the cached download once it has been handled
							FileUtils.deleteItemFromCache(context, item.getId());
							latch.countDown();
						}
					});
					count.getAndIncrement();
				} catch (InterruptedException e) {
					continue;
				}
			}

			try {
				// If this wait is interrupted, the report below is sent with whatever counts have
				// been reached.
				latch.await();
			} catch (InterruptedException ignored) {}

			handler.onReconcileCompleted(totalDataRecordImported.get(), totalFormDefImported.get(), totalFormSourceImported.get());
		}

		time = System.currentTimeMillis() - time;

		LogUtils.log(Reconciler.class, Level.INFO, "Items downloaded and processed in: " + time + "ms");
	}

	/**
	 * Starts one UploadDataRecordTask per record on REQUEST_EXECUTOR. Then, on the calling thread,
	 * it takes one Result per record and reports it, so every outcome callback runs on the
	 * caller's thread. The list must not be empty, since an ArrayBlockingQueue of capacity zero
	 * throws IllegalArgumentException before any listener call.
	 */
	public void uploadDataRecords(List<DataRecordMetadata> items) {

		final ArrayBlockingQueue<UploadDataRecordTask.Result> results = new ArrayBlockingQueue<>(items.size());
		handler.onUploadStart();
		for (DataRecordMetadata item : items) {
			handler.onUploadStart(item);
			REQUEST_EXECUTOR.execute(new UploadDataRecordTask(results, item));
		}

		final int totalItemCount = items.size();
		int count = 0;
		// An interrupted take is not counted, so the loop ends only after every task has added its
		// Result.
		while (count < totalItemCount) {
			try {
				final UploadDataRecordTask.Result result = results.take();
				// On success the listener gets the data record id that the server assigned in
				// startUpload, not the record's dispatched id.
				if (result.exception == null) {
					// Success
					handler.onUploadComplete(result.mCloudStorageMetadata.getDataRecord().getId(), result.mDataRecordMetadata, "Sent");
				} else if (result.exception instanceof ServerException) {
					// Exceptions
					final ServerException ex = (ServerException) result.exception;
					// These three error types are reported as completed with status "Outbox" and
					// the record's dispatched id, not as failures.
					if ("DataRecordExists".equals(ex.getType()) || "DataRecordFormNotFound".equals(ex.getType())
							|| "DispatchAlreadySubmitted".equals(ex.getType())) {
						LogUtils.log(Reconciler.class, Level.WARN,
								"Server returned: " + ex.getType() + " for data record " + result.mDataRecordMetadata.getClientUniqueId()
										+ " (" + result.mDataRecordMetadata.getFormId() + ")");

						handler.onUploadComplete(result.mDataRecordMetadata.getDispatchedId(), result.mDataRecordMetadata, "Outbox");
					} else if ("NoDataRecordOwner".equals(ex.getType())) {
						LogUtils.log(Reconciler.class, Level.WARN,
								"Server returned: " + ex.getType() + " for data record " + result.mDataRecordMetadata.getClientUniqueId()
										+ " (" + result.mDataRecordMetadata.getFormId() + ")");

						handler.onUploadComplete(result.mDataRecordMetadata.getDispatchedId(), result.mDataRecordMetadata, "Sent");
					} else {
						handler.onUploadFailed(result.mDataRecordMetadata, ex);
						LogUtils.log(Reconciler.class, Level.ERROR, "Failed uploading data record", ex);
					}
				} else {
					// Any other type of failure
					handler.onUploadFailed(result.mDataRecordMetadata, result.exception);
					LogUtils.log(Reconciler.class, Level.ERROR, "Failed uploading data record", result.exception);
				}

				count++;
			} catch (InterruptedException ignored) {

			}
		}
	}

	/**
	 * Logs at INFO and reports the record as completed with status "Outbox" and its dispatched id,
	 * as the three-error branch of uploadDataRecords does.
	 */
	private void test(UploadDataRecordTask.Result result, ServerException ex) {
		LogUtils.log(Reconciler.class, Level.INFO,
				"Server returned: " + ex.getType() + " for data record " + result.mDataRecordMetadata.getClientUniqueId()
						+ " (" + result.mDataRecordMetadata.getFormId() + ")");

		handler.onUploadComplete(result.mDataRecordMetadata.getDispatchedId(), result.mDataRecordMetadata, "Outbox");
	}

	/**
	 * Stores the file under the "logs/" prefix; for example app.log becomes "logs/app.log",
	 * appended to the storage URL that is returned.
	 */
	public String uploadLogs(File file) throws ServerException, IOException {
		return uploadFile(file, FOLDER_LOGS);
	}

	public String uploadStuckDataRecord(File file) throws ServerException, IOException {
		return uploadFile(file, FOLDER_STUCK_DRS);
	}

	/**
	 * Asks the server for storage credentials on every call, uploads the file's bytes under the
	 * folder prefix plus the file's name, and returns that key appended to the upload folder URL
	 * of the storage.
	 */
	private String uploadFile(File file, String folder) throws ServerException, IOException {
		CloudStorageMetadata.DropBox dropbox = getCloudStorageDropBox();
		CloudStorage cloud = new S3CloudStorage(dropbox);

		String filename = folder + file.getName();
		try (FileInputStream fis = new FileInputStream(file)) {
			try {
				cloud.uploadFile(filename, fis, file.length());
			} catch (Exception ex) {
				LogUtils.log(Reconciler.class, Level.ERROR, "Failed to upload stuck data record", ex);
				// Rethrown unchanged; Java's precise rethrow lets the caught Exception leave under
				// the method's declared types.
				throw ex;
			}
		}

		return cloud.getUploadFolderUrl() + filename;
	}

	/**
	 * Unlike validateResponse, this turns every non-2xx reply, ObjectNotFound included, into a
	 * ServerException built from the parsed error body; IOExceptions are wrapped as well.
	 */
	public AuthToken changePassword(String currentPassword, String newPassword) throws ServerException {
		try {
			ClientInformation info = UserSettings.getInstance().getClientInfo();
			Response<AuthToken> response = mServiceGenerator.createService(info)
					.changePassword(
							"5.16",
							info.getDeviceID(),
							getAuthorization(info),
							currentPassword,
							newPassword)
					.execute();

			if (response.isSuccessful())
				return response.body();

			final ServerError serverError = parseServerError(response.code(), response.errorBody().string());

			LogUtils.log(Reconciler.class, Level.TRACE, "Invalid server response (" + response.code() + ")", response.errorBody().string());

			throw new ServerException(serverError);
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.TRACE, "Failed changing password", ioex);
			throw new ServerException(ioex);
		}
	}

	/**
	 * Maps the setting key to one form field and sends it to either the team endpoint or the user
	 * endpoint. An unknown key sends nothing and returns normally. Text values go through
	 * String.valueOf, so a null value is sent as the text "null".
	 */
	public void updateAccountInformation(UpdatedUserInfo info) throws ServerException {
		String key = info.getKey();
		ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
		try {
			Call<Void> call = null;
			if (key.equals("accountemail")) {
				call = mServiceGenerator.createService(clientInfo).updateAccountTeam(
						"5.16",
						clientInfo.getDeviceID(),
						getAuthorization(clientInfo),
						LangUtils.mapOf("problemContactEmail", String.valueOf(info.getUpdatedInfo())));
			} else if (key.equals("useremail")) {
				call = mServiceGenerator.createService(clientInfo).updateAccountUser(
						"5.16",
						clientInfo.getDeviceID(),
						getAuthorization(clientInfo),
						LangUtils.mapOf("email", String.valueOf(info.getUpdatedInfo())));
			} else if (key.equals("accountcontactemail")) {
				call = mServiceGenerator.createService(clientInfo).updateAccountTeam(
						"5.16",
						clientInfo.getDeviceID(),
						getAuthorization(clientInfo),
						LangUtils.mapOf("primaryContact.email", String.valueOf(info.getUpdatedInfo())));
			} else if (key.equals("accountcontactname")) {
				call = mServiceGenerator.createService(clientInfo).updateAccountTeam(
						"5.16",
						clientInfo.getDeviceID(),
						getAuthorization(clientInfo),
						LangUtils.mapOf("primaryContact.name", String.valueOf(info.getUpdatedInfo())));
			} else if (key.equals("accountcontactphone")) {
				call = mServiceGenerator.createService(clientInfo).updateAccountTeam(
						"5.16",
						clientInfo.getDeviceID(),
						getAuthorization(clientInfo),
						LangUtils.mapOf("primaryContact.phoneNumber", String.valueOf(info.getUpdatedInfo())));
			} else if (key.equals("accountteamlocale")) {
				// Locale keys need a Locale value, or the cast throws ClassCastException. The
				// value is sent as language_country: French in Canada becomes "fr_CA", and a
				// locale without a country gives "fr_".
				call = mServiceGenerator.createService(clientInfo).updateAccountTeam(
						"5.16",
						clientInfo.getDeviceID(),
						getAuthorization(clientInfo),
						LangUtils.mapOf("locale", ((Locale) info.getUpdatedInfo()).getLanguage() + "_" + ((Locale) info.getUpdatedInfo()).getCountry()));
			} else if (key.equals("accountuserlocale")) {
				call = mServiceGenerator.createService(clientInfo).updateAccountUser(
						"5.16",
						clientInfo.getDeviceID(),
						getAuthorization(clientInfo),
						LangUtils.mapOf("locale", ((Locale) info.getUpdatedInfo()).getLanguage() + "_" + ((Locale) info.getUpdatedInfo()).getCountry()));
			} else if (key.equals("accountteamtimezone")) {
				call = mServiceGenerator.createService(clientInfo).updateAccountTeam(
						"5.16",
						clientInfo.getDeviceID(),
						getAuthorization(clientInfo),
						LangUtils.mapOf("timeZone", String.valueOf(info.getUpdatedInfo())));
			} else if (key.equals("accountusertimezone")) {
				call = mServiceGenerator.createService(clientInfo).updateAccountUser(
						"5.16",
						clientInfo.getDeviceID(),
						getAuthorization(clientInfo),
						LangUtils.mapOf("timeZone", String.valueOf(info.getUpdatedInfo())));
			}

			// call stays null only when the key matched none of the branches above.
			if (call != null) {
				validateResponse(call.execute());
			}
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed updating account information", ioex);
			throw new ServerException(ioex);
		}
	}

	/**
	 * Sends the username as the "email" field and no Authorization header. The reply must be JSON
	 * with a "message" string, which is returned; a missing field raises JSONException, which is
	 * wrapped like an I/O failure.
	 */
	public String forgotPassword(String username) throws ServerException {
		ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
		try {
			Call<ResponseBody> call = mServiceGenerator.createService(clientInfo).recoverAccount(
					"5.16",
					clientInfo.getDeviceID(),
					username);

			Response<ResponseBody> response = call.execute();
			validateResponse(response);

			JSONObject json = new JSONObject(response.body().string());
			return json.getString("message");
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed recovering account", ioex);
			throw new ServerException(ioex);
		} catch (JSONException jsex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed to parse response body", jsex);
			throw new ServerException(jsex);
		}
	}

	/**
	 * redirectURL goes out as the "target" form field, and the login URL from the returned
	 * AccessToken is handed back.
	 */
	public String getAuthPortalURL(String redirectURL) throws ServerException {
		ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
		try {
			Call<AccessToken> call = mServiceGenerator.createService(clientInfo).generateToken(
					"5.16",
					clientInfo.getDeviceID(),
					getAuthorization(clientInfo),
					redirectURL);
			Response<AccessToken> response = call.execute();
			validateResponse(response);

			AccessToken accessToken = response.body();
			return accessToken.getLoginUrl();
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed getting portal login URL", ioex);
			throw new ServerException(ioex);
		}
	}

	public DeviceState getDeviceState() throws ServerException {
		try {
			ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
			Call<DeviceState> call = mServiceGenerator.createService(clientInfo).getDeviceState(
					"5.16",
					clientInfo.getDeviceID(),
					getAuthorization(clientInfo));
			Response<DeviceState> response = call.execute();
			validateResponse(response);

			return response.body();
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed getting device state", ioex);
			throw new ServerException(ioex);
		}
	}

	/**
	 * The actions go through StringUtil.join with a comma separator; the AuthToken in the reply is
	 * checked for success but not used.
	 */
	public void clearForcedActions(Boolean sendFormDefLogLevel, String... actions) throws ServerException {
		ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
		try {
			Call<AuthToken> call = mServiceGenerator.createService(clientInfo).clearActions(
					"5.16",
					clientInfo.getDeviceID(),
					getAuthorization(clientInfo),
					StringUtil.join(actions, ","),
					sendFormDefLogLevel);
			validateResponse(call.execute());
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed clearing forced actions", ioex);
			throw new ServerException(ioex);
		}
	}

	public void reactivateDeviceState() throws ServerException {
		ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
		try {
			Call<Void> call = mServiceGenerator.createService(clientInfo).reactivate(
					"5.16",
					clientInfo.getDeviceID(),
					getAuthorization(clientInfo));
			validateResponse(call.execute());
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed reactivating", ioex);
			throw new ServerException(ioex);
		}
	}

	/**
	 * Follows the conditional pattern of downloadList: a 304 calls the no-argument update instead
	 * of passing a body, and the ETag is stored after either branch.
	 */
	public void updateAccountDetails() throws ServerException {
		LogUtils.log(Reconciler.class, Level.INFO, "Updating Account Details");
		try {
			ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
			Call<AccountDetailsModel> call = mServiceGenerator.createService(clientInfo).getAccountDetails(
					"5.16",
					clientInfo.getDeviceID(),
					getAuthorization(clientInfo));
			Response<AccountDetailsModel> response = call.execute();

			AccountDetailsDAO accountDetailsDAO = new AccountDetailsDAO();
			if (response.code() == 304) {
				accountDetailsDAO.update();
			} else {
				validateResponse(response);
				accountDetailsDAO.update(response.body());
			}

			storeEtag(call.request(), response);
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed updating account details", ioex);
			throw new ServerException(ioex);
		}
	}

	/**
	 * Returns null when the reply lacks a usable MIME type or file name, or when the file name
	 * would resolve outside destinationFolder. Otherwise it streams the body into an encrypted
	 * file there and returns it with its MIME type.
	 */
	public DownloadResponse downloadDataRecord(File destinationFolder, String iterationId, String attachmentId) throws ServerException {
		try {
			ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
			Call<ResponseBody> call = mServiceGenerator.createService(clientInfo).getDocument(
					"5.16",
					clientInfo.getDeviceID(),
					getAuthorization(clientInfo),
					iterationId,
					attachmentId);
			Response<ResponseBody> response = call.execute();

			// validateResponse throws on every non-2xx reply, so past this point the reply was
			// successful.
			if (!validateResponse(response)) {
				return null;
			}

			String mime = HttpUtils.extractMimeType(response.headers().get("Content-Type"));
			String filename = HttpUtils.extractFilename(response.headers().get("Content-Disposition"));

			if (TextUtils.isEmpty(mime) || TextUtils.isEmpty(filename)) {
				LogUtils.log(Reconciler.class, Level.TRACE, String.format("Failed to parse Content-Type (%s) and Content-Disposition (%s)!",
						response.headers().get("Content-Type"), response.headers().get("Content-Disposition")));
				return null;
			}

			// The file name comes from the server's Content-Disposition header, so it is checked
			// against the folder before any file is created.
			File destinationFile = new File(destinationFolder, filename);
			if (!isInsideFolder(destinationFolder, destinationFile)) {
				LogUtils.log(Reconciler.class, Level.TRACE, String.format("Content-Disposition filename (%s) resolves outside the destination folder!",
						filename));
				return null;
			}
			destinationFile.createNewFile();

			EncryptionManager encryption = EncryptionManager.getInstance();

			try (InputStream input = response.body().byteStream();
			     OutputStream output = encryption.createOutputStream(destinationFile)) {
				// Both streams are closed by try-with-resources whether the copy ends normally or
				// throws.
				IOUtils.copy(input, output);
			}

			return new DownloadResponse(destinationFile, mime);
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed downloading data record document", ioex);
			throw new ServerException(ioex);
		}
	}

	/**
	 * Compares canonical paths, which resolves ".." and symbolic links. With folder /data/docs,
	 * the name "../x.pdf" becomes /data/x.pdf and fails, while "a.pdf" becomes /data/docs/a.pdf
	 * and passes. The trailing separator stops /data/docs2/a.pdf from matching the prefix
	 * /data/docs. A null folder is checked against the working directory.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = (folder == null ? new File("") : folder).getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Only uploadFile uses this, and it asks for a new drop box each time.
	 */
	private CloudStorageMetadata.DropBox getCloudStorageDropBox() throws ServerException {
		try {
			ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
			Call<CloudStorageMetadata.DropBox> call = mServiceGenerator.createService(clientInfo).getCloudStorageDropBox(
					"5.16",
					clientInfo.getDeviceID(),
					getAuthorization(clientInfo));
			Response<CloudStorageMetadata.DropBox> response = call.execute();
			validateResponse(response);

			return response.body();
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed getting cloud storage dropbox", ioex);
			throw new ServerException(ioex);
		}
	}

	/**
	 * Opens a server upload for one record using the record's own protocol version rather than
	 * "5.16". The client unique id is sent both as a header and as a form field, the form id as
	 * "iterationId" and the dispatched id as "dataRecordId".
	 */
	private CloudStorageMetadata startUpload(DataRecordMetadata drMetadata) throws IOException, ServerException {
		ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
		Call<CloudStorageMetadata> call = mServiceGenerator.createService(clientInfo).startDataRecordUpload(
				drMetadata.getProtocolVersion(),
				clientInfo.getDeviceID(),
				getAuthorization(clientInfo),
				drMetadata.getClientUniqueId(),
				drMetadata.getClientUniqueId(),
				drMetadata.getFormId(),
				drMetadata.getName(),
				drMetadata.getDispatchedId());
		Response<CloudStorageMetadata> response = call.execute();
		validateResponse(response);

		LogUtils.log(Reconciler.class, Level.INFO, "Upload started");

		return response.body();
	}

	/**
	 * Closes the upload opened by startUpload, addressed by the data record id that the server
	 * returned there.
	 */
	private void finishUpload(DataRecordMetadata drMetadata, CloudStorageMetadata cloudStorageMetadata) throws IOException, ServerException {
		ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
		Call<Void> call = mServiceGenerator.createService(clientInfo).completeDataRecordUpload(
				drMetadata.getProtocolVersion(),
				clientInfo.getDeviceID(),
				getAuthorization(clientInfo),
				cloudStorageMetadata.getDataRecord().getId());
		Response<Void> response = call.execute();
		validateResponse(response);

		LogUtils.log(Reconciler.class, Level.INFO, "Upload finished.");
	}

	/**
	 * Uses HTTP Basic credentials in place of the client Authorization scheme, since no token
	 * exists yet. A non-2xx reply becomes a ServerException from the parsed error body, without
	 * the ObjectNotFound special case.
	 */
	public AuthToken getLoginToken(String username, String password) throws ServerException {
		try {
			LogUtils.log(Reconciler.class, Level.TRACE, "Logging in with " + username);
			ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
			Call<AuthToken> call = mServiceGenerator.createService(clientInfo).getAuthToken(
					"5.16",
					clientInfo.getDeviceID(),
					Credentials.basic(username, password));
			Response<AuthToken> response = call.execute();

			if (!response.isSuccessful()) {
				final ServerError serverError = parseServerError(response.code(), response.errorBody().string());
				throw new ServerException(serverError);
			}

			return response.body();
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed getting auth token", ioex);
			throw new ServerException(ioex);
		}
	}

	/**
	 * Exchanges the access token for an AuthToken through the "google" provider. The Basic header
	 * is added only when both username and password are non-empty; otherwise it is null, and
	 * Retrofit leaves a null header out of the request.
	 */
	public AuthToken getGoogleLoginToken(String accessToken, String username, String password) throws ServerException {
		try {
			ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
			String authorization = null;
			if (!LangUtils.isEmpty(username) && !LangUtils.isEmpty(password)) {
				authorization = Credentials.basic(username, password);
			}
			Call<AuthToken> call = mServiceGenerator.createService(clientInfo).getSocialAuthToken(
					"5.16",
					clientInfo.getDeviceID(),
					authorization,
					AUTH_PROVIDER_GOOGLE,
					accessToken);
			Response<AuthToken> response = call.execute();

			if (response.isSuccessful())
				return response.body();

			final ServerError serverError = parseServerError(response.code(), response.errorBody().string());

			LogUtils.log(Reconciler.class, Level.ERROR, "Invalid server response (" + response.code() + ")");
			LogUtils.log(Reconciler.class, Level.TRACE, "Invalid server response (" + response.code() + ")", response.errorBody().string());

			throw new ServerException(serverError);
		} catch (IOException ex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed getting social auth token");
			LogUtils.log(Reconciler.class, Level.TRACE, "Failed getting social auth token", ex);
			throw new ServerException(ex);
		}
	}

	/**
	 * Prefixes the client's encoded credentials with a fixed scheme name; every authenticated
	 * endpoint except the two login calls uses it.
	 */
	private String getAuthorization(ClientInformation clientInfo) {
		return "ProntoFormsClient " + clientInfo.getEncodedCredentials();
	}

	/**
	 * The one-element array lets the lambda hand its result out. The callback runs synchronously
	 * inside downloadItem, so contents[0] is set before the return. Because downloadItem swallows
	 * failures, a failed download yields null.
	 */
	public String downloadItemContents(final Context context, FormDefinitionMetadata item) {
		final String[] contents = new String[1];
		downloadItem(context, item, (unusedContext, id, input) -> contents[0] = FileUtils.convertStreamToString(input));
		return contents[0];
	}

	/**
	 * Fetches one item as a streamed body and passes it to the callback, then records the cached
	 * size on the item and logs the timing. Errors are logged and swallowed, never thrown, so
	 * callers cannot tell whether it succeeded.
	 */
	private void downloadItem(Context context, FormDefinitionMetadata item, DownloadItemCallback callback) {
		try {
			long time = System.currentTimeMillis();
			ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
			Call<ResponseBody> call = mServiceGenerator.createService(clientInfo).getItem(
					"5.16",
					clientInfo.getDeviceID(),
					getAuthorization(clientInfo),
					item.getType(),
					item.getId());
			Response<ResponseBody> response = call.execute();
			validateResponse(response);

			try (InputStream input = response.body().byteStream()) {
				// The content type is set before the callback runs, so the callback already sees
				// it on the item.
				item.setContentType(getContentType(response));
				callback.onDownload(context, item.getId(), input);
			}

			time = System.currentTimeMillis() - time;

			// The size is read from the file cache, so a callback that does not write the cache
			// leaves it with whatever getItemFromCacheSize reports.
			long size = FileUtils.getItemFromCacheSize(context, item.getId());
			item.setSize(size);

			LogUtils.log(Reconciler.class, Level.INFO, "Downloaded " + item.getType() + " " + item.getId() + " in " + time
					+ "ms (" + (size / 1000.0) + "kb)");
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed to download item with identifier: " + item.getId(), ioex);
		} catch (ServerException sex) {
			// These two server error types are expected for items that cannot be deployed, so they
			// are not logged.
			if (!"FormDefinitionNotDeployable".equals(sex.getType()) && !"InvalidFormDeployState".equals(sex.getType())) {
				LogUtils.log(Reconciler.class, Level.ERROR, "Failed to download item with identifier: " + item.getId(), sex);
			}
		}
	}

	/**
	 * Any non-2xx reply ends as an exception: ServerException from validateResponse, or one
	 * wrapping the IOException raised for ObjectNotFound.
	 */
	public void editSentDataRecord(String id) throws ServerException {
		ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
		try {
			Call<Void> call = mServiceGenerator.createService(clientInfo).editDataRecord(
					"5.16",
					clientInfo.getDeviceID(),
					getAuthorization(clientInfo),
					id);
			validateResponse(call.execute());
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed editing data record", ioex);
			throw new ServerException(ioex);
		}
	}

	/**
	 * Fails the same way as editSentDataRecord: every error reaches the caller as a
	 * ServerException.
	 */
	public void claimDataRecord(String id) throws ServerException {
		ClientInformation clientInfo = UserSettings.getInstance().getClientInfo();
		try {
			Call<Void> call = mServiceGenerator.createService(clientInfo).claimDataRecord(
					"5.16",
					clientInfo.getDeviceID(),
					getAuthorization(clientInfo),
					id);
			validateResponse(call.execute());
		} catch (IOException ioex) {
			LogUtils.log(Reconciler.class, Level.ERROR, "Failed to claim data record", ioex);
			throw new ServerException(ioex);
		}
	}

	/**
	 * Only entries of type "ItemReference" become FormDefinitionMetadata; any other type is
	 * skipped. Null edit and disableDataRecordStorage flags default to false, and the other fields
	 * are copied as they are.
	 */
	private void populateItemsFromResponse(ArrayList<FormDefinitionMetadata> formDefs, List<Item> items)
			throws ServerException {

		for (int i = 0; i < items.size(); i++) {

			// If the item is a reference we'll just add the id so we can
			// make the request to get the item later when its turn is up
			if (items.get(i).getType().equals("ItemReference")) {
				final ItemRef itemRef = items.get(i).getItemRef();
				FormDefinitionMetadata item = new FormDefinitionMetadata(itemRef.getIdentifier());
				item.setType(itemRef.getType());
				item.setTimestamp(itemRef.getLastUpdated());
				item.setTopLevel(itemRef.getTopLevel());
				item.setDependencies(itemRef.getDependencies());
				item.setDispatchMetadata(itemRef.getDispatchMetadata());
				item.setEditRequested(itemRef.getEdit() == null ? false
						: itemRef.getEdit());
				item.setDataRecordStatus(itemRef.getDataRecordStatus());
				item.setTags(itemRef.getTags());
				item.setName(itemRef.getName());
				item.setDisableDataRecordStorage(
						itemRef.getDisableDataRecordStorage() == null ? false : itemRef.getDisableDataRecordStorage());
				item.setSubmittedProtocolVersion(itemRef.getSubmittedProtocolVersion());
				formDefs.add(item);
			}
		}
	}

	/**
	 * Runs inside the request interceptor for every request. remove both reads the ETag and drops
	 * it, so each ETag is sent at most once unless storeEtag stores it again.
	 */
	private static void addEtag(okhttp3.Request request, okhttp3.Request.Builder builder) {
		if (etagsCache.containsKey(request.url().toString())) {
			builder.header("If-None-Match", etagsCache.remove(request.url().toString()));
		}
	}

	/**
	 * Only downloadList and updateAccountDetails call this, so only their URLs ever get
	 * If-None-Match headers. OkHttp header lookup ignores case, so "Etag" also matches "ETag".
	 */
	private static <T> void storeEtag(okhttp3.Request request, Response<T> response) {
		String etag = response.headers().get("Etag");
		if (etag != null) {
			etagsCache.put(request.url().toString(), etag);
		}
	}

	/**
	 * Strips parameters after the first semicolon: "application/json; charset=utf-8" becomes
	 * "application/json". A missing header returns null.
	 */
	private String getContentType(Response<ResponseBody> response) {
		String type = response.headers().get("Content-Type");
		if (!TextUtils.isEmpty(type) && type.indexOf(';') != -1) {
			type = type.substring(0, type.indexOf(';'));
		}
		return type;
	}

	/**
	 * On success it returns true; every non-2xx reply throws instead. ObjectNotFound becomes an
	 * IOException carrying the raw body, and every other error type becomes a ServerException. The
	 * error body is read once here.
	 */
	private <T> boolean validateResponse(Response<T> response) throws ServerException, IOException {
		final int statusCode = response.code();
		if (!response.isSuccessful()) {

			final String errorBody = response.errorBody().string();
			final ServerError error = parseServerError(statusCode, errorBody);
			LogUtils.log(Reconciler.class, Level.ERROR, "Invalid server response (" + statusCode + ")");
			LogUtils.log(Reconciler.class, Level.TRACE, "Invalid server response (" + statusCode + ")", error.getMessage());
			// This error type is rethrown as IOException carrying the raw body, so callers'
			// IOException handlers log it and wrap it in a new ServerException.
			if ("ObjectNotFound".equals(error.getType())) {
				throw new IOException(errorBody);
			} else {
				throw new ServerException(error);
			}
		}
		return response.isSuccessful();
	}

	/**
	 * Starts from type "UnknownError" with no message, replaced by the parsed body when it is
	 * non-empty JSON; unparseable JSON keeps the default. Four status codes then override the type
	 * whatever the body said; for example a 401 whose body says "ObjectNotFound" ends as
	 * "UnauthorizedAccess".
	 */
	private ServerError parseServerError(int statusCode, String errorBody) {
		ServerError error = new ServerError("UnknownError", null);
		try {
			if (!TextUtils.isEmpty(errorBody)) {
				error = JsonUtils.fromJson(errorBody, ServerError.class);
			}
		} catch (JsonParseException ignored) {}

		if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			error.setType("UnauthorizedAccess");
		} else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
			error.setType("ForbiddenAccess");
		} else if (statusCode == 405) {
			error.setType("ProntoTeamRequiresConfiguration");
		} else if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
			error.setType("ServerUnavailable");
		}

		return error;
	}

	interface ProntoFormsService {

		@FormUrlEncoded
		@POST("/device/{protocol}/register")
		Call<ClientInfo> register(@Path("protocol") String protocol,
				  @Field("deviceKey") String deviceKey,
				  @Field("protocol") String protocolVersion,
				  @Field("os") String os,
				  @Field("osVersion") String osVersion,
				  @Field("model") String model,
				  @Field("modelNumber") String modelNumber,
				  @Field("prontoFormsClient") String client,
				  @Field("prontoFormsClientVersion") String clientVersion,
				  @Field("features.supportsPush") String supportsAirship,
				  @Field("deviceType") String deviceType,
				  @Field("bundleId") String bundleId);

		@GET("/device/{protocol}/{device_id}/items")
		Call<List<Item>> getItems(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth);

		@GET("/device/{protocol}/{device_id}/items/{type}/{item_id}")
		@Streaming
		Call<ResponseBody> getItem(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth,
				@Path("type") String formDefinition,
				@Path("item_id") String identifier);

		/**
		 * clientUniqueId appears twice on purpose of the caller's mapping: once as a header and
		 * once as a form field, both filled with the same value by startUpload.
		 */
		@POST("/device/{protocol}/{device_id}/upload_start/DataRecord")
		@FormUrlEncoded
		Call<CloudStorageMetadata> startDataRecordUpload(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth,
				@Header("X-ProntoForms-ClientUniqueId") String clientUniqueId,
				@Field("clientUniqueId") String clientUniqueIdField,
				@Field("iterationId") String iterationId,
				@Field("name") String name,
				@Field("dataRecordId") String dataRecordId);

		@POST("/device/{protocol}/{device_id}/upload_complete/DataRecord/{item_id}")
		Call<Void> completeDataRecordUpload(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth,
				@Path("item_id") String iterationId);

		@FormUrlEncoded
		@POST("/device/{protocol}/{device_id}/account/team")
		Call<Void> updateAccountTeam(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth,
				@FieldMap Map<String, String> info);

		@FormUrlEncoded
		@POST("/device/{protocol}/{device_id}/account/user")
		Call<Void> updateAccountUser(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth,
				@FieldMap Map<String, String> info);

		@FormUrlEncoded
		@POST("/device/{protocol}/{device_id}/password")
		Call<AuthToken> changePassword(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth,
				@Field("oldPassword") String oldPassword,
				@Field("password") String newPassword);

		@FormUrlEncoded
		@POST("/device/{protocol}/{device_id}/recover_account")
		Call<ResponseBody> recoverAccount(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Field("email") String email);

		@GET("/device/{protocol}/{device_id}/cloud_storage")
		Call<CloudStorageMetadata.DropBox> getCloudStorageDropBox(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth);

		@GET("/device/{protocol}/{device_id}/auth/token")
		Call<AuthToken> getAuthToken(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth);

		@GET("/device/{protocol}/{device_id}/account")
		Call<AccountDetailsModel> getAccountDetails(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth);

		@GET("/device/{protocol}/{device_id}/state")
		Call<DeviceState> getDeviceState(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth);

		@FormUrlEncoded
		@POST("/device/{protocol}/{device_id}/clear_actions")
		Call<AuthToken> clearActions(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth,
				@Field("actions") String actions,
				@Field("logLevel") Boolean sendLevel);

		@POST("/device/{protocol}/{device_id}/reactivate")
		Call<Void> reactivate(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth);

		/**
		 * Also streamed, so downloadDataRecord copies the document to disk without holding it all
		 * in memory.
		 */
		@GET("/device/{protocol}/{device_id}/document/{item_id}/{doc_id}")
		@Streaming
		Call<ResponseBody> getDocument(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth,
				@Path("item_id") String iterationId,
				@Path("doc_id") String docId);

		@POST("/device/{protocol}/{device_id}/edit/DataRecord/{item_id}")
		Call<Void> editDataRecord(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth,
				@Path("item_id") String iterationId);

		@POST("/device/{protocol}/{device_id}/claim/DataRecord/{item_id}")
		Call<Void> claimDataRecord(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth,
				@Path("item_id") String iterationId);

		/**
		 * The query parameters are added to the URL even though this is a POST without a body.
		 */
		@POST("/device/{protocol}/{device_id}/search")
		Call<List<SentItemResponse>> searchDataRecords(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth,
				@Query("dataRecordNameFilter") String filter,
				@Query("pageNumber") String pageNumber);

		/**
		 * Streamed, and the open stream is handed to the listener by downloadSentList.
		 */
		@GET("/device/{protocol}/{device_id}/sent")
		@Streaming
		Call<ResponseBody> getSentItems(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth);

		@FormUrlEncoded
		@POST("/device/{protocol}/{device_id}/auth/social")
		Call<AuthToken> getSocialAuthToken(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth,
				@Field("providerId") String providerId,
				@Field("code") String code);

		@FormUrlEncoded
		@POST("/device/{protocol}/{device_id}/generate_token")
		Call<AccessToken> generateToken(
				@Path("protocol") String protocol,
				@Path("device_id") String deviceId,
				@Header("Authorization") String auth,
				@Field("target") String target);
	}

	/**
	 * Receives the item's body stream while downloadItem still holds it open, so an implementation
	 * must finish reading before it returns.
	 */
	private interface DownloadItemCallback {

		void onDownload(Context context, String id, InputStream content);
	}

	/**
	 * Downloads one item into the file cache, then always puts the item on the completion queue,
	 * so the consumer in downloadFormDefinitions gets exactly one entry per item, success or not.
	 */
	private class DownloadItemTask implements Runnable {

		private final Context mContext;
		private final ArrayBlockingQueue<FormDefinitionMetadata> mQueue;
		private final FormDefinitionMetadata mItem;

		private DownloadItemTask(Context context, ArrayBlockingQueue<FormDefinitionMetadata> queue, FormDefinitionMetadata item) {
			// Holds the application context, which outlives the caller's context, because the task
			// runs later on a pool thread.
			mContext = context.getApplicationContext();
			mQueue = queue;
			mItem = item;
		}

		@Override
		public void run() {
			boolean success = false;
			try {
				downloadItem(mContext, mItem, FileUtils::saveItemToCache);
			} finally {
				// Retries the put after an interrupt, because a missing entry would leave the
				// consumer loop waiting forever.
				while (!success) {
					try {
						mQueue.put(mItem);
						success = true;
					} catch (InterruptedException ignored) {}
				}
			}
		}
	}

	/**
	 * Uploads one record in order: open the upload, send the manifest, the record content and each
	 * attachment, then complete the upload. Every exception is caught into the Result, and a
	 * Result is always queued, so uploadDataRecords receives one per record.
	 */
	private class UploadDataRecordTask implements Runnable {

		private ArrayBlockingQueue<Result> mQueue;
		private DataRecordMetadata mDataRecordMetadata;

		UploadDataRecordTask(ArrayBlockingQueue<Result> queue, DataRecordMetadata item) {
			mQueue = queue;
			mDataRecordMetadata = item;
		}

		@Override
		public void run() {
			final Result result = new Result();
			result.mDataRecordMetadata = mDataRecordMetadata;
			try {
				final CloudStorageMetadata cloudStorageMetadata = startUpload(result.mDataRecordMetadata);
				result.mCloudStorageMetadata = cloudStorageMetadata;
				final CloudStorage cloudStorage = new S3CloudStorage(cloudStorageMetadata.getDropbox(), cloudStorageMetadata.getDataRecord());

				final String drContent, drManifest;
				final List<UploadAttachmentsFactory.UploadAttachment> attachments;

				// In-memory or incomplete records are read from the store's temporary record and
				// manifest; the others come from the upload tables in the database.
				if (mDataRecordMetadata.isInMemory() || mDataRecordMetadata.isIncomplete()) {
					ApplicationStore store = ApplicationStore.getInstance();
					DataRecord record = store.getTempDataRecord();
					drContent = record.toUploadString();
					attachments = UploadAttachmentsFactory.makeUploadAttachments(record);
					drManifest = ApplicationStore.getInstance().getTempUploadManifest(mDataRecordMetadata.getSnapshotVersion());
				} else {
					drContent = ApplicationStore.getInstance().getItemDatabaseHelper().getUploadDRsTable()
							.getDataRecordContent(mDataRecordMetadata.getId());

					final Cursor attachmentsCursor = ApplicationStore.getInstance().getItemDatabaseHelper()
							.getUploadDRAttachmentsTable().query(mDataRecordMetadata.getId());
					try {
						attachments = UploadAttachmentsFactory.makeUploadAttachments(attachmentsCursor);
					} finally {
						IOUtils.closeQuietly(attachmentsCursor);
					}
					
					final Cursor cursor = ApplicationStore.getInstance().getItemDatabaseHelper().getUploadDRsTable()
							.query(mDataRecordMetadata.getId());
					String uploadManifest = null;
					try {
						// If several rows match, the manifest of the last one wins; with no rows
						// it stays null and the check below fails.
						while (cursor.moveToNext()) {
							uploadManifest = CursorUtils.getString(cursor, "_upload_manifest");
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
					drManifest = uploadManifest;
				}

				// Caught by the catch below and reported as a failure through the Result.
				if (drManifest == null) {
					throw new IllegalStateException("Upload manifest is null");
				}

				// Manifest
				byte[] manifest = drManifest.getBytes();
				InputStream input = new ByteArrayInputStream(manifest);

				// The manifest goes first, then the record, then the attachments, and finishUpload
				// runs only after all of them have succeeded.
				cloudStorage.uploadFile(UPLOAD_MANIFEST_FILENAME, input, manifest.length);

				// Data record
				cloudStorage.uploadDataRecord(DATA_RECORD_FILENAME, drContent.getBytes(CHARSET));

				// Attachments
				for (final UploadAttachmentsFactory.UploadAttachment attachment : attachments) {
					input = null;

					try {
						// Attachments come from memory, from a decrypting stream over an encrypted
						// file, or from a plain file, and each stream is closed after its upload.
						if (attachment.isInMemory()) {
							input = new ByteArrayInputStream(attachment.getData());
						} else if (attachment.isEncrypted()) {
							input = EncryptionManager.getInstance().createInputStream(attachment.getFile());
						} else {
							input = new FileInputStream(attachment.getFile());
						}
						cloudStorage.uploadFile(attachment.getFilename(), input, attachment.getSize());
					} finally {
						IOUtils.closeQuietly(input);
					}
				}

				finishUpload(mDataRecordMetadata, cloudStorageMetadata);
			} catch (Exception e) {
				result.exception = e;
			}
			// add cannot fail for lack of room, since the queue holds one slot per record and each
			// task adds one Result.
			mQueue.add(result);
		}

		/**
		 * mCloudStorageMetadata stays null when startUpload failed; exception is null only on
		 * success.
		 */
		class Result {

			CloudStorageMetadata mCloudStorageMetadata;
			DataRecordMetadata mDataRecordMetadata;
			Exception exception;
		}
	}

	/**
	 * Holds one OkHttp client for the process and a Retrofit service built for the current base
	 * URL. The interceptor reads mUserAgentValue and mRestrictionSettings at request time, so
	 * changes apply to later requests.
	 */
	private static class ServiceGenerator {

		private static ServiceGenerator instance = new ServiceGenerator();

		private String mUserAgentValue;
		private String mBaseUrl;
		private OkHttpClient mOkHttpClient;
		private RestrictionSettings mRestrictionSettings;

		private ProntoFormsService mService;

		public static ServiceGenerator getInstance() {
			return instance;
		}

		private ServiceGenerator() {
			// Redirects are off, and every request passes through the header interceptor before
			// the logging interceptor.
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
							.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
							.readTimeout(CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS)
							.followRedirects(false)
							.addInterceptor(chain -> {
								final okhttp3.Request request = chain.request();
								// Sets the User-Agent from the most recent createService call and
								// always asks for UTF-8.
								final okhttp3.Request.Builder requestBuilder = request.newBuilder()
													.header("User-Agent", mUserAgentValue)
													.header("Accept-Charset", "UTF-8");
								// The two device-management headers are added only when
								// restriction settings exist and the value is non-empty.
								if (mRestrictionSettings != null) {
									if (!LangUtils.isEmpty(mRestrictionSettings.getMDMName())) {
										requestBuilder.header("X-ProntoForms-MDMName", mRestrictionSettings.getMDMName());
									}

									if (!LangUtils.isEmpty(mRestrictionSettings.getMDMTeamKey())) {
										requestBuilder.header("X-ProntoForms-DeviceHash", mRestrictionSettings.getMDMTeamKey());
									}
								}
								// Send the cached ETag for this URL, if any
								addEtag(request, requestBuilder);
								return chain.proceed(requestBuilder.build());
							})
							.addInterceptor(new ReconcilerLoggingInterceptor());

			mOkHttpClient = builder.build();
		}


		/**
		 * Updates the shared User-Agent before returning the service, so the request made next
		 * carries this client's agent.
		 */
		private ProntoFormsService createService(ClientInformation clientInfo) {
			mUserAgentValue = clientInfo.getUserAgent();
			return createService(clientInfo.getBaseURL());
		}

		/**
		 * Rebuilds the Retrofit service only when the base URL changes, so repeated calls reuse
		 * one service instance; synchronized keeps two threads from rebuilding it at once.
		 */
		private synchronized ProntoFormsService createService(String baseUrl) {
			if (!Objects.equals(mBaseUrl, baseUrl)) {
				mBaseUrl = baseUrl;
				mService = new Retrofit.Builder()
						           .baseUrl(mBaseUrl)
						           .client(mOkHttpClient)
						           .addConverterFactory(GsonConverterFactory.create())
						           .build()
						           .create(ProntoFormsService.class);
			}
			return mService;
		}

		/**
		 * Applies to all later requests of every Reconciler, since the generator is a singleton;
		 * null removes the extra headers.
		 */
		public void setRestrictionSettings(RestrictionSettings restrictionSettings) {
			this.mRestrictionSettings = restrictionSettings;
		}
	}
}
