/*
 * Full-screen dialog that hands the caller's AppListAdapter to its own RecyclerView, so filtering
 * here changes the data that same adapter serves everywhere. Each edit passes the whole text to
 * the adapter's Filter. resetData empties the box and puts backUpApp back into appInfos.
 */
package com.selnelor.applock.pro.utils

import android.app.Activity
import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selnelor.applock.pro.R
import com.selnelor.applock.pro.ui.chooseapp.adapter.AppListAdapter

/** A full-screen search box filtering the app list adapter by name. */
class DialogSearch(activity: Activity, private val adapter: AppListAdapter) :
    Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar) {
    private val edtSearch: EditText

    init {
        setContentView(R.layout.dialog_search)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        findViewById<RecyclerView>(R.id.rcvSearch).apply {
            layoutManager = LinearLayoutManager(context)
            // Inside apply, a bare adapter would mean the RecyclerView's own property, so the
            // qualified name is needed to reach the constructor argument.
            adapter = this@DialogSearch.adapter
        }
        edtSearch = findViewById(R.id.edtSearch)
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // This runs after every change, including the setText("") in resetData, which
                // filters with an empty query.
                adapter.filter.filter(s)
            }
        })
        findViewById<android.view.View>(R.id.btnCloseSearch).setOnClickListener { dismiss() }
    }

    /** Clears the query and shows the full list again. */
    fun resetData() {
        edtSearch.setText("")
        adapter.appInfos = adapter.backUpApp
    }
}
