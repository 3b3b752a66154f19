/*
 * Renders an info-image question either as one sized image or as a grid of thumbnails, chosen
 * again each time the question changes. For a single non-thumbnail image, a background coroutine
 * reads the resource file's pixel size, scales it by screen density, caps it at the screen width
 * and a max-height dimension, then switches to the main thread to apply the size and gravity and
 * load the file through Glide. Grid mode hands the ids to an adapter instead. Both paths open the
 * same preview activity, which gets every id as an encrypted on-disk path plus the tapped
 * position.
 */
package com.cytario.prontoforms.ui.form.views

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.cytario.forms.Alignment
import com.cytario.forms.QuestionType
import com.cytario.forms.QuestionWrapper
import com.cytario.forms.manage.ApplicationStore
import com.cytario.prontoforms.R
import com.cytario.prontoforms.camera.PathHolder
import com.cytario.prontoforms.ui.ImageGridViewAdapter
import com.cytario.prontoforms.ui.ImagePreviewPagerActivity
import com.cytario.prontoforms.ui.custom.WrappingGridView
import com.cytario.prontoforms.utils.FileUtils
import com.cytario.prontoforms.utils.ImageUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * InfoImageView is a responsive renderer type of question. It adjusts visibility for full image view
 * or grid of thumbnails, and adjusts to the width of the screen in full image mode for landscape and
 * portrait. Clicking on any elements will open a new activity with a preview
 */
class InfoImageView private constructor(parent: ViewGroup) : QuestionView(parent) {

    /**
     * Lazily found in the layout that the init block inflates, so it must not be touched before
     * that inflation.
     */
    internal val infoImage: ImageView by lazy { findViewById<ImageView>(R.id.info_image) }
    private val gridView: WrappingGridView by lazy { findViewById<WrappingGridView>(R.id.info_grid) }

    init {
        initializeInfoImageView()
    }

    private fun initializeInfoImageView() {
        addContentView(R.layout.question_info_image)
    }

    /**
     * A null or empty id list leaves both views as they were, but super is still called. Only
     * exactly one id with thumbnail explicitly false picks full-size: one id with thumbnail null
     * or true, or any two ids, goes to the grid.
     */
    override fun onQuestionChanged(question: QuestionWrapper) {
        val config = question.controlConfiguration
        val imageIds = question.controlConfiguration.imageIds
        if(imageIds != null && imageIds.isNotEmpty()) {
            val fullSizeImageVisible = imageIds.size == 1 && config.thumbnail == false
            setupViewsVisibility(fullSizeImageVisible)
            if (fullSizeImageVisible) {
                setFullSizeImage(imageIds[0])
            } else {
                setGridImages(imageIds)
            }
        }
        super.onQuestionChanged(question)
    }

    /**
     * Keeps exactly one of the two views visible, so the full image and the grid never show
     * together.
     */
    private fun setupViewsVisibility(fullSizeImage: Boolean) {
        infoImage.visibility = if(fullSizeImage) VISIBLE else GONE
        gridView.visibility = if(fullSizeImage) GONE else VISIBLE
    }

    private fun setFullSizeImage(resourceId: String) {


        // File decoding runs on the IO dispatcher, and only the results are handed to the
        // main-thread block below.
        CoroutineScope(Dispatchers.IO).launch {

            val maxHeight = activity.resources.getDimensionPixelSize(R.dimen.info_single_image_max_height)

            //resolve full size file
            val resFile = FileUtils.getResourceFile(resourceId)
            // Density is applied first, then the width cap, then the height cap, so the caps bound
            // the final pixel size rather than the raw file size.
            val actualImageDimens = ImageUtil.decodeImageSize(resFile.path, true)
            val targetDimens = with(resources.displayMetrics) {
                ImageUtil.restrictMaxHeight(
                    ImageUtil.restrictMaxWidth(
                        ImageUtil.applyDensity(actualImageDimens, density),
                        widthPixels),
                    maxHeight)
            }
            val view = infoImage.layoutParams as LinearLayout.LayoutParams
            view.width  = targetDimens.width
            view.height = targetDimens.height
            view.gravity  = getGravityFromConfig()

            // A content URI for the resource file is what Glide loads below.
            val imageUri = FileProvider.getUriForFile(context, "com.icf.icfsightline.data.encrypted_fileprovider", resFile)

            // Layout params, the click listener and the Glide load are all applied on the main
            // thread, in that order, so the override size matches the new bounds.
            CoroutineScope(Dispatchers.Main).launch {
                infoImage.layoutParams = view
                infoImage.setOnClickListener {
                    openPreview(arrayOf(resourceId), 0)
                }

                Glide.with(context)
                    .load(imageUri)
                    .override(targetDimens.width, targetDimens.height)
                    .error(R.drawable.image_placeholder)
                    //This makes sure cache is invalidated by last modified
                    .signature(ObjectKey(resFile.lastModified()))
                    .into(infoImage)
            }


        }

    }

    /**
     * The adapter's callback passes the tapped index, which becomes the preview's starting
     * position over the same id array.
     */
    private fun setGridImages(imageIds: Array<String>) {
        gridView.adapter = ImageGridViewAdapter(imageIds) { openPreview(imageIds, it) }
    }

    /**
     * Builds one holder per id in the same order, so position indexes both arrays. The question's
     * in-memory flag and form timeout pass through to the preview unchanged.
     */
    internal fun openPreview(imageIds : Array<String>, position : Int) {
        // Form resource images are stored encrypted on disk, never in memory.
        val imageHolders: ArrayList<PathHolder> = ArrayList<PathHolder>(imageIds.size)
        imageIds.forEach {
            val imagePath = FileUtils.getResourceFile(it).path
            imageHolders += PathHolder(imagePath, encrypted = true, isInMemory = false)
        }
        // Titles are read from each id's stored metadata name in id order, and the preview is
        // opened as non-editable and read-only.
        val builder = ImagePreviewPagerActivity.IntentBuilder(context, imageHolders, position, question.isInMemory, question.dataRecordWrapper.inMemoryFormTimeout)

        //give titles using display name
        builder.setEditable(false).setReadOnly(true).setTitles(imageIds.map { ApplicationStore.getInstance().readFormDefinitionMetadata(it).name })
        context.startActivity(builder.build())
    }

    /**
     * A true thumbnail flag forces START whatever the alignment. Otherwise a null alignment falls
     * back to LEFT, so START, while CENTER maps to CENTER and RIGHT to END.
     */
    internal fun getGravityFromConfig(): Int {
        val config = question.controlConfiguration
        if(config.thumbnail == true) {
            return Gravity.START
        } else { //Single image view default = LEFT when alignment = null
            val alignment =  Alignment.fromValue((config.alignment ?: "LEFT"))
            return when(alignment) {
                Alignment.CENTER -> Gravity.CENTER
                Alignment.LEFT -> Gravity.START
                Alignment.RIGHT -> Gravity.END
            }
        }
    }

    /**
     * The constructor is private, so this INFO_IMAGE factory is the way to create the view.
     */
    class Factory : QuestionViewFactory.TypeBasedFactory(QuestionType.INFO_IMAGE) {
        public override fun newInstance(parent: ViewGroup): QuestionView {
            return InfoImageView(parent)
        }
    }

    /**
     * The view offers no lock view and no label of its own.
     */
    override fun getLockView(): View? = null
    override fun hasLabel(): Boolean = false

}
