package com.cytario.prontoforms.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.cytario.prontoforms.R
import com.cytario.prontoforms.camera.CameraAdapter
import com.cytario.prontoforms.camera.interfaces.ImageDecrypter

import java.io.File

/**
 * Recycler Adapter used for the image preview recycler view, highlighting the selected picture.
 */
class ImagePreviewRecyclerAdapter (listener: (Int) -> Unit)
    : CameraAdapter(listener, object : ImageDecrypter {
        /**
         * The path is not decrypted here; it is wrapped as a content Uri through the encrypted
         * file provider authority.
         */
        override fun decode(context: Context, path: String): Uri {
            return FileProvider.getUriForFile(
                    context,
                    "com.icf.icfsightline.data.encrypted_fileprovider", File(path))
        }
    })
{

    //Keep track of which item is selected. null if none selected
    private val mSelectedItemLiveData = MutableLiveData<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = super.onCreateViewHolder(parent, viewType)
        //For image preview we add padding
        holder.binding.container.setPadding(0, 0, 0,
                parent.context.resources.getDimensionPixelSize(R.dimen.padding_xsmall))

        // Every holder observes the shared selection, so changing it repaints all live rows and
        // highlights only the one whose current position matches.
        val observer = Observer { ID: Int? ->
            holder.itemView.background = getBackgroundDrawable(parent.context,
                    ID != null && ID == holder.adapterPosition)
        }
        // The parent's context must be a LifecycleOwner or this cast throws; observers stay
        // registered for that owner's lifetime.
        mSelectedItemLiveData.observe(parent.context as LifecycleOwner, observer)
        return holder
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Rebinding reads the current selection directly so recycled rows do not keep a stale
        // highlight.
        holder.itemView.background = getBackgroundDrawable(holder.itemView.context,
                position == mSelectedItemLiveData.value)
    }

    /**
     * Update the recycler view to know which of the recycler's items is actively being displayed.
     */
    fun setCurrentItem(position: Int) {
        // postValue applies the new selection later on the main thread, so the rebind triggered by
        // the next line may still see the old value until observers run.
        mSelectedItemLiveData.postValue(position)
        notifyItemChanged(position) // select just updated position
    }

    /**
     * Remove the recycler adapter item from the filePaths and refresh recycler content.
     */
    fun remove(position: Int) {
        // Positions after the removed one shift down by one, while a stored selection index is not
        // adjusted.
        filePaths.removeAt(position)
        notifyItemRemoved(position)
    }

    private fun getBackgroundDrawable(c: Context, active: Boolean): Drawable? {
        return if (active) {
            ContextCompat.getDrawable(c, R.drawable.selected_image_preview_background)
        } else {
            ContextCompat.getDrawable(c, R.color.white)
        }
    }

}
