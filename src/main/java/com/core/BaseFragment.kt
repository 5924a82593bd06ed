package com.core

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.Subject
import android.text.Editable
import android.text.TextWatcher

/**
 * Inflates getLayoutId and calls updateUI once the view exists. Disposables added with addDispose
 * are cleared when the view is destroyed.
 */
abstract class BaseFragment : Fragment() {
    private val disposables = CompositeDisposable()
    private var loadingDialog: ProgressDialog? = null

    abstract fun getLayoutId(): Int

    abstract fun updateUI(savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateUI(savedInstanceState)
    }

    override fun onDestroyView() {
        disposables.clear()
        hideDialog()
        super.onDestroyView()
    }

    fun openFragment(containerId: Int, clazz: Class<*>, bundle: Bundle?, addToBackStack: Boolean) {
        val fragment = childFragmentManager.fragmentFactory.instantiate(requireContext().classLoader, clazz.name)
        fragment.arguments = bundle
        addFragment(childFragmentManager, containerId, fragment, addToBackStack)
    }

    fun setUpRcv(recyclerView: RecyclerView, adapter: RecyclerView.Adapter<*>) {
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
    }

    @JvmName("setUpRcvExt")
    fun RecyclerView.setUpRcv(adapter: RecyclerView.Adapter<*>) = setUpRcv(this, adapter)

    fun toast(text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    fun onBackPressed() {
        activity?.onBackPressed()
    }

    fun finish() {
        activity?.finish()
    }

    fun showDialog() {
        if (loadingDialog == null) loadingDialog = ProgressDialog(requireContext()).apply { setCancelable(false) }
        loadingDialog?.show()
    }

    fun hideDialog() {
        loadingDialog?.dismiss()
    }

    fun addDispose(vararg disposable: Disposable) {
        disposables.addAll(*disposable)
    }

    /** Sends every text change of editText to subject. */
    fun receiveTextChangesFrom(subject: Subject<String>, editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                subject.onNext(s.toString())
            }
        })
    }

    fun hideKeyboard() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
