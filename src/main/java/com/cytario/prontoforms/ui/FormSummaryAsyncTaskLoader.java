/*
 * Loads, on a background thread, everything a form summary screen needs as JSON strings: the form
 * definition, the data record in upload format, and a map of file references. Image and signature
 * answers map each filename to either a base64 data URI for in-memory bytes or a FileProvider
 * content URI for files on disk. Info images used by the first view's non-repeat sections are
 * resized, cached as temporary files and mapped from image id to a map holding their path. Load
 * failures are logged, kept in mException and turn into a null result.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.util.DisplayMetrics;

import androidx.core.content.FileProvider;

import com.cytario.forms.DataRecord;
import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormLoadException;
import com.cytario.prontoforms.QuestionNotFoundException;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionType;
import com.cytario.forms.manage.ApplicationStore;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.api.models.datarecords.AttachmentAnswer;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.ControlConfiguration;
import com.cytario.prontoforms.api.models.formdefinitions.FormModel;
import com.cytario.prontoforms.api.models.formdefinitions.PagesItem;
import com.cytario.prontoforms.api.models.formdefinitions.QuestionItem;
import com.cytario.prontoforms.api.models.formdefinitions.SectionsItem;
import com.cytario.prontoforms.api.models.formdefinitions.View;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.utils.FileUtils;
import com.cytario.prontoforms.utils.ImageUtil;
import com.cytario.prontoforms.utils.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.event.Level;

public class FormSummaryAsyncTaskLoader extends AbstractAsyncTaskLoader<FormSummaryAsyncTaskLoader.Data> {

	/**
	 * Prepended to the base64-encoded bytes of in-memory attachments, so the value is a PNG data
	 * URI rather than a file reference.
	 */
	private static final String BASE64_IMAGE_PREFIX = "data:image/png;base64,";
	
	/**
	 * Immutable result handed to the loader's consumer; the three JSON strings come from JsonUtils
	 * in loadInBackground, and sharingEnabled comes from the form's summary page setting.
	 */
	public static class Data {
		public final String formDefinition;
		public final String dataRecord;
		public final String files;
		public final String formState;
		public final boolean sharingEnabled;

		public Data(String formDefinition, String dataRecord, String files,
				String formState, boolean sharingEnabled) {
			this.formDefinition = formDefinition;
			this.dataRecord = dataRecord;
			this.files = files;
			this.formState = formState;
			this.sharingEnabled = sharingEnabled;
		}

	}

	private final String mDataRecordId;
	private final boolean mIsOutboxItem;

	public FormSummaryAsyncTaskLoader(Context context, String dataRecordId, boolean isOutboxItem) {
		super(context);
		mDataRecordId = dataRecordId;
		mIsOutboxItem = isOutboxItem;
	}

	@Override
	public Data loadInBackground() {
		ApplicationStore store = ApplicationStore.getInstance();

		try {
			DataRecordWrapper dataRecordWrapper = store.createDataRecordWrapperById(mDataRecordId, mIsOutboxItem);
			DataRecord dataRecord = dataRecordWrapper.createDataRecord(DataRecordMetadata.DataRecordFormat.UPLOAD);
			FormModel formDef = dataRecordWrapper.getFormModel();
			String formDefString = JsonUtils.toJson(formDef);
			String dataRecordString = JsonUtils.toJson(dataRecord.getModel());

			List<QuestionAnswer> attachments = dataRecord.getAttachmentQuestionAnswers();
			Map<String, Object> files = new HashMap<>();
			for (QuestionAnswer att : attachments) {
				if (QuestionDataType.IMAGE.isType(att.getQuestionDataType())
						|| QuestionDataType.SIGNATURE.isType(att.getQuestionDataType())) {
					for (AttachmentAnswer attAnswer: (List<AttachmentAnswer>) (List) att.getAnswers()) {
						String filename = attAnswer.getFilename();
						String filepath = null;
						// In-memory answers have no file on disk, so their bytes are inlined as a
						// data URI.
						if (attAnswer.isInMemory()) {
							byte[] data = attAnswer.getData();
							filepath = BASE64_IMAGE_PREFIX + Base64.encodeToString(data, Base64.DEFAULT);
						} else {
							// getUriForFile throws IllegalArgumentException when the file lies
							// outside the provider's configured paths; the exception is swallowed
							// and filepath stays null.
							try {
								File file = new File(filename);
								final Uri uri = FileProvider.getUriForFile(
										getContext(),
										"com.icf.icfsightline.data.encrypted_fileprovider",
										file);
								filepath = uri.toString();
							} catch (IllegalArgumentException e) {
								// cannot get uri
							}
						}
						// Keyed by the answer's filename, so two answers with the same filename
						// keep only the last value; a null value records that no URI could be
						// made.
						files.put(filename, filepath);
					}
				}
			}

			// Info image entries share the files map with attachment entries, but each holds a
			// nested map with a path key instead of a plain string.
			final Map<String, Boolean> imageIds = extractInfoImageIds(formDef);
			final int thumbnailSize = getContext().getResources().getDimensionPixelSize(R.dimen.info_image_thumbnail_size);
			for (String imageId : imageIds.keySet()) {
				final boolean singleImage = imageIds.get(imageId);
				File file = FileUtils.getResourceFile(imageId);
				Map<String, String> data = new HashMap<>();
				// The size is decoded and adjusted first, so the bitmap below is decoded straight
				// at the target dimensions.
				ImageUtil.Size size = ImageUtil.decodeImageSize(file.getPath(), true);
				if (singleImage) {
					//fit the image to the screen width and the maximum single image height
					int maxMotionImageHeight = getContext().getResources().getDimensionPixelSize(R.dimen.info_single_image_max_height);
					DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

					// Density is applied before clamping, so the width and height limits act on
					// the scaled size.
					size = ImageUtil.applyDensity(size, displayMetrics.density);
					size = ImageUtil.restrictMaxWidth(size, displayMetrics.widthPixels);
					size = ImageUtil.restrictMaxHeight(size, maxMotionImageHeight);
				} else {
					//generate thumbnail
					size = ImageUtil.scaleSize(size, thumbnailSize);
				}

				Bitmap bitmap = ImageUtil.decodeBitmap(file.getPath(), size.width, size.height);
				try {
					data.put("path", ImageUtil.saveToTempCache(bitmap, file.getName()));
				} catch (IOException e) {
					LogUtils.log(FormSummaryAsyncTaskLoader.class, Level.INFO, "Failed to create image thumbnail file for " + imageId + ".", e);
					data.put("path", FileProvider.getUriForFile(
							getContext(),
							"com.icf.icfsightline.data.encrypted_fileprovider",
							file).toString());
				}
				files.put(imageId, data);
			}

			String filesString = JsonUtils.toJson(files);

			// A missing setting means sharing is allowed: null gives true, TRUE gives true, and
			// only FALSE gives false.
			boolean sharingEnabled = formDef.getSummaryPageSharingEnabled() == null || formDef.getSummaryPageSharingEnabled() == true;
			// The form state passed on is always the fixed string Draft.
			return new Data(formDefString, dataRecordString, filesString, "Draft", sharingEnabled);
		} catch (FormLoadException | QuestionNotFoundException e) {
			LogUtils.log(
					FormSummaryAsyncTaskLoader.class,
					Level.ERROR,
					"Failed to load form summary.",
					e);
			// The caller tells a failed load from a successful one by the null result, with the
			// cause kept in mException.
			mException = e;
			return null;
		}

	}

	/**
	 * Extracts all InfoImage control image ids for this form model. An image id
	 * is flagged as `singleImage` once any infoImage control outside of repeat
	 * sections shows it as its only image and does not have the `thumbnail`
	 * field set to true.
	 * @param form The form model
	 * @return Map of String->Boolean, where the key is the image id of the image file, and
	 * the value is the `singleImage` flag for that image id.
	 */
	private Map<String, Boolean> extractInfoImageIds(FormModel form) {
		final Map<String, Boolean> imageIds = new HashMap<>();
		//Collects the sections of every page of the first view;
		//repeat sections are skipped below.
		final List<SectionsItem> sections = new ArrayList<>();
		// Only the first view is read, so getViews() must be non-empty or get(0) throws.
		View view = form.getViews().get(0);
		for (PagesItem pageItem : view.getPages()) {
			sections.addAll(pageItem.getPage().getSections());
		}
		for (SectionsItem sectionRef : sections) {
			//Skip Repeat Sections
			if (Objects.equals(sectionRef.getSection().getType(), "Repeat")) {
				continue;
			}
			for (QuestionItem questionItem : sectionRef.getSection().getQuestions()) {
				ControlConfiguration control = questionItem.getQuestion().getControlConfiguration();
				//Is the question an information image?
				if (!QuestionType.INFO_IMAGE.isType(control.getType())) {
					continue;
				}
				String[] imageId = control.getImageIds();
				if (imageId == null) {
					continue;
				}
				// A null thumbnail setting counts as false.
				boolean thumbnail = control.getThumbnail() != null && control.getThumbnail();
				boolean singleImage = imageId.length == 1 && !thumbnail;
				//Do not overwrite an image id that is already flagged as a singleImage
				for (String id : imageId) {
					Boolean currentFlag = imageIds.get(id);
					// Flags only go from false to true: if one control shows [a, b] and a later
					// one shows [a] alone, a becomes true; in the reverse order a stays true and b
					// is false.
					if (currentFlag == null || !currentFlag) {
						imageIds.put(id, singleImage);
					}
				}
			}
		}
		return imageIds;
	}

}
