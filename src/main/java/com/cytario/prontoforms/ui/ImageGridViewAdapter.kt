/*
 * Supplies square thumbnail views for a grid, one for each id. Each view loads the file that
 * FileUtils resolves for its id through Glide, using a FileProvider content URI, and reports
 * clicks back by position.
 */
package com.cytario.prontoforms.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView

import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.cytario.prontoforms.R
import com.cytario.prontoforms.utils.FileUtils

class ImageGridViewAdapter(private val ids: Array<String>,
                           private val imageOnClickListener: (Int) -> Unit) : BaseAdapter() {

    /**
     * The convertView is ignored, so each call builds and loads a new ImageView.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val context = parent.context
        // The same pixel size sets the cell layout and Glide's override, so the decoded bitmap
        // matches the cell.
        val imageSize = context.resources.getDimensionPixelSize(R.dimen.info_image_thumbnail_size)
        val imageView = createView(context, imageSize)
        imageView.setOnClickListener { imageOnClickListener(position) }

        val imageFile = FileUtils.getResourceFile(ids[position])
        // The last-modified signature keeps an edited file from showing a stale cached image. The
        // error drawable is the view's current one, which a new view does not have.
        Glide.with(context)
                .load(FileProvider.getUriForFile(context, "com.icf.icfsightline.data.encrypted_fileprovider",
                        imageFile))
                .override(imageSize, imageSize)
                .error(imageView.drawable)
                .signature(ObjectKey(imageFile.lastModified()))
                .into(imageView)

        return imageView
    }

    private fun createView(context: Context, imageSize: Int): ImageView {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        imageView.layoutParams = AbsListView.LayoutParams(imageSize, imageSize)
        return imageView
    }

    override fun getCount(): Int {
        return ids.size
    }

    /**
     * Items are not exposed: every position returns Unit and id 0, so the click callback's
     * position is the only link back to ids.
     */
    override fun getItem(position: Int): Any {
        return Unit
    }

    override fun getItemId(position: Int): Long {
        return 0
    }
}
