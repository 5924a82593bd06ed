/*
 * A form widget that wraps a Spinner and keeps a parallel array of values, so the label shown at
 * index i maps to listValue[i]. The fields that initDataFromStyleable reads from XML attributes
 * are applied by updateUI: it sets the hint, background, enabled state and tap callback. Each
 * setup method installs an adapter over the labels and replaces listValue. Most setup methods also
 * attach a selection listener, which copies the chosen label and value into name and value and
 * then forwards them to an OnItemSelectedListener. setPositionByValue and setPosition select
 * through listValue, so a setup call has to come before them.
 */
package com.selnelor.applock.pro.utils.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.SpinnerAdapter
import android.widget.TextView

import com.core.BaseCustomLayout
import com.utils.ext.setBackgroundColorz
import com.utils.ext.setDrawableEnd
import com.utils.ext.setTextColorz
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.utils.AppMode
import com.selnelor.applock.pro.utils.ChangeModeHelper

class CustomSpinnerMc(context: Context, attributeSet: AttributeSet) :
    BaseCustomLayout(context, attributeSet) {
    /**
     * Fired from the Spinner's touch listener on finger-up; while it is null, taps still open the
     * dropdown but nothing is notified.
     */
    private var onTouchClickSpinner: OnTouchClickSpinner? = null

    override fun getLayoutId(): Int {
        return R.layout.item_custom_spinner_mc
    }

    override fun updateUI() {
        // A null or empty hint leaves the current adapter untouched; a non-empty one replaces it
        // with a single-entry hint adapter.
        textHintSpinner?.let {
            if (it.isNotEmpty()) {
                setSpinnerHint(it)
            }
        }
        // The white fill is applied only when the isSetBackground attribute is false; the default
        // true keeps the layout's own background.
        if (!isSetBackground) {
            findViewById<Spinner>(R.id.spinnerMc).setBackgroundColorz(R.color.clr_white)
        }

        // Uses isEnable from the attributes, which defaults to true when the attribute is absent.
        setSpinnerEnabled(isEnable)
        // Returning false lets the Spinner still handle the touch and open its dropdown. onClick
        // runs once per tap, when the finger lifts.
        findViewById<Spinner>(R.id.spinnerMc).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // A null event compares unequal to ACTION_UP, so no callback fires for it.
                if (event?.action == MotionEvent.ACTION_UP) onTouchClickSpinner?.onClick()
                return false
            }

        })
    }

    interface OnTouchClickSpinner {
        fun onClick()
    }


    /**
     * Builds a one-item list whose label is the trimmed hint and whose value is "-1". For example,
     * setSpinnerHint("  Choose ") shows "Choose" with listValue ["-1"], and replaces any earlier
     * labels and values.
     */
    fun setSpinnerHint(hint: String) {
        val lstHint = arrayOf(hint.trim())
        val lstValue = arrayOf("-1")
        setupDefaultSpinner(context, lstHint, lstValue, null)
    }

    /**
     * Same as the single-argument form, except the caller picks the value; only the hint is
     * trimmed, not the value.
     */
    fun setSpinnerHint(hint: String, value: String) {
        val lstHint = arrayOf(hint.trim())
        val lstValue = arrayOf(value)
        setupDefaultSpinner(context, lstHint, lstValue, null)
    }


    var title: String? = ""
    /**
     * value and name hold the last selection's value and label; the setup listeners write them,
     * and both stay empty until a selection is delivered.
     */
    var value = ""
    var name = ""
    private var isRequired = true
    var isEnable = true


    var textHintSpinner: String? = ""
    var isShowTitle = true
    var isSetBackground = true

    override fun getStyleableId(): IntArray {
        return R.styleable.CustomSpinner
    }

    /**
     * Absent booleans default to true, and absent strings come back as null.
     */
    override fun initDataFromStyleable(typedArray: TypedArray) {
        title = typedArray.getString(R.styleable.CustomSpinner_spinnerTitle)
        isRequired = typedArray.getBoolean(R.styleable.CustomSpinner_isRequired, true)
        isEnable = typedArray.getBoolean(R.styleable.CustomSpinner_isEnable, true)
        isShowTitle = typedArray.getBoolean(R.styleable.CustomSpinner_isShowTitle, true)
        isSetBackground = typedArray.getBoolean(R.styleable.CustomSpinner_isSetBackground, true)
        textHintSpinner = typedArray.getString(R.styleable.CustomSpinner_textHintSpinner)
        super.initDataFromStyleable(typedArray)
    }

    fun setRequired(b: Boolean) {
    }

    /**
     * Parallel to the adapter's labels by index, and replaced by every setup call. The selection
     * listeners, setPositionByValue and setPosition all read it.
     */
    var listValue: Array<String> = arrayOf()
    fun getOnTouchClickSpinner(): OnTouchClickSpinner? {
        return onTouchClickSpinner
    }

    fun setOnTouchClickSpinner(onTouchClickSpinner: OnTouchClickSpinner?) {
        this.onTouchClickSpinner = onTouchClickSpinner
    }

    /**
     * Toggles both the Spinner and its wrapping LinearLayout, so the two stay in the same enabled
     * state.
     */
    fun setSpinnerEnabled(isEnable: Boolean) {
        findViewById<Spinner>(R.id.spinnerMc).isEnabled = isEnable
        findViewById<LinearLayout>(R.id.ln_custom_spinner).isEnabled = isEnable
    }

    /**
     * Installs a CustomSpinnerAdapter with the drop arrow and default text colour. It does not
     * touch the Spinner's item-selected listener, so a listener from an earlier setup call stays
     * attached and reads the new listValue.
     */
    fun setupDefaultSpinner(
        context: Context,
        array: Array<String>,
        arrayValue: Array<String>,
        listener: OnItemSelectedListener?
    ) {
        val mySpinnerArrayAdapter = CustomSpinnerAdapter(
            context,
            array
        )
        listValue = arrayValue
        findViewById<Spinner>(R.id.spinnerMc).adapter = mySpinnerArrayAdapter
    }

    /**
     * Labels double as values here, since listValue is the same array, so value always equals name
     * after a selection.
     */
    fun setupSpinner(array: Int, textBlue: Boolean, listener: OnItemSelectedListener) {
        val arrays = resources.getStringArray(array)
        val mySpinnerArrayAdapter = CustomSpinnerAdapter(
            context,
            arrays,
            textBlue = textBlue
        )
        listValue = arrays
        findViewById<Spinner>(R.id.spinnerMc).adapter = mySpinnerArrayAdapter

        findViewById<Spinner>(R.id.spinnerMc).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                // Starts at -1 so the first callback, including the Spinner's initial selection of
                // position 0 after layout, goes through. Repeat callbacks for the same position
                // are dropped: selections 0, 0, 2 reach the listener as 0 and 2 only.
                var currentPos = -1
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    // An empty listValue skips the whole update, so value, name and currentPos
                    // stay as they were.
                    if (listValue.isNotEmpty()) {
                        if (currentPos == pos)
                            return
                        currentPos = pos
                        value = listValue[pos]
                        name = arrays[pos]

                        listener.onItemSelected(pos, name, value)
                    }
                }
            }
    }

    /**
     * Supplies the collapsed view from item_text_spinner_not_drop, reusing convertView, and
     * dropdown rows from item_text_spinner_mc. isShowDrop adds an end drawable chosen by the app's
     * night mode, and textBlue colours only the collapsed text.
     */
    class CustomSpinnerAdapter(
        private val context: Context,
        private val items: Array<String>, private val isShowDrop: Boolean = true,
        private val textBlue: Boolean = false

    ) :
        BaseAdapter(), SpinnerAdapter {
        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        /**
         * Inflates a fresh row for every call because convertView is ignored; the layout's root
         * must be a TextView for the cast to hold.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val tv =
                View.inflate(context, R.layout.item_text_spinner_mc, null) as TextView
            tv.text = items[position]
            return tv
        }

        /**
         * Ids are simply positions, so the id passed to onItemSelected equals pos.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Reuses convertView by casting it straight to TextView, which relies on every
            // collapsed view coming from this adapter.
            val tv =
                if (convertView != null) convertView as TextView else View.inflate(
                    context,
                    R.layout.item_text_spinner_not_drop,
                    null
                ) as TextView
            if (isShowDrop) {
                // Picks ic_drop_spinner when the stored mode equals AppMode.Night.value, and
                // ic_drop_dark for any other mode.
                if (ChangeModeHelper.getChangeMode(context) == AppMode.Night.value)
                    tv.setDrawableEnd( R.drawable.ic_drop_spinner)
                else
                    tv.setDrawableEnd( R.drawable.ic_drop_dark)
            }

            tv.text = items[position]
            if (textBlue)
                tv.setTextColorz( R.color.clr_blue)
            return tv
        }

    }

    /**
     * Labels and values come from two resource arrays paired by index. The values array needs an
     * entry for every label index, because listValue[pos] is read on each new selection.
     */
    fun setupSpinnerWithValue(
        array: Int,
        values: Int,
        listener: OnItemSelectedListener
    ) {
        val arrays = resources.getStringArray(array)
        val arrayValues = resources.getStringArray(values)
        val myspinnerArrayAdapter = CustomSpinnerAdapter(
            context,
            arrays
        )
        listValue = arrayValues
        findViewById<Spinner>(R.id.spinnerMc).adapter = myspinnerArrayAdapter

        findViewById<Spinner>(R.id.spinnerMc).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                var currentPos = -1
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    if (listValue.isNotEmpty()) {
                        if (currentPos == pos)
                            return
                        currentPos = pos
                        value = listValue[pos]
                        name = arrays[pos]

                        listener.onItemSelected(pos, name, value)
                    }
                }
            }
    }

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int, name: String, value: String)
    }

    /**
     * Same pairing as setupSpinnerWithValue, but with caller-supplied arrays and isShowDrop false,
     * so no end drawable is set.
     */
    fun setupSpinnerWithNoDrop(
        arrays: Array<String>,
        values: Array<String>,
        listener: OnItemSelectedListener
    ) {

        val myspinnerArrayAdapter = CustomSpinnerAdapter(
            context,
            arrays, false
        )
        listValue = values
        findViewById<Spinner>(R.id.spinnerMc).adapter = myspinnerArrayAdapter

        findViewById<Spinner>(R.id.spinnerMc).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                var currentPos = -1

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    if (listValue.isNotEmpty()) {
                        if (currentPos == pos)
                            return
                        currentPos = pos
                        value = listValue[pos]
                        name = arrays[pos]

                        listener.onItemSelected(pos, name, value)
                    }
                }
            }
    }

    /**
     * Uses one resource array as both labels and values, and shows no drop arrow.
     */
    fun setupSpinnerWithNoDrop(
        array: Int,
        listener: OnItemSelectedListener
    ) {
        val arrays = resources.getStringArray(array)
        val myspinnerArrayAdapter = CustomSpinnerAdapter(
            context,
            arrays, false
        )
        listValue = arrays
        findViewById<Spinner>(R.id.spinnerMc).adapter = myspinnerArrayAdapter

        findViewById<Spinner>(R.id.spinnerMc).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                var currentPos = -1

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    if (listValue.isNotEmpty()) {
                        if (currentPos == pos)
                            return
                        currentPos = pos
                        value = listValue[pos]
                        name = arrays[pos]

                        listener.onItemSelected(pos, name, value)
                    }
                }

            }
    }

    /**
     * Uses the platform ArrayAdapter, with item_spinner_not_drop for the collapsed view and the
     * platform dropdown row layout. This listener has no empty check, so listValue must hold an
     * entry for each label index.
     */
    fun setupSpinner(
        array: Int,
        arrayValue: Int,
        listener: OnItemSelectedListener?
    ) {
        listValue = resources.getStringArray(arrayValue)
        val adapter = ArrayAdapter.createFromResource(
            context, array, R.layout.item_spinner_not_drop
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinnerMc).adapter = adapter
        findViewById<Spinner>(R.id.spinnerMc).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {

                var currentPos = -1

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    if (currentPos == pos)
                        return
                    currentPos = pos
                    value = listValue[pos]
                    // Reloads the whole string array from resources on every new selection, just
                    // to read one label.
                    name = resources.getStringArray(array)[pos]
                    if (listener != null) {
                        // The label passed on is the adapter's item text, which matches name
                        // because both come from the same resource array.
                        listener.onItemSelected(pos, adapter.getItem(pos)!!.toString(), listValue[pos])
                    }
                }

            }
    }

    /**
     * In-memory variant of the resource-based setupSpinner. With a null listener, a selection
     * still updates value and name.
     */
    fun setupSpinner(
        array: Array<String>,
        arrayValue: Array<String>,
        listener: OnItemSelectedListener?
    ) {
        listValue = arrayValue
        val adapter = ArrayAdapter<String>(
            context, R.layout.item_spinner_not_drop, array
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinnerMc).adapter = adapter
        findViewById<Spinner>(R.id.spinnerMc).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {

                var currentPos = -1
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    if (listValue.isNotEmpty()) {
                        if (currentPos == pos)
                            return
                        currentPos = pos
                        value = listValue[pos]
                        name = array[pos]
                        listener?.onItemSelected(pos, adapter.getItem(pos)!!.toString(), listValue[pos])
                    }
                }

            }
    }

    /**
     * Same as the array-based setupSpinner, but without the empty check. arrayValue must therefore
     * cover every index of array, or the first selection fails when it reads listValue[pos].
     */
    fun initSpinner(
        array: Array<String>,
        arrayValue: Array<String>,
        listener: OnItemSelectedListener?
    ) {
        listValue = arrayValue
        val adapter = ArrayAdapter(
            context, R.layout.item_spinner_not_drop, array
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinnerMc).adapter = adapter
        findViewById<Spinner>(R.id.spinnerMc).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {

                var currentPos = -1

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    if (currentPos == pos)
                        return
                    currentPos = pos
                    value = listValue[pos]
                    name = array[pos]
                    listener?.onItemSelected(pos, adapter.getItem(pos)!!.toString(), listValue[pos])
                }

            }
    }

    /**
     * The match ignores case and stops at the first hit: with listValue ["en", "EN"], the value
     * "En" selects index 0. With no match the selection is left unchanged.
     */
    fun setPositionByValue(value: String) {
        for (i in 0 until listValue.size) {
            if (listValue[i].equals(value, true)) {
                Log.d("CUSTOM SPINNER", "SELECT ITEM $i")
                // setSelection can trigger the installed listener, which then updates value and
                // name, unless the index equals that listener's currentPos.
                findViewById<Spinner>(R.id.spinnerMc).setSelection(i)
                break
            }
        }
    }

    /**
     * Does nothing when listValue is empty. Only ArrayIndexOutOfBoundsException is caught and
     * printed; any other exception from setSelection propagates.
     */
    fun setPosition(pos: Int) {
        if (listValue.isNotEmpty())
            try {
                findViewById<Spinner>(R.id.spinnerMc).setSelection(pos)

            } catch (ex: ArrayIndexOutOfBoundsException) {
                ex.printStackTrace()
            }
    }

    /**
     * Selects index 0 directly, without consulting listValue, so it works even when no values were
     * supplied.
     */
    fun setFirstPosition() {
        findViewById<Spinner>(R.id.spinnerMc).setSelection(0)
    }
}
