/*
 * Shows a five-column grid of movies for one source chosen by intent extras: a category, genre,
 * country, year, post type, actor or director, or a fixed set of posts passed as a string for
 * history and favorites. onCreate reads the extras into currentType, currentId and extraData,
 * builds the grid and loads page 1. The scroll listener then advances currentPage and calls
 * loadContent, which fetches off the main thread and appends to movieList, the list the adapter
 * displays. isLoading and isLastPage stop overlapping or pointless requests, and dispatchKeyEvent
 * keeps D-pad focus inside the grid.
 */
package com.example.hamdeltv

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ArchiveActivity : AppCompatActivity() {

    private lateinit var rvArchive: RecyclerView
    private lateinit var adapter: MovieAdapter
    /**
     * The same list instance is given to MovieAdapter; loadContent only appends to it and reports
     * the inserted range, so existing adapter positions stay valid.
     */
    private val movieList = ArrayList<MovieModel>()

    /**
     * 1-based page number sent to the API; the scroll listener increments it and a failed later
     * page decrements it.
     */
    private var currentPage = 1
    private var isLoading = false
    private var isLastPage = false

    /**
     * currentType selects the endpoint in loadContent, currentId is -1 when the intent has no ID,
     * and extraData is read only for history and favorites.
     */
    private var currentType = ""
    private var currentId = -1
    private var extraData: String = ""

    /**
     * Used both as the grid column count and as the one-row margin for the prefetch trigger and
     * the last-row key check.
     */
    private val spanCount = 5

    /**
     * Accepted values of the "TYPE" intent extra.
     */
    companion object {
        const val TYPE_CATEGORY = "CATEGORY"
        const val TYPE_COUNTRY = "COUNTRY"
        const val TYPE_GENRE = "GENRE"
        const val TYPE_YEAR = "YEAR"
        const val TYPE_HISTORY = "HISTORY"
        const val TYPE_FAVORITES = "FAVORITES"
        const val TYPE_ACTOR = "ACTOR"
        const val TYPE_DIRECTOR = "DIRECTOR"
        const val TYPE_POST_TYPE = "POST_TYPE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_archive)

        val txtTitle = findViewById<TextView>(R.id.txtPageTitle)
        rvArchive = findViewById(R.id.rvArchive)
        val progress = findViewById<ProgressBar>(R.id.progressArchive)
        val txtEmpty = findViewById<TextView>(R.id.txtEmpty)

        // EXTRA_GENRE_ID takes priority over TYPE and ID and forces genre mode; extraData stays
        // empty on this path.
        if (intent.hasExtra("EXTRA_GENRE_ID")) {
            currentType = TYPE_GENRE
            currentId = intent.getIntExtra("EXTRA_GENRE_ID", -1)
            txtTitle.text = intent.getStringExtra("EXTRA_TITLE") ?: "ژانر"
        } else {
            // A missing TYPE means category, and loadContent also falls back to category for
            // unknown types.
            currentType = intent.getStringExtra("TYPE") ?: TYPE_CATEGORY
            currentId = intent.getIntExtra("ID", -1)
            extraData = intent.getStringExtra("EXTRA_DATA") ?: ""

            val title = intent.getStringExtra("TITLE") ?: getString(R.string.app_name)
            txtTitle.text = title
        }

        val layoutManager = GridLayoutManager(this, spanCount)
        rvArchive.layoutManager = layoutManager

        adapter = MovieAdapter(movieList, isGrid = true)
        rvArchive.adapter = adapter

        rvArchive.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // History and favorites are loaded in one go, no paging
                if (currentType == TYPE_HISTORY || currentType == TYPE_FAVORITES) return

                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                if (!isLoading && !isLastPage) {
                    // Fires within one row of the end: with 40 items, first visible 20 and 15
                    // children, 35 >= 35 loads the next page; firstVisibleItemPosition is -1 when
                    // nothing is laid out.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount - spanCount
                        && firstVisibleItemPosition >= 0) {
                        // The page is advanced before the request; a failed request rolls it back,
                        // so the next scroll asks for the same page again.
                        currentPage++
                        loadContent(progress, txtEmpty)
                    }
                }
            }
        })

        loadContent(progress, txtEmpty)
    }

    private fun loadContent(progressBar: ProgressBar, emptyView: TextView) {
        // Set before the coroutine starts so scroll events during the request cannot start a
        // second one.
        isLoading = true

        // Only the first page shows the progress bar and hides the empty view; later pages load
        // behind the existing grid.
        if (currentPage == 1) {
            progressBar.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
                }

        // lifecycleScope cancels the request if the activity is destroyed, and code after
        // withContext runs back on the main thread.
        lifecycleScope.launch {
            try {
                val api = ApiClient.getService(this@ArchiveActivity)

                val newMovies = withContext(Dispatchers.IO) {
                    when (currentType) {
                        // Paged calls ask for 20 items, the same number used below to detect the
                        // last page.
                        TYPE_CATEGORY -> api.getPostsByCategory(currentId, 20, currentPage)
                        TYPE_ACTOR -> api.getPostsByActor(currentId, 20, currentPage)
                        TYPE_DIRECTOR -> api.getPostsByDirector(currentId, 20, currentPage)
                        TYPE_COUNTRY -> api.getPostsByCountry(currentId, 20, currentPage)
                        TYPE_POST_TYPE -> api.getPostsByType(currentId, 20, currentPage)
                        TYPE_GENRE -> api.getPostsByGenre(currentId, 20, currentPage)
                        TYPE_YEAR -> api.getPostsByYear(currentId, 20, currentPage)
                        TYPE_HISTORY, TYPE_FAVORITES -> {
                            // Without extraData no request is made and the empty result leads to
                            // the empty view.
                            if (extraData.isNotEmpty()) api.getPostsByIds(extraData) else emptyList()
                        }
                        else -> api.getPostsByCategory(currentId, 20, currentPage)
                    }
                }

                progressBar.visibility = View.GONE

                if (newMovies.isNotEmpty()) {
                    val startPos = movieList.size
                    movieList.addAll(newMovies)
                    adapter.notifyItemRangeInserted(startPos, newMovies.size)

                    // A page of 12 items ends paging while a full 20 keeps it going; history and
                    // favorites end after their single call.
                    if (newMovies.size < 20 || currentType == TYPE_HISTORY || currentType == TYPE_FAVORITES) {
                        isLastPage = true
                    }
                } else {
                    // An empty result ends paging; the empty view appears only on page 1, since
                    // later pages already have items on screen.
                    isLastPage = true
                    if (currentPage == 1) {
                        emptyView.visibility = View.VISIBLE
                        emptyView.text = "موردی یافت نشد"
                    }
                }

            } catch (e: Exception) {
                progressBar.visibility = View.GONE

                // A first-page failure leaves currentPage at 1 and shows the error in the empty
                // view instead of a toast.
                if (currentPage == 1) {
                    emptyView.visibility = View.VISIBLE
                    emptyView.text = "خطا در دریافت اطلاعات"
                } else {
                    currentPage--
                    Toast.makeText(this@ArchiveActivity, "خطا در دریافت صفحه بعد", Toast.LENGTH_SHORT).show()
                }
            } finally {
                // Cleared on both success and failure so the next scroll can retry.
                isLoading = false
            }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            val focusedView = currentFocus
            if (focusedView != null) {
                val holder = rvArchive.findContainingViewHolder(focusedView)
                // Only DOWN presses on a view inside the grid are checked; all other keys take the
                // default path.
                if (holder != null && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    val position = rvArchive.getChildAdapterPosition(focusedView)
                    val totalCount = rvArchive.adapter?.itemCount ?: return super.dispatchKeyEvent(event)

                    // Swallow DOWN on the last row so focus does not leave the grid
                    if (position >= totalCount - spanCount) {
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }
}
