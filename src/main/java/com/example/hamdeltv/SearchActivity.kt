/*
 * Searches posts through a remote service and shows the results in a four-column grid that works
 * with both touch and a TV remote. The search button, the keyboard's search action and a delayed
 * search while typing all lead to performSearch. Two jobs hold shared state: searchJob is the
 * pending typing delay and requestJob is the running request. Each new trigger cancels the job of
 * the same kind before starting another. Pressing D-pad down in the text field moves focus into
 * the results.
 */
package com.example.hamdeltv

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchActivity : AppCompatActivity() {

    private lateinit var etSearch: EditText
    private lateinit var rvSearch: RecyclerView
    private lateinit var progressSearch: ProgressBar
    private lateinit var txtNoResult: TextView
    private lateinit var btnDoSearch: ImageButton
    private lateinit var txtStatus: TextView

    /**
     * Pending delayed search from typing, cancelled and replaced on every text change.
     */
    private var searchJob: Job? = null
    /**
     * The request started by the latest performSearch call.
     */
    private var requestJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        initViews()
        setupSearchLogic()
    }

    private fun initViews() {
        etSearch = findViewById(R.id.etSearch)
        rvSearch = findViewById(R.id.rvSearchResults)
        progressSearch = findViewById(R.id.progressSearch)
        txtNoResult = findViewById(R.id.txtNoResult)
        btnDoSearch = findViewById(R.id.btnDoSearch)
        txtStatus = findViewById(R.id.txtStatus)

        // Four columns per row, so a remote moves across four posters before wrapping to the next
        // row.
        rvSearch.layoutManager = GridLayoutManager(this, 4)
        rvSearch.setHasFixedSize(true)

        // فوکوس‌پذیر کردن لیست
        rvSearch.isFocusable = true
        rvSearch.isFocusableInTouchMode = true
        // Children get focus first; the list itself takes focus only when no child can take it.
        rvSearch.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    }

    private fun showKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etSearch.windowToken, 0)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupSearchLogic() {
        // 1. نمایش اتوماتیک کیبورد
        etSearch.requestFocus()
        // Focus is taken at once, but the keyboard is asked for 300 ms later through a posted
        // runnable instead of in this call.
        etSearch.postDelayed({ showKeyboard(etSearch) }, 300)

        // 2. دکمه جستجو
        btnDoSearch.setOnClickListener {
            val query = etSearch.text.toString()
            // Queries shorter than two characters are ignored here: "a" does nothing, "ab"
            // searches.
            if (query.length >= 2) {
                performSearch(query)
                hideKeyboard()
            }
        }

        // 3. پشتیبانی از کلیک روی کیبورد تلفن (Search)
        etSearch.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // Unlike the button, this path has no length check, so any text, including an
                // empty one, is sent.
                performSearch(v.text.toString())
                hideKeyboard()
                rvSearch.requestFocus()
                true
            } else false
        }

        // 4. پشتیبانی از دکمه پایین در ریموت تلویزیون
        etSearch.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // The key is consumed only when the grid has items; otherwise returning false
                    // leaves normal focus handling in place.
                    if (rvSearch.adapter != null && rvSearch.adapter!!.itemCount > 0) {
                        // This returns null when position 0 is not laid out yet; focus then goes
                        // to the RecyclerView, which passes it on to a child.
                        val holder = rvSearch.findViewHolderForAdapterPosition(0)
                        if (holder?.itemView != null) {
                            holder.itemView.requestFocus()
                        } else {
                            rvSearch.requestFocus()
                        }
                        return@setOnKeyListener true
                    }
                }
            }
            false
        }

        // 5. جستجوی زنده هنگام تایپ (با تأخیر)
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Debounce example: typing "ab" and then "abc" within 1.5 s cancels the first job.
                // Only "abc" is searched, 1.5 s after the last keystroke.
                searchJob?.cancel()
                searchJob = lifecycleScope.launch {
                    delay(1500) // 1.5 ثانیه صبر تا جستجو شروع شود
                    if (!s.isNullOrEmpty() && s.length >= 2) {
                        performSearch(s.toString())
                    }
                }
            }
        })
    }

    private fun performSearch(query: String) {
        // The loading state is shown before the request starts, and every outcome below that is
        // not a cancellation hides it again.
        progressSearch.visibility = View.VISIBLE
        txtNoResult.visibility = View.GONE
        txtStatus.visibility = View.VISIBLE
        txtStatus.text = "در حال جستجو..."

        // A newer search cancels the one still running, so an older answer never replaces its list.
        requestJob?.cancel()
        requestJob = lifecycleScope.launch {
            try {
                // The network call runs on the IO dispatcher, and lifecycleScope resumes on the
                // main thread, so the view updates below run on the UI thread.
                val results = withContext(Dispatchers.IO) {
                    ApiClient.getService(this@SearchActivity).searchPosts(query)
                }

                progressSearch.visibility = View.GONE
                txtStatus.visibility = View.GONE

                if (results.isNotEmpty()) {
                    // ۱. حذف تکراری‌های خروجی از سمت API (ID یکسان)
                    val uniqueList = results.distinctBy { it.id }

                    // ۲. ساخت آداپتر با نمایش عنوان
                    val adapter = MovieAdapter(
                        movies = uniqueList.toMutableList()
                    )

                    // A fresh adapter replaces the previous one, so the grid holds only this
                    // query's results.
                    rvSearch.adapter = adapter
                } else {
                    // The adapter is removed so results from an earlier query are not left under
                    // the "not found" message.
                    rvSearch.adapter = null
                    txtNoResult.visibility = View.VISIBLE
                    txtNoResult.text = "موردی یافت نشد"
                }
            } catch (e: CancellationException) {
                // Replaced by a newer search, which shows its own result.
            } catch (e: Exception) {
                // The adapter is not touched here, so results from the previous search stay
                // visible under the error text.
                progressSearch.visibility = View.GONE
                txtStatus.visibility = View.GONE
                txtNoResult.visibility = View.VISIBLE
                txtNoResult.text = "خطا در ارتباط با سرور"
            }
        }
    }
}
