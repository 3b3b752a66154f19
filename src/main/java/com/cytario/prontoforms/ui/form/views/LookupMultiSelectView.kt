/*
 * Shows a multi-select lookup question in one of two modes: inline checkboxes for each data-source
 * row, or a lookup button with a list of the rows already selected. The mode depends on how many
 * rows the last load returned and on the location filter. onQuestionChanged resets the layout,
 * records the filter texts and restarts a loader. The loader's onLoadFinished builds the inline
 * checkboxes, marking the rows that match current answers, then calls onAnswerChanged to bring
 * every checkbox in line with the provider's selected rows. cursorItemsCount and
 * disableOnCheckedChangedListener are shared between the load callback, the answer sync and the
 * checkbox listeners.
 */
package com.cytario.prontoforms.ui.form.views

import android.database.Cursor
import android.provider.BaseColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.CompoundButton.OnCheckedChangeListener
import android.widget.LinearLayout
import android.widget.TextView

import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.cytario.forms.DataSourceRow
import com.cytario.forms.QuestionType
import com.cytario.forms.QuestionWrapper
import com.cytario.forms.manage.ApplicationStore
import com.cytario.prontoforms.R
import com.cytario.prontoforms.api.models.formdefinitions.Filter
import com.cytario.prontoforms.common.utils.LangUtils
import com.cytario.prontoforms.form.LookupAnswerProvider
import com.cytario.prontoforms.form.LookupMultiSelectAnswerProvider
import com.cytario.prontoforms.requests.MultiSelectLookupRequest
import com.cytario.prontoforms.ui.LookupLoader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LookupMultiSelectView(parent: ViewGroup?) : QuestionView(parent), View.OnClickListener {
    /**
     * Each instance gets its own id, so restarting its loader in the activity's LoaderManager
     * never replaces another view's load.
     */
    private val loaderId = LangUtils.getUniqueNumber()
    /**
     * Filter texts as they were at the last load; onFilterChanged compares against this to decide
     * whether rows must be reloaded.
     */
    private var lastFilterTextMap: MutableMap<Filter, String> = mutableMapOf()
    internal val selectedItemsContainer by lazy { findViewById<ViewGroup>(R.id.selected_lookup_container) }
    internal val checkboxInlineLayout by lazy { findViewById<ViewGroup>(R.id.checkbox_lookup_inline_container) }
    private val labelSelectionCount by lazy { findViewById<TextView>(R.id.label_selection_count) }
    internal val lookupButton by lazy { findViewById<Button>(R.id.lookup_button) }
    /**
     * Raised while onAnswerChanged sets isChecked itself, so the inline listeners skip writing
     * those programmatic changes back to the provider.
     */
    internal var disableOnCheckedChangedListener = false
    /**
     * Row count from the last loader result; it stays 0 before the first load, which makes
     * isAllowListSelect true (0 <= 10) until data arrives.
     */
    internal var cursorItemsCount = 0


    init {
        initializeLookupView()
    }

    companion object {
        private const val INLINE_ITEMS_MAX_COUNT = 10
    }

    override fun onClick(v: View) {
        val activity = this.pageFragment.activity as com.cytario.prontoforms.ui.form.AbstractFormActivity
        MultiSelectLookupRequest.launch(activity, this.question)
    }

    override fun onMapClicked() {
        val activity = this.pageFragment.activity as com.cytario.prontoforms.ui.form.AbstractFormActivity
        MultiSelectLookupRequest.launch(activity, this.question)
    }

    override fun isMapVisible(): Boolean {
        // Elvis binds tighter than &&, so this reads (allowMapSelect ?: false) &&
        // isAllowListSelect(): a missing filter gives false, and 11 loaded rows also give false.
        return getAnswerProvider().lookupMetadata.locationFilter?.allowMapSelect ?: false && isAllowListSelect()
    }

    /**
     * Inline mode needs at most 10 loaded rows and, when a location filter exists, its
     * allowListSelect flag; for example 10 rows gives true, 11 gives false and the lookup button
     * is used.
     */
    internal fun isAllowListSelect(): Boolean {
        val filter = getAnswerProvider().lookupMetadata.locationFilter
        return if (filter != null) {
            filter.allowListSelect && cursorItemsCount <= INLINE_ITEMS_MAX_COUNT
        } else cursorItemsCount <= INLINE_ITEMS_MAX_COUNT
    }

    override fun onQuestionChanged(question: QuestionWrapper) {
        super.onQuestionChanged(question)

        // Clears views built for the previous question before the asynchronous reload repopulates
        // them.
        checkboxInlineLayout.removeAllViews()
        labelSelectionCount.visibility = View.GONE
        lookupButton.visibility = View.GONE
        selectedItemsContainer.visibility = View.GONE
        lastFilterTextMap.clear()

        // Snapshotting the current filter texts here means the onFilterChanged call made from
        // onAnswerChanged after loading sees no change and does not reload again.
        val metadata = getAnswerProvider().lookupMetadata
        metadata.filters.forEach {
            lastFilterTextMap[it] = metadata.getFilterText(it)
        }

        reloadLookupRows()
    }

    override fun onAnswerChanged() {
        super.onAnswerChanged()
        // May restart the loader first if a filter text changed since the last load.
        onFilterChanged()

        val provider = getAnswerProvider()
        val currentAnswers = provider.getSelectedRows()
        val selectedItemCount = currentAnswers.size
        if(!isAllowListSelect()) {
            val displayColumnIndex = provider.lookupMetadata.displayColumnIndex
            var itemsToProcessCount = selectedItemCount

            // Read-only questions list every selection; editable ones show at most 10, e.g. 15
            // selections show 10 rows plus the count label.
            if (selectedItemCount > INLINE_ITEMS_MAX_COUNT && !question.isReadonly) {
                itemsToProcessCount = INLINE_ITEMS_MAX_COUNT
            }
            for (index in 0 until itemsToProcessCount) {
                // reuse views
                if(selectedItemsContainer.childCount-1 < index) {
                    val checkBox = LayoutInflater
                        .from(context).inflate(R.layout.question_multichoice_lookup_item, selectedItemsContainer, false) as CheckBox

                    selectedItemsContainer.addView(checkBox)
                    checkBox.isChecked = true
                    checkBox.isEnabled = question.isReadonly.not()
                    // Unchecking removes the row from the provider and then re-checks the box at
                    // once, so the box itself never stays unchecked.
                    checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                        if (isChecked.not()) {
                            val question = this.question
                            val itemToRemove = buttonView.tag as DataSourceRow
                            val ans = question.answerProvider as LookupMultiSelectAnswerProvider
                            ans.removeFromSelectedRows(itemToRemove)
                            buttonView.isChecked = true
                        }
                    }
                }
                val checkBox = selectedItemsContainer.getChildAt(index) as CheckBox
                val answerDataRow = currentAnswers[index]
                // Tag and text are rebound on every pass, because a reused checkbox may now stand
                // for a different selected row.
                checkBox.tag = answerDataRow
                checkBox.text = answerDataRow.getValue(displayColumnIndex)
            }
            // Removes surplus children; the index stays at itemsToProcessCount because each
            // removal shifts later children down, e.g. 5 children and 3 items removes index 3
            // twice.
            val childCount = selectedItemsContainer.childCount
            if (childCount != 0) {
                for (i in itemsToProcessCount until childCount) {
                    selectedItemsContainer.removeViewAt(itemsToProcessCount)
                }
            }

            if (selectedItemCount == 0) {
                lookupButton.text = resources.getString(R.string.lookup_button_select_text)
                labelSelectionCount.visibility = View.GONE
            } else {
                lookupButton.text = resources.getString(R.string.lookup_button_modify_text)
                // The label appears only when the editable list was capped, and it shows both the
                // cap and the full selection count.
                if (selectedItemCount > INLINE_ITEMS_MAX_COUNT && question.isReadonly.not()) {
                    labelSelectionCount.text = context.getString(R.string.lookup_more_max_count_text, INLINE_ITEMS_MAX_COUNT, selectedItemCount)
                    labelSelectionCount.visibility = View.VISIBLE
                } else {
                    labelSelectionCount.visibility = View.GONE
                }
            }
        } else {
            // Inline mode: a checkbox counts as selected only when id, answer value and display
            // value all equal those of some selected row.
            if (selectedItemCount > 0) {
                // Suppresses the inline listeners so these programmatic changes do not add or
                // remove answers.
                disableOnCheckedChangedListener = true
                for (index in 0 until checkboxInlineLayout.childCount) {
                    val checkBox: CheckBox = checkboxInlineLayout.getChildAt(index) as CheckBox
                    val itemInCheckbox = checkBox.tag as DataSourceRow

                    val id  = itemInCheckbox.id
                    val answerValue = itemInCheckbox.getValue(provider.lookupMetadata.answerColumnIndex)
                    val displayValue = itemInCheckbox.getValue(provider.lookupMetadata.displayColumnIndex)

                    var exitFlag = false
                    for (selectedItem in currentAnswers) {
                        if (id == selectedItem.id &&
                            answerValue == selectedItem.getValue(provider.lookupMetadata.answerColumnIndex) &&
                            displayValue == selectedItem.getValue(provider.lookupMetadata.displayColumnIndex)) {

                            if (checkBox.isChecked.not()) {
                                checkBox.isChecked = true
                            }
                            exitFlag = true
                            break
                        }
                    }
                    if (exitFlag.not()) {
                        if (checkBox.isChecked) {
                            checkBox.isChecked = false
                        }
                    }
                }
                disableOnCheckedChangedListener = false
            } else if(checkboxInlineLayout.childCount != 0) {
                // With no selections, every inline checkbox that is still checked is cleared.
                for(index in checkboxInlineLayout.childCount - 1 downTo 0) {
                    val checkBox: CheckBox = checkboxInlineLayout.getChildAt(index) as CheckBox
                    if(checkBox.isChecked) {
                        checkBox.isChecked = false
                    }
                }
            }
        }
    }

    /**
     * Enabled state follows the read-only flag for the button and for both checkbox containers.
     */
    override fun onAttributesChanged() {
        super.onAttributesChanged()
        lookupButton.isEnabled = question.isReadonly.not()
        for(index in 0 until checkboxInlineLayout.childCount) {
            val checkBox: View = checkboxInlineLayout.getChildAt(index)
            checkBox.isEnabled = question.isReadonly.not()
        }
        for(index in 0 until selectedItemsContainer.childCount) {
            val checkBox: View = selectedItemsContainer.getChildAt(index)
            checkBox.isEnabled = question.isReadonly.not()
        }
        // The 10-row cap in onAnswerChanged depends on isReadonly, so with more than 10 selections
        // a change here alters how many rows should be listed.
        if(getAnswerProvider().getSelectedRows().size > INLINE_ITEMS_MAX_COUNT) {
            updateAnswer()
        }
    }

    /**
     * Builds a fresh map of filter texts; at the first filter whose text differs from the snapshot
     * it drops the inline checkboxes, stores the new map and reloads, returning so only one reload
     * starts.
     */
    override fun onFilterChanged() {
        val metadata = getAnswerProvider().lookupMetadata
        val filterTextMap: MutableMap<Filter, String> = mutableMapOf()
        metadata.filters.forEach {
            val filterText = metadata.getFilterText(it)

            filterTextMap[it] = filterText
            if (lastFilterTextMap[it] != filterText) {
                checkboxInlineLayout.removeAllViews()
                lastFilterTextMap = filterTextMap
                reloadLookupRows()
                return
            }
        }
    }

    private fun reloadLookupRows() {
        val provider = getAnswerProvider()
        // restartLoader discards any earlier load for this loaderId and delivers the new result to
        // the callback below.
        LoaderManager.getInstance(activity).restartLoader(
            this.loaderId, null, object : LookupLoader(context, provider.lookupMetadata) {
                override fun onLoadFinished(cursorLoader: Loader<*>, data: Any?) {
                    // A null cursor is treated as zero rows.
                    val cursor = data as Cursor?
                    this@LookupMultiSelectView.cursorItemsCount = cursor?.count ?: 0
                    // Copy of the answers, so matched rows can be removed here without changing
                    // the provider's list.
                    val currentAnswers: MutableList<DataSourceRow> = ArrayList(provider.getSelectedRows())
                    // Nothing loaded and nothing selected: only the lookup button is shown.
                    if (cursorItemsCount == 0 && currentAnswers.isEmpty()) {
                        lookupButton.visibility = View.VISIBLE
                        selectedItemsContainer.visibility = View.GONE
                    } else if (isAllowListSelect()) {
                        lookupButton.visibility = View.GONE
                        selectedItemsContainer.visibility = View.GONE
                        if (cursor != null) {
                            // Rewinds to before the first row, since the cursor may already have
                            // been iterated.
                            cursor.moveToPosition(-1)
                            checkboxInlineLayout.removeAllViews()
                            while (cursor.moveToNext()) {

                                // Retrieve the values from the dataSource
                                val id = cursor.getString(cursor.getColumnIndex(BaseColumns._ID))
                                // Data columns are named "C" plus the column index, e.g.
                                // answerColumnIndex 2 reads column "C2".
                                val answerValue = cursor.getString(
                                    cursor.getColumnIndex(
                                        "C"
                                                + provider.lookupMetadata.answerColumnIndex
                                    )
                                )
                                val displayValue = cursor.getString(
                                    cursor.getColumnIndex(
                                        "C"
                                                + provider.lookupMetadata.displayColumnIndex
                                    )
                                )

                                // Restore selected items
                                var isSelectedChecked = false
                                // Every selected row matching this cursor row is removed from the
                                // copy; whatever remains afterwards is a selection no longer
                                // present in the loaded rows.
                                val iterator = currentAnswers.iterator()
                                while (iterator.hasNext()) {
                                    val selectedItem = iterator.next()
                                    if (id == selectedItem.id &&
                                        answerValue == selectedItem.getValue(provider.lookupMetadata.answerColumnIndex) &&
                                        displayValue == selectedItem.getValue(provider.lookupMetadata.displayColumnIndex)) {
                                        iterator.remove() // Remove the objects already selected
                                        isSelectedChecked = true
                                    }
                                }

                                // Add new items with pre-selected values
                                val lookupRow = DataSourceRow()
                                lookupRow.put(BaseColumns._ID, id)
                                lookupRow.put(
                                    "C"
                                            + provider.lookupMetadata.answerColumnIndex,
                                    answerValue
                                )
                                lookupRow.put(
                                    "C"
                                            + provider.lookupMetadata.displayColumnIndex,
                                    displayValue
                                )
                                addCheckbox(
                                    lookupRow,
                                    isSelectedChecked,
                                    OnCheckedChangeListener { compoundButton, checked ->
                                        if (disableOnCheckedChangedListener) {
                                            return@OnCheckedChangeListener
                                        }
                                        handleOnCheckedChange(compoundButton, checked, provider)
                                    })
                            }
                        }

                        // Add items that doesn't exist in the data source anymore
                        for (item in currentAnswers) {
                            addCheckbox(
                                item,
                                true,
                                OnCheckedChangeListener { compoundButton, _ ->
                                    if (disableOnCheckedChangedListener) {
                                        return@OnCheckedChangeListener
                                    }
                                    val row = compoundButton.tag as DataSourceRow
                                    provider.removeFromSelectedRows(row)
                                    checkboxInlineLayout.removeView(compoundButton)
                                })
                        }
                    } else {
                        // Too many rows or list selection not allowed: the button opens the
                        // selection request, and selected rows are listed below it.
                        lookupButton.visibility = View.VISIBLE
                        selectedItemsContainer.visibility = View.VISIBLE
                    }
                    // Brings the checkbox states, button text and count label in line with the
                    // provider's current answers after the rebuild.
                    onAnswerChanged()
                }
            })
    }

    /**
     * The listener is attached after isChecked is set, so the initial checked state does not
     * trigger it.
     */
    internal fun addCheckbox(row: DataSourceRow, checked: Boolean, listener: OnCheckedChangeListener) {
        val inflate = LinearLayout.inflate(
            context, R.layout.question_checkboxgroup_item, null) as CheckBox
        inflate.text = row.getValue(getAnswerProvider().lookupMetadata.displayColumnIndex)
        inflate.tag = row
        inflate.isChecked = checked
        inflate.isEnabled = question.isReadonly.not()
        checkboxInlineLayout.addView(inflate)
        inflate.setOnCheckedChangeListener(listener)
    }

    /**
     * Checking queries the complete row by id from the lookup's data source on the IO dispatcher,
     * then adds it to the provider on the main thread; unchecking removes the partial row held in
     * the tag.
     */
    internal fun handleOnCheckedChange(button: CompoundButton, checked: Boolean, provider: LookupMultiSelectAnswerProvider) {
        val row = button.tag as DataSourceRow
        if (checked) {
            // Fill the other details about the row
            val lookupId = (question?.answerProvider as? LookupAnswerProvider)?.lookupMetadata?.dataSourceId
            CoroutineScope(Dispatchers.IO).launch {
                val lookupRow: DataSourceRow = ApplicationStore.getInstance()
                    .getDataSourceOpenHelper(lookupId)
                    .queryLookupRow(row.id)
                withContext(Dispatchers.Main) {
                    provider.addSelectedRow(lookupRow)
                }
            }
        } else {
            provider.removeFromSelectedRows(row)
        }
    }

    private fun getAnswerProvider(): LookupMultiSelectAnswerProvider {
        // Assumes the question's provider is a LookupMultiSelectAnswerProvider; any other type
        // throws ClassCastException.
        return question.answerProvider as LookupMultiSelectAnswerProvider
    }

    /**
     * Runs from init, so the layout is inflated before any of the lazy view fields are first read.
     */
    private fun initializeLookupView() {
        addContentView(R.layout.question_multichoice_lookup)
        lookupButton.setOnClickListener(this)
    }

    /**
     * Creates this view for questions of type LOOKUP_MULTISELECT.
     */
    class Factory : QuestionViewFactory.TypeBasedFactory(QuestionType.LOOKUP_MULTISELECT) {
        override fun newInstance(parent: ViewGroup): QuestionView {
            return LookupMultiSelectView(parent)
        }
    }
}
