package com.cytario.prontoforms.ui.form;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.microsoft.appcenter.crashes.Crashes;
import com.cytario.forms.DataRecord;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormDefinitionMetadata;
import com.cytario.forms.QuestionType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.forms.manage.ReconcileService;
import com.cytario.prontoforms.FormAutoSaveManager;
import com.cytario.prontoforms.NonFatalException;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.UserSettings;
import com.cytario.prontoforms.camera.CaptureConfigs;
import com.cytario.prontoforms.common.extensions.ActivityExtensionsKt;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.requests.AbstractRequest;
import com.cytario.prontoforms.requests.GeoUpdateRequest;
import com.cytario.prontoforms.ui.ActivityResult;
import com.cytario.prontoforms.ui.BaseActivity;
import com.cytario.prontoforms.ui.BasicDialog;
import com.cytario.prontoforms.ui.CameraActivity;
import com.cytario.prontoforms.ui.ConfirmationDialog;
import com.cytario.prontoforms.ui.DialogUtils;
import com.cytario.prontoforms.ui.FormTimeoutHelper;
import com.cytario.prontoforms.ui.LaunchRequest;
import com.cytario.prontoforms.ui.PasscodeProtectedLifecycleObserver;
import com.cytario.prontoforms.ui.ProntoKeyboardHandler;
import com.cytario.prontoforms.ui.ProntoKeyboardHandlerProvider;
import com.cytario.prontoforms.ui.form.views.BaseTextBox;
import com.cytario.prontoforms.utils.PermissionUtils;
import com.cytario.prontoforms.viewmodels.ProntoKeyboardViewModel;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.slf4j.event.Level;

/**
 * A common functionality for the FormActivities - main form, repeat section and template section.
 */
public abstract class AbstractFormActivity
		extends BaseActivity
		implements LoaderManager.LoaderCallbacks<DataRecordWrapper>,
					QuestionRequestDialog.DialogResultListener,
					ConfirmationDialog.OnConfirmListener,
					ProntoKeyboardHandlerProvider,
					PageEventListener {

	/**
	 * Result code a child activity sets through onConfirm; when it comes back on request
	 * REQUEST_ACTIVITY_REPEAT_SECTION or REQUEST_ACTIVITY_REPEAT_SUMMARY this activity finishes as
	 * well, so a whole chain of form activities closes together.
	 */
	static final int RESULT_FINISH = RESULT_FIRST_USER;

	private static final String STATE_PENDING_RESULT_QUESTION_PATH =
			"prontoforms.pending_result_question_path";
	private static final String STATE_LAST_SAVE_TIME = "prontoforms.last_save_time";

	protected LaunchRequest mPendingLaunchRequest;
	protected ActivityResult mPendingResult;
	protected FormPath mPendingResultQuestionPath;
	protected DataRecordWrapper mDataRecordWrapper;

	protected FormAutoSaveManager mAutoSaveManager;

	protected ProntoKeyboardViewModel mProntoKeyboardViewModel;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		Date lastSaveTime = null;

		// These fields are read before super.onCreate, so they are restored before any loader
		// callback started during creation can look at them.
		if (savedInstanceState != null) {
			mPendingResultQuestionPath =
					savedInstanceState.getParcelable(STATE_PENDING_RESULT_QUESTION_PATH);

			if (mPendingResultQuestionPath != null) {
				LogUtils.log(AbstractFormActivity.class, Level.INFO, String.format("Question path is %s. (onCreate - %s)", mPendingResultQuestionPath, this));
			}

			long savedTime = savedInstanceState.getLong(STATE_LAST_SAVE_TIME);
			// A stored time of zero or less counts as "never saved". Without a saved state the
			// default of 0 gives null too, so a missing key and a first launch behave the same
			// way.
			lastSaveTime = savedTime > 0 ? new Date(savedTime) : null;
		}

		super.onCreate(savedInstanceState);

		// Passcode protection
		getLifecycle().addObserver(new PasscodeProtectedLifecycleObserver(this));

		mProntoKeyboardViewModel = ViewModelProviders.of(this).get(ProntoKeyboardViewModel.class);
		mProntoKeyboardViewModel.setupProntoKeyboardWithLifecycleObserver(this, savedState -> {
			// The keyboard handler is built lazily by the view model. findViewById only resolves
			// once the subclass has set its content view.
			return new FormProntoKeyboardHandler(findViewById(R.id.parent_layout), savedState);
		});

		mAutoSaveManager = new FormAutoSaveManager(lastSaveTime);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putParcelable(STATE_PENDING_RESULT_QUESTION_PATH, mPendingResultQuestionPath);
		// The time is only written when the form has been saved. A missing key reads back as 0,
		// which onCreate turns into null.
		if (mAutoSaveManager.getLastSaveTime() != null) {
			outState.putLong(STATE_LAST_SAVE_TIME, mAutoSaveManager.getLastSaveTime().getTime());
		}

		if (mPendingResultQuestionPath != null) {
			LogUtils.log(AbstractFormActivity.class, Level.DEBUG, String.format("Question path %s is saved. (onSaveInstanceState - %s)", mPendingResultQuestionPath, this));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerFormListeners();
	}

	@Override
	protected void onStop() {
		// Listeners are removed before the save so that save-triggered changes do not reach views
		// that are going into the background.
		unregisterFormListeners();

		// For overriding classes: perform form auto saving before activity goes in background
		if (mDataRecordWrapper != null && !mDataRecordWrapper.isSavingInProgress()) {
			LogUtils.log(AbstractFormActivity.class, Level.INFO, String.format("Save form before \"%s\" onStop", this.getClass().getName()));

			mAutoSaveManager.saveForm(this);
		}

		super.onStop();
	}

	@Override
	protected void onResume() {
		// While in-memory form screens are visible the timeout is stopped; onPause starts it
		// again. This pairing keeps the timer running only while the app is in the background.
		if (isFormInMemory()) {
			FormTimeoutHelper.getInstance().stop();
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("prontoforms.intent.action.ITEM_REMOVED");
		// The receiver is registered here and removed in onPause, so the removal dialog can only
		// be shown while the activity is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReconcileReceiver, intentFilter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The timeout only starts when the launching intent carries a timeout extra. Without that
		// extra, leaving the screen never times out the form.
		if (isFormInMemory() && getIntent().hasExtra("prontoforms.intent.extra.IN_MEMORY_FORM_TIMEOUT")) {
			FormTimeoutHelper.getInstance().start(this, getInMemoryFormTimeout());
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReconcileReceiver);
		super.onPause();
	}

	/**
	 * Handle loader callback: keep the loaded data record, register listeners and process any pending result.
	 */
	@Override
	public void onLoadFinished(Loader<DataRecordWrapper> loader, DataRecordWrapper data) {

		// A null record is ignored. Any pending result stays queued until a non-null load arrives.
		if (data == null) {
			return;
		}

		mDataRecordWrapper = data;
		// Registering again here covers the case where onStart ran before the record existed.
		registerFormListeners();
		processPendingResult();
	}

	@Override
	public void onLoaderReset(Loader<DataRecordWrapper> loader) {
		unregisterFormListeners();
		mDataRecordWrapper = null;
	}

	/**
	 * Prevents ActivityResultHandlers from executing if the Activity is finishing while pending results.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			@Nullable final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only logged here. A missing path is reported as an error later, in handleActivityResult,
		// if a dispatcher needs the question.
		if (mPendingResultQuestionPath == null && requestCode != AbstractRequest.REQUEST_ACTIVITY_REPEAT_SECTION && requestCode != AbstractRequest.REQUEST_ACTIVITY_REPEAT_SUMMARY) {
			LogUtils.log(AbstractFormActivity.class, Level.INFO, String.format("Question path is null. Request code is %s. Result code is %s. (onActivityResult)", requestCode, resultCode));
		}

		if((requestCode == AbstractRequest.REQUEST_ACTIVITY_REPEAT_SECTION || requestCode == AbstractRequest.REQUEST_ACTIVITY_REPEAT_SUMMARY) && resultCode == RESULT_FINISH) {
			finish();
		} else {
			// Post the result handling to the main thread and skip it if the activity is finishing by then.
			new Handler(Looper.getMainLooper()).post(() -> {

				if (isFinishing()) {
					return;
				}

				handleActivityResult(requestCode, resultCode, data);
			});
		}
	}

	@Override
	public void onConfirm() {
		setResult(RESULT_FINISH);
		finish();
	}

	@Override
	public void onDialogResult(final FormPath questionPath, int requestCode, int resultCode,
			@Nullable Intent data) {

		// Dialog results bypass the posted path, so the question path is set here, right before
		// dispatch.
		mPendingResultQuestionPath = questionPath;
		handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests a question-specific action, e.g. camera/barcode capture, note entry, etc.
	 *
	 * @param path the path of the question that triggered this request, used to look the question up again
	 *     when the result is returned.
	 * @param request the request code, used to identify the action.
	 * @param arguments optional data passed on to the request.
	 */
	public void launchRequest(final FormPath path, final int request, final Bundle arguments) {
		handleLaunchRequest(new LaunchRequest(path, request, arguments));
	}

	private void handleLaunchRequest(LaunchRequest launchRequest) {
		AbstractRequest dispatcher = AbstractRequest
				.get(this, mDataRecordWrapper, launchRequest.getRequest());
		if (dispatcher != null) {

			QuestionWrapper question = null;

			if (launchRequest.getQuestionPath() != null) {
				// This assumes the record is loaded whenever a launch carries a path, because
				// mDataRecordWrapper is used without a null check.
				question = mDataRecordWrapper.findQuestion(launchRequest.getQuestionPath());
			}

			// Geostamp questions are not launched without the location permission
			if (question != null
					&& QuestionType.GEOSTAMP.isType(question.getType())
					&& !PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				return;
			}

			// Permission requests use code 0. The launch is replayed from
			// onRequestPermissionsResult once every permission in the batch is granted.
			if (dispatcher.getPermissions() != null && !PermissionUtils
					.ensurePermissions(this, dispatcher.getPermissions(), 0)) {
				// Add the pending launch request, the permission request will come back here later on...
				mPendingLaunchRequest = launchRequest;
				return;
			}

			// The path is stored before saving so that a result arriving after a rebuild can still
			// find its question through onSaveInstanceState.
			mPendingResultQuestionPath = launchRequest.getQuestionPath();

			LogUtils.log(RepeatSectionActivity.class, Level.INFO, String.format("Save form before \"%s\" launch", dispatcher.getClass().getName()));

			final QuestionWrapper finalQuestion = question;
			// The launch runs as the save callback, so the form is persisted before control passes
			// to another screen.
			mAutoSaveManager.saveForm(
					this,
					() -> dispatcher.onLaunch(finalQuestion, launchRequest.getArguments())
			);
		}
	}

	private void processPendingResult() {
		if (mPendingResult != null) {
			handleActivityResult(
					mPendingResult.getRequestCode(),
					mPendingResult.getResultCode(),
					mPendingResult.getData());

			// The pending result is cleared after handling. If handling stores it again because
			// the record is still missing, that copy is lost. This cannot happen here, because the
			// record is set just before.
			mPendingResult = null;
		}
	}

	// Dispatches an activity result to the request for the pending question. If the data record
	// is not loaded yet, the result is kept and processed once loading has finished.
	public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		if (mDataRecordWrapper == null) {
			// Store this for later.
			mPendingResult = new ActivityResult(requestCode, resultCode, data);
		} else {
			//
			// Get the question from our saved path, we can't rely on a previously
			// loaded question, as these may have gone out of scope due to rebuilding
			// the activity since we requested a new question.
			//
			FormPath questionPath = mPendingResultQuestionPath;
			QuestionWrapper question = null;
			if (questionPath != null)
				question = mDataRecordWrapper.findQuestion(questionPath);
			// The path is consumed once, whether or not the question was found, so a later
			// unrelated result cannot reuse it.
			mPendingResultQuestionPath = null;

			AbstractRequest dispatcher = AbstractRequest.get(this, mDataRecordWrapper, requestCode);

			if (dispatcher != null) {
				// Request codes REQUEST_ACTIVITY_REPEAT_SECTION and REQUEST_ACTIVITY_REPEAT_SUMMARY may come
				// back without a question.
				if (question == null && requestCode != AbstractRequest.REQUEST_ACTIVITY_REPEAT_SECTION &&
				requestCode != AbstractRequest.REQUEST_ACTIVITY_REPEAT_SUMMARY) {
					LogUtils.log(AbstractFormActivity.class, Level.INFO, String.format("Question path is %s. Request code is %s. Result code is %s. (handleActivityResult - %s)", questionPath, requestCode, resultCode, this));
					NonFatalException ex = new NonFatalException("Question is null in handleActivityResult");
					Crashes.trackError(ex);
				}
				else {
					dispatcher.onResult(question, resultCode, data);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The loop stops at the first denied permission. Later entries get neither callback, and
		// the pending launch is kept rather than replayed.
		for (int i = 0; i < permissions.length; i++) {
			String permission = permissions[i];
			if (PermissionUtils.checkPermissionGranted(grantResults[i])) {
				onPermissionGranted(permission);
			} else {
				onPermissionDenied(permission);
				return;
			}
		}
		// If permissions are all granted, continue to the pending launch request
		if(mPendingLaunchRequest!=null){
			handleLaunchRequest(mPendingLaunchRequest);
		}
	}

	protected void onPermissionGranted(String permission) {
		// Sub-classes can choose to implement any specific logic for permissions that have been granted.
	}

	protected void onPermissionDenied(String permission) {
		if (mPendingLaunchRequest != null && mPendingLaunchRequest.getQuestionPath() != null) {
			QuestionWrapper question = mDataRecordWrapper
					.findQuestion(mPendingLaunchRequest.getQuestionPath());
			// Assumes the record is loaded and the path still resolves. A null question here would
			// throw.
			question.getAnswerProvider().setDeniedPermission(permission);
		}
		displayPermissionSnackbar(permission);
	}

	/**
	 * Shows a snackbar telling the user that the given permission was denied.
	 * @param permission the denied permission
	 */
	protected void displayPermissionSnackbar(String permission) {
		// If play services is disabled, we get a little spammy otherwise.
		if(!UserSettings.getInstance().isRequirePlayServices()
				&& PermissionUtils.isPlayServicePermissions(new String[]{permission})){
			return;
		}
		PermissionUtils.createPermissionDeniedSnackbar(
				this,
				findViewById(android.R.id.content),
				permission).show();
	}

	protected void registerFormListeners() {
		// Sub-classes can choose to implement the registration of data record listeners.
	}

	protected void unregisterFormListeners() {
		// Sub-classes can choose to implement the unregistration of data record listeners.
	}

	protected void updateGeoStamps(List<QuestionWrapper> questions) {
		boolean locationPermissionGranted = PermissionUtils
				.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

		for (QuestionWrapper question : questions) {

			// Only questions the user has seen, and that have no answer yet, are stamped.
			// Questions that already have answers are left unchanged.
			if (question.isViewed() &&
				TextUtils.isEmpty(question.getAnswerProvider().getAnswer())) {

				if (locationPermissionGranted) {
					GeoUpdateRequest.launch(this, question);
				} else {
					question.getAnswerProvider().setDeniedPermission(Manifest.permission.ACCESS_FINE_LOCATION);
				}
			}
		}

	}

	public FormAutoSaveManager.DataRecordCreator getDataRecordCreator(DataRecordMetadata.DataRecordFormat format) {

		// The record is built right away, at call time. The returned creator always yields that
		// same snapshot, not the state at the moment it is invoked.
		final DataRecord dataRecord = mDataRecordWrapper.createDataRecord(format);
		return () -> dataRecord;
	}

	public DataRecordWrapper getDataRecordWrapper() {
		return mDataRecordWrapper;
	}

	public void onRouterRepeatMessage(String routerRepeatMessage) {
		DialogUtils.showAllowingStateLoss(
				getSupportFragmentManager(),
				BasicDialog.newInstance(null, routerRepeatMessage),
				"routerRepeatDialog");
	}

	/**
	 * If we launch an Activity with the in-memory flags set and call this method from there, we will check the value of the in memory flag in the intent
	 * extras, otherwise the loaded data record is asked.
	 *
	 * @see ActivityExtensionsKt#isInMemory(Activity)
	 */
	public boolean isFormInMemory() {
		// The intent extra takes priority over the record, so in-memory status is known before the
		// loader finishes.
		if (getIntent().hasExtra("prontoforms.intent.extra.FORM_IN_MEMORY")) {
			return ActivityExtensionsKt.isInMemory(this);
		}

		return mDataRecordWrapper != null && mDataRecordWrapper.isInMemory();
	}

	/**
	 * @see ActivityExtensionsKt#getInMemoryTimeout(Activity)
	 */
	public int getInMemoryFormTimeout() {
		return ActivityExtensionsKt.getInMemoryTimeout(this);
	}

	@Override
	public BaseTextBox.ProntoKeyboardListener getProntoKeyboardListener() {
		return mProntoKeyboardViewModel.getListener();
	}

	@Override
	public void didScroll() {
		mProntoKeyboardViewModel.didScroll();
	}

	@Override
	public void didSelectPage() {
		mProntoKeyboardViewModel.didSelectPage();
	}

	public abstract String getDataRecordId();

	@Override
	public abstract Loader onCreateLoader(int id, Bundle args);

	private class FormProntoKeyboardHandler extends ProntoKeyboardHandler {

		public FormProntoKeyboardHandler(ViewGroup rootView, @Nullable Bundle savedInstanceState) {
			super(rootView, savedInstanceState);
		}

		@Override
		protected Intent makeOCRCameraIntent(Context context, CaptureConfigs captureConfigs) {
			return CameraActivity.makeIntent(
					context,
					captureConfigs,
					isFormInMemory(),
					getInMemoryFormTimeout());
		}

		@Override
		protected void startActivityForResult(Intent intent, int ocrActivityRequest) {
			AbstractFormActivity.this.startActivityForResult(intent, ocrActivityRequest);
		}
	}

	//
	// Synchronization
	//

	private BroadcastReceiver mReconcileReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if("prontoforms.intent.action.ITEM_REMOVED".equals(action)) {

				FormDefinitionMetadata form = (FormDefinitionMetadata)
						intent.getSerializableExtra("prontoforms.extra.ITEM_REMOVED");

				// Objects.equals tolerates a null dispatched id. The form extra itself is
				// dereferenced without a check.
				if (mDataRecordWrapper != null && Objects.equals(mDataRecordWrapper
						.getDataRecordMetadata().getDispatchedId(), form.getId())) {

					DialogFragment dialog = ConfirmationDialog.newInstance(
							getString(R.string.WarningDialogTitle),
							getString(R.string.inbox_item_removed_message));
					// Not cancelable, so the user has to confirm; onConfirm then finishes with
					// RESULT_FINISH.
					dialog.setCancelable(false);

					DialogUtils.show(
							getSupportFragmentManager(),
							dialog,
							BasicDialog.class.getSimpleName());

					LogUtils.log(ReconcileService.class, Level.INFO, "Edit requested inbox is removed while form is opened : " + form.getId());
				}
			}
		}
	};
}
