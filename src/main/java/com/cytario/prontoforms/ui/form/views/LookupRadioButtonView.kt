/*
 * Shows a single-choice lookup question either as inline radio buttons built from loaded rows or
 * as one button that launches a lookup request. A question change or a change in filter text
 * clears the radio group and restarts the loader. onLoadFinished rebuilds the buttons, checks the
 * one matching the provider's selected row, then calls onAnswerChanged to sync the text and check
 * state. Checking a button reloads that row on an IO coroutine, then on the main thread either
 * stores it as the answer or opens the repeat-rows dialog. checkedId holds the id of the last
 * checked button so the group can be put back when the choice goes to that dialog.
 */
package com.cytario.prontoforms.ui.form.views

import android.database.Cursor
import android.provider.BaseColumns
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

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
import com.cytario.prontoforms.form.LookupSingleSelectAnswerProvider
import com.cytario.prontoforms.requests.DialogAddRepeatRowsRequest
import com.cytario.prontoforms.requests.LookupRequest
import com.cytario.prontoforms.ui.LookupLoader
import com.cytario.prontoforms.ui.ViewUtils
import com.cytario.prontoforms.ui.form.AbstractFormActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LookupRadioButtonView(parent: ViewGroup?) : QuestionView(parent), View.OnClickListener {

    private val button: Button by lazy {
        findViewById(R.id.question_button)
    }

    private val radioGroupInlineLayout: RadioGroup by lazy {
        findViewById(R.id.question_radiogroup)
    }

    private var defaultText: String? = null
    /**
     * Passed to restartLoader, so each reload for this view replaces its own earlier load.
     */
    private val mLoaderId = LangUtils.getUniqueNumber()
    /**
     * Row count from the latest load, which isAllowListSelect reads; it starts at 0, so before any
     * load 0 <= 10 selects inline mode.
     */
    private var cursorItemsCount = 0
    /**
     * Filter texts seen at the last reload; a missing key reads as null, so a filter whose text is
     * still null never counts as changed.
     */
    private var lastFilterTextMap: Map<Filter, String?> = HashMap()
    /**
     * Id of the checked radio button, or NO_ID when none is checked.
     */
    private var checkedId = RadioGroup.NO_ID

    init {
        initializeLookupView()
    }

    override fun onQuestionChanged(question: QuestionWrapper) {
        super.onQuestionChanged(question)

        removeRadioGroupViews()
        reloadLookupRows()
    }

    override fun onAnswerChanged() {
        super.onAnswerChanged()
        // Runs first so that a changed filter restarts the load; the rest then syncs the buttons
        // that already exist.
        onFilterChanged()
        val questionAnswerProvider = answerProvider
        val selectedRow = questionAnswerProvider.selectedRow

        if (isAllowListSelect.not()) {
            button.text = questionAnswerProvider.getDisplayValue(defaultText)
        } else {
            if (selectedRow != null) {
                val answerColumnName = selectedRow.id
                val answerValue = selectedRow.getValue(questionAnswerProvider.lookupMetadata.answerColumnIndex)
                val displayValue = selectedRow.getValue(questionAnswerProvider.lookupMetadata.displayColumnIndex)
                // A button matches only when its row id, answer value and display value all equal
                // the selected row's. Checking it still fires handleOnCheckedChange, but that
                // returns early because the ids are equal.
                for (index in 0 until radioGroupInlineLayout.childCount) {
                    val radioButton = radioGroupInlineLayout.getChildAt(index) as RadioButton
                    val dataSourceRow = radioButton.tag as DataSourceRow
                    val itemRowColumn = dataSourceRow.id
                    val itemAnswerColumnName = dataSourceRow.getValue(questionAnswerProvider.lookupMetadata.answerColumnIndex)
                    val itemDisplayColumnName = dataSourceRow.getValue(questionAnswerProvider.lookupMetadata.displayColumnIndex)
                    if (itemRowColumn == answerColumnName && itemAnswerColumnName == answerValue && itemDisplayColumnName == displayValue) {
                        if (radioButton.isChecked.not())
                            radioButton.isChecked = true
                        checkedId = radioGroupInlineLayout.checkedRadioButtonId
                    }
                }
            } else {
                // The listeners see isChecked false for the cleared button, and
                // handleOnCheckedChange ignores that.
                radioGroupInlineLayout.clearCheck()
                checkedId = RadioGroup.NO_ID
            }
        }
    }

    override fun onAttributesChanged() {
        super.onAttributesChanged()
        button.isEnabled = question!!.isReadonly.not()
        for (i in 0 until radioGroupInlineLayout.childCount)
            radioGroupInlineLayout.getChildAt(i).isEnabled = question!!.isReadonly.not()
    }

    override fun onFilterChanged() {
        // Stops at the first filter whose text differs. Example: the last map is {A:"x"} and now A
        // is "x" and B is "y"; B reads null against "y", so the view reloads.
        val currentFilterTextMap = HashMap<Filter, String?>()
        for (filter in answerProvider.lookupMetadata.filters) {
            val filterText: String? = answerProvider.lookupMetadata.getFilterText(filter)
            currentFilterTextMap[filter] = filterText
            if (lastFilterTextMap[filter] != filterText) {
                removeRadioGroupViews()
                lastFilterTextMap = currentFilterTextMap
                reloadLookupRows()
                return
            }
        }
    }

    fun removeRadioGroupViews(){
        radioGroupInlineLayout.removeAllViews()
        checkedId = RadioGroup.NO_ID
    }

    private fun reloadLookupRows() {
        // restartLoader drops any load still running for mLoaderId and delivers the result to this
        // new callback object.
        LoaderManager.getInstance(this.activity).restartLoader(mLoaderId, null, object : LookupLoader(activity, answerProvider.lookupMetadata) {
            override fun onLoadFinished(cursorLoader: Loader<*>, data: Any?) {
                val cursor = data as Cursor?
                cursorItemsCount = cursor?.count ?: 0
                val questionAnswerProvider = answerProvider
                var selectedRow = questionAnswerProvider.selectedRow
                // With no rows and no answer, fall back to the button showing the default text.
                if(cursorItemsCount == 0 && selectedRow == null){
                    button.visibility = VISIBLE
                    button.text = questionAnswerProvider.getDisplayValue(defaultText)
                    radioGroupInlineLayout.visibility = GONE
                }else if (isAllowListSelect) {
                    button.visibility = GONE
                    radioGroupInlineLayout.visibility = VISIBLE

                    if (cursor != null) {
                        // Rewinds to before the first row so that moveToNext starts at row 0 even
                        // if the cursor was read before.
                        cursor.moveToPosition(-1)
                        removeRadioGroupViews()
                        while (cursor.moveToNext()) {
                            val answerColumnName = cursor.getString(cursor.getColumnIndex(BaseColumns._ID))
                            // Lookup columns are named "C" plus the column index, for example
                            // index 2 gives "C2".
                            val answerValue = cursor.getString(cursor.getColumnIndex("C" + questionAnswerProvider.lookupMetadata.answerColumnIndex))
                            val displayValue = cursor.getString(cursor.getColumnIndex("C" + questionAnswerProvider.lookupMetadata.displayColumnIndex))
                            var isChecked = false
                            // Once the selected row is found it is set to null, so the code after
                            // the loop knows whether it was among the loaded rows.
                            if (selectedRow != null && answerColumnName == selectedRow.id
                                    && answerValue == selectedRow.getValue(questionAnswerProvider.lookupMetadata.answerColumnIndex) && displayValue == selectedRow.getValue(questionAnswerProvider.lookupMetadata.displayColumnIndex)) {
                                selectedRow = null
                                isChecked = true
                            }
                            val dataSourceRow = DataSourceRow().apply {
                                put(BaseColumns._ID, answerColumnName)
                                put("C" + questionAnswerProvider.lookupMetadata.answerColumnIndex, answerValue)
                                put("C" + questionAnswerProvider.lookupMetadata.displayColumnIndex, displayValue)
                            }
                            addCheckbox(dataSourceRow, isChecked, CompoundButton.OnCheckedChangeListener { buttonView, isChecked -> handleOnCheckedChange(buttonView, isChecked, questionAnswerProvider) })
                        }
                        // The selected row is not among the loaded rows; show it until another row is chosen
                        if (selectedRow != null) addCheckbox(selectedRow, true, CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                            radioGroupInlineLayout.removeView(buttonView)
                            handleOnCheckedChange(buttonView, isChecked, questionAnswerProvider)
                        })
                    }else{
                        // A null cursor gives a count of 0, and the first branch already handles 0
                        // rows with no answer, so selectedRow is non-null here.
                        addCheckbox(selectedRow, true, CompoundButton.OnCheckedChangeListener { buttonView, isChecked -> handleOnCheckedChange(buttonView, isChecked, questionAnswerProvider) })
                    }
                } else {
                    // More than 10 rows, or list selection turned off: use the button.
                    button.visibility = VISIBLE
                }
                // Brings the button text and check state in line with the rebuilt views.
                onAnswerChanged()
            }
        })
    }

    fun addCheckbox(row: DataSourceRow?, isChecked: Boolean, onCheckChangeListener: CompoundButton.OnCheckedChangeListener) {
        // Each row gets a radio button inflated from its own layout, with no parent root.
        val radioButton = LinearLayout.inflate(context, R.layout.question_radiogroup_item, null) as RadioButton
        radioButton.text = row?.getValue(answerProvider.lookupMetadata.displayColumnIndex) ?: ""
        radioButton.tag = row
        radioButton.isEnabled = question!!.isReadonly.not()
        radioGroupInlineLayout.addView(radioButton)
        if(isChecked)
            // The id is read after addView, so it is the id the button has once it is in the
            // group.
            checkedId = radioButton.id
        // The check state is set before the listener is attached, so building the list never
        // triggers an answer change.
        radioButton.isChecked = isChecked
        radioButton.setOnCheckedChangeListener(onCheckChangeListener)
    }

    private fun handleOnCheckedChange(buttonView: CompoundButton?, isChecked: Boolean, questionAnswerProvider: LookupSingleSelectAnswerProvider) {
        // Unchecking events and re-picking the row that is already selected do nothing.
        val dataSourceRow = buttonView?.tag as DataSourceRow
        val selectedRow = questionAnswerProvider.selectedRow
        if (isChecked && (selectedRow == null || selectedRow.id != dataSourceRow.id)) {
            val answerProvider = question?.answerProvider
            val answerProvider1 = answerProvider as? LookupAnswerProvider

            val dataSourceId = answerProvider1?.lookupMetadata?.dataSourceId
            CoroutineScope(Dispatchers.IO).launch {
                // Reloads the full row by id from the lookup's data source, off the main thread.
                val dataSourceRowPulledFromDB = ApplicationStore.getInstance().getDataSourceOpenHelper(dataSourceId).queryLookupRow(dataSourceRow.id)
                withContext(Dispatchers.Main) {

                    if (this@LookupRadioButtonView.answerProvider.lookupMetadata.pushesIntoRepeat()) {

                        // For a lookup that pushes into a repeat, the group goes back to the
                        // previous button; the new row goes through the dialog instead of the
                        // radio state.
                        if(this@LookupRadioButtonView.checkedId != RadioGroup.NO_ID){
                            this@LookupRadioButtonView.radioGroupInlineLayout.check(this@LookupRadioButtonView.checkedId)
                        }

                        DialogAddRepeatRowsRequest.launch(pageFragment.activity as AbstractFormActivity?, this@LookupRadioButtonView.question, dataSourceRowPulledFromDB, false)
                    } else {
                        // Stores the reloaded row as the answer; the resulting answer change
                        // re-syncs the buttons.
                        questionAnswerProvider.setSelectedRow(dataSourceRowPulledFromDB, null)
                    }
                }
            }
        }
    }

    /**
     * A repeat-pushing lookup clears through the dialog, with the clear flag set to true; any
     * other lookup clears the answer directly.
     */
    override fun onClearClicked() {
        ViewUtils.hideKeyboard(this)
        if (answerProvider.lookupMetadata.pushesIntoRepeat()) {
            DialogAddRepeatRowsRequest.launch(activity as AbstractFormActivity, this.question, null, true)
        } else {
            clearAnswer()
        }
    }

    override fun onClick(v: View) {
        LookupRequest.launch(pageFragment.activity as AbstractFormActivity, question!!)
    }

    override fun onMapClicked() {
        LookupRequest.launch(pageFragment.activity as AbstractFormActivity, question!!)
    }

    /**
     * The map shows only when the location filter allows map selection and the view is in inline
     * mode.
     */
    override fun isMapVisible(): Boolean {
        val locationFilter = answerProvider.lookupMetadata.locationFilter
        return locationFilter != null && locationFilter.allowMapSelect && isAllowListSelect
    }

    val isAllowListSelect: Boolean
        get() = if (answerProvider.lookupMetadata.locationFilter != null) {
            answerProvider.lookupMetadata.locationFilter.allowListSelect && cursorItemsCount <= INLINE_ITEMS_MAX_COUNT
        } else {
            cursorItemsCount <= INLINE_ITEMS_MAX_COUNT
        }

    /**
     * Throws when the question is null or its provider is not a LookupSingleSelectAnswerProvider.
     */
    private val answerProvider: LookupSingleSelectAnswerProvider
        get() = question!!.answerProvider as LookupSingleSelectAnswerProvider

    private fun initializeLookupView() {
        addContentView(R.layout.question_singlechoice_lookup)
        // The button text used when there is no answer.
        defaultText = context.getString(R.string.DefaultMultiselectText)
        button.setOnClickListener(this)
    }

    /**
     * Creates this view for questions of type LOOKUP_RADIOBUTTON.
     */
    class Factory : QuestionViewFactory.TypeBasedFactory(QuestionType.LOOKUP_RADIOBUTTON) {
        override fun newInstance(parent: ViewGroup): QuestionView {
            return LookupRadioButtonView(parent)
        }
    }

    companion object {
        /**
         * The most rows still shown as inline radio buttons; with more rows the view uses the
         * button.
         */
        private const val INLINE_ITEMS_MAX_COUNT = 10
    }

}
