/*
 * Shows a scrollable strip of thumbnails, one per PathHolder in filePaths, and reports taps to
 * onClickListener as the tapped item's adapter position. Each holder loads its image from one of
 * three sources. In-memory items are read from InMemoryImageStore and resized on an IO coroutine,
 * then handed to Glide on the main thread. Encrypted files go through the ImageDecrypter first,
 * and plain files are loaded by path. Each holder remembers the item it was last bound to, so a
 * slow in-memory load is dropped if the view has been reused for another item.
 */
package com.cytario.prontoforms.camera

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey
import com.cytario.prontoforms.camera.databinding.ItemCameraThumbnailBinding
import com.cytario.prontoforms.camera.interfaces.ImageDecrypter
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class CameraAdapter(
        protected var onClickListener: (Int) -> Unit,
        private val decrypter: ImageDecrypter) : RecyclerView.Adapter<CameraAdapter.Holder>() {

    /**
     * Contains file paths to be displayed in thumbnail images
     */
    var filePaths: MutableList<PathHolder> = ArrayList()
        set(paths) {
            // Only assigning a new list triggers this full refresh; adding to or removing from the
            // current list in place notifies nothing.
            field = paths
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(
                DataBindingUtil.inflate<ItemCameraThumbnailBinding>(
                        LayoutInflater.from(parent.context), R.layout.item_camera_thumbnail, parent, false))

        // The position is read when the tap happens rather than captured at creation, so it stays
        // correct after items shift.
        holder.itemView.setOnClickListener { onClickListener(holder.adapterPosition) }
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.setImageView(filePaths[position])
    }

    override fun getItemCount(): Int {
        return filePaths.size
    }

    inner class Holder(val binding: ItemCameraThumbnailBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Set on every bind and compared by identity when an in-memory load finishes.
         */
        private var boundItem: PathHolder? = null

        fun setImageView(filePath: PathHolder) {
            boundItem = filePath
            // One pixel size is used for both width and height, so every thumbnail is square.
            val size = this.itemView.context.resources.getDimensionPixelSize(R.dimen.camera_thumbnail_size)
            val context = this.itemView.context
            if (filePath.isInMemory) {
                CoroutineScope(Dispatchers.IO).launch {
                    val bytes = InMemoryImageStore.INSTANCE.getBytes(filePath.path)
                    val bitmap = InMemoryImageStore.resizeBitmap(bytes!!, size, size)
                    CoroutineScope(Dispatchers.Main).launch {
                        // If the holder was rebound (say from item A to item B) while A's bytes
                        // were decoding, A's bitmap is discarded so it cannot overwrite B's
                        // thumbnail.
                        if (boundItem !== filePath) return@launch
                        Glide.with(context)
                                .load(bitmap)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .error(R.drawable.image_placeholder)
                                .into(binding.photo)
                    }
                }
            } else {
                Glide.with(context)
                        .load(if (filePath.encrypted) {
                            // A decrypter failure with IllegalArgumentException leaves a null
                            // model, so Glide shows the error placeholder instead of crashing the
                            // bind.
                            try {
                                decrypter.decode(context, filePath.path)
                            } catch (ignore: IllegalArgumentException) {
                                null
                            }
                        } else {
                            filePath.path
                        })
                        .override(size, size)
                        .error(R.drawable.image_placeholder)
                        .signature(ObjectKey(File(filePath.path).lastModified()))
                        .into(binding.photo)
            }
        }
    }
}
