/*
 * Binds a list of items to image thumbnails, and subclasses turn each item into a PathHolder and a
 * timestamp. In-memory items are decoded from bytes in InMemoryImageStore. All other items are
 * turned into a content Uri through FileProvider and loaded with Glide at thumbnail size. Click
 * and long-click listeners must be assigned before view holders are created, since
 * onCreateViewHolder attaches them only if they are present at that moment. setItems replaces the
 * whole list and redraws every row.
 */
package com.cytario.prontoforms.ui.form.views

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey
import com.cytario.prontoforms.R
import com.cytario.prontoforms.camera.InMemoryImageStore
import com.cytario.prontoforms.camera.PathHolder

import java.io.File

/**
 * Simple RecyclerView adapter for a list of image item paths
 */
abstract class ImageAdapter<T>(context: Context) :
    RecyclerView.Adapter<ImageAdapter.ViewHolder>() {
    /**
     * Thumbnail bounds in pixels, read from dimension resources and passed to Glide's override so
     * images are downscaled to them.
     */
    private val maxWidth: Int
    private val maxHeight: Int

    /**
     * Null until setItems is first called, and getItemCount reports 0 until then.
     */
    private var items: List<T>? = null
    var onItemClickListener: OnItemClickListener? = null
    var onItemLongClickListener: OnItemLongClickListener? = null

    init {
        this.maxWidth = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_width)
        this.maxHeight = context.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_height)
    }

    override fun getItemCount(): Int {
        return if (this.items != null) this.items!!.size else 0
    }

    /**
     * Ids are plain positions, so an item's id changes when the items before it change.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun getItem(position: Int): T? {
        // Returns null only when no list is set. With a list present, an out-of-range position
        // throws.
        return if (this.items != null) this.items!!.get(position) else null
    }

    fun setItems(items: List<T>) {
        this.items = items

        // Every visible holder is rebound, because no finer-grained change information is
        // computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = ViewHolder.newInstance(parent)

        if (this.onItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(View.OnClickListener {
                // adapterPosition is read at click time, so it reflects moves made since binding.
                // It can be NO_POSITION (-1) during a layout pass, and listeners must handle that.
                this.onItemClickListener!!.onItemClick(viewHolder.adapterPosition)
            })
        }

        if (this.onItemLongClickListener != null) {
            viewHolder.itemView.setOnLongClickListener(View.OnLongClickListener {
                this.onItemLongClickListener!!.onItemLongClick(
                    viewHolder.adapterPosition
                )
            })
        }

        return viewHolder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Safe to assert non-null here, because binding only happens when getItemCount is above 0,
        // which requires items to be set.
        val item = this.items!!.get(position)
        val pathHolder = this.convertItemToPathHolder(item)
        if (pathHolder.isInMemory) {
            val bytes = InMemoryImageStore.INSTANCE.getBytes(pathHolder.path)
            loadImageFromBytes(holder, bytes)
        } else {
            // The timestamp is needed only for file-backed images, where it becomes the cache
            // signature.
            val lastModified = this.getLastModified(item)
            loadImageFromPath(holder, pathHolder.path, lastModified)
        }
    }

    private fun loadImageFromPath(holder: ViewHolder, imageFilePath: String, lastModified: Long) {
        val imageView = holder.imageView
        val fileUri: Uri
        try {
            // Attempt to get the Uri for the file
            fileUri = FileProvider.getUriForFile(
                imageView.getContext(),
                "com.icf.icfsightline.data.encrypted_fileprovider",
                File(imageFilePath)
            )
        } catch (e: IllegalArgumentException) {
            // Handle any errors in getting the Uri
            imageView.setImageDrawable(
                imageView.getContext().getDrawable(R.drawable.image_placeholder)
            )
            return
        }

        // Nothing is cached on disk. In memory, the lastModified signature keys each entry, so
        // timestamps 1000 and 2000 for the same Uri give two separate loads.
        Glide.with(imageView.getContext())
            .load(fileUri) // Load the Uri of the file
            .override(maxWidth, maxHeight)
            .error(R.drawable.image_placeholder)
            .signature(ObjectKey(lastModified))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(imageView)
    }

    private fun loadImageFromBytes(holder: ViewHolder, bytes: ByteArray?) {
        // Decoding runs synchronously on the binding thread, and only setting the bitmap is
        // posted. Missing bytes throw here, and undecodable bytes give a null bitmap that clears
        // the view.
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes!!.size)
        holder.imageView.post(Runnable {
            holder.imageView.setImageBitmap(
                bitmap
            )
        })
    }

    protected abstract fun convertItemToPathHolder(item: T): PathHolder

    protected abstract fun getLastModified(item: T): Long

    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView

        init {
            // The thumbnail layout's root must be an ImageView, or this cast throws.
            this.imageView = itemView as ImageView
        }

        companion object {
            fun newInstance(parent: ViewGroup): ViewHolder {
                val view: View = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image_thumbnail, parent, false)
                return ViewHolder(view)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    interface OnItemLongClickListener {
        /**
         * Return true to consume the long press, or false to let it pass on.
         */
        fun onItemLongClick(position: Int): Boolean
    }
}
