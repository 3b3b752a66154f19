/*
 * Shows a searchable list of forms narrowed by the selected tags and a name substring. The loader
 * builds its SQL selection from mFilterTags and filter and queries ItemsTable sorted by name
 * without regard to case. Item clicks go to the fragment, and swipe-option clicks go to a nested
 * listener. When nothing matches, a not-found exception carries the same filter and tags.
 */
package com.cytario.prontoforms.ui

import android.database.Cursor
import android.os.Bundle
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.cytario.forms.FormDefinitionMetadata
import com.cytario.prontoforms.FormNotFoundException
import com.cytario.prontoforms.R
import com.cytario.prontoforms.data.ItemsTable
import java.lang.ref.WeakReference

class FindFormsListFragment : FindFormActivity.FindFragment() {
    override fun createAdapter(): FormsListAdapter {
        val adapter = FormsListAdapter()
        adapter.setOnOptionItemClickListener(OnOptionItemClickListener(this))
        adapter.setItemClickListener(this)
        return adapter
    }

    /**
     * The ? placeholders and args must stay in the same order: tag arguments first, then the LIKE
     * pattern. For example, tags [a, b] with filter "tax" give args [a, b, "%tax%"].
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val selection = StringBuilder()
        val args = arrayListOf<String>()

        if (mFilterTags.isNotEmpty()) {
            selection.append(ItemsTable.getFormTagsWhereClause(mFilterTags.size))
            args.addAll(mFilterTags)
        }

        filter?.also {
            // AND is added only when a tag clause is already present, so a name-only search does
            // not start with AND.
            selection.append(if (selection.isNotEmpty()) " AND " else "")
            selection.append("_name LIKE ? ")
            args.add("%$it%")
        }

        // An empty selection is passed as null, so the query is not restricted by any condition.
        return CursorLoader(requireContext(), ItemsTable.CONTENT_ITEMS_URI, null, if (selection.isNotEmpty()) selection.toString() else null, args.toTypedArray(), "_name COLLATE NOCASE ASC")
    }

    override fun getEmptyText() = getString(R.string.MainActivityEmptyListSearchFilterText)

    override fun launchFormAtPosition(position: Int) {
        super.launchFormAtPosition(position)
        launchForm(ItemsTable.parse(adapter.getItem(position)))
    }

    override fun createNotFoundException(): Exception = FormNotFoundException.createByNameAndTags(this.filter, mFilterTags)

    private class OnOptionItemClickListener(listFragment: FindFormsListFragment) :
            SwipeToOptionAdapter.OnOptionItemClickListener<FormDefinitionMetadata> {
        // The listener holds the fragment weakly, so the adapter does not keep a destroyed
        // fragment alive. The isAdded check guards startActivity on a detached fragment.
        private val mListFragmentWeakReference = WeakReference(listFragment)

        override fun onOptionItemClicked(data: FormDefinitionMetadata?, id: Int) {
            if (data == null) return
            val frag = mListFragmentWeakReference.get()
            if (frag != null && frag.isAdded) {
                // Option ids other than OPTION_ID_DETAILS are ignored.
                when (id) {
                    // OPTION_ID_DETAILS opens the form details screen
                    SwipingOptionFactory.OPTION_ID_DETAILS -> {
                        frag.startActivity(FormDetailsActivity.makeIntent(frag.activity, data))
                    }
                }
            }
        }
    }
}
