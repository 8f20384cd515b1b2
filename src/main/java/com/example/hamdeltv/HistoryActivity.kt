/*
 * Shows the signed-in user's watch history in a four-column grid and reloads it each time the
 * screen resumes. The list comes from the server on the IO dispatcher. Each movie's progress is
 * replaced by the position and duration that HistoryManager stored on the device, when both are
 * above zero. A signed-out user, an empty result and an error each end with the spinner hidden and
 * a message in txtEmpty in place of new grid content.
 */
package com.example.hamdeltv

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HistoryActivity : AppCompatActivity() {

    private lateinit var rvHistory: RecyclerView
    private lateinit var progressHistory: ProgressBar
    private lateinit var txtEmpty: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)

        rvHistory = findViewById(R.id.rvHistory)
        progressHistory = findViewById(R.id.progressHistory)
        txtEmpty = findViewById(R.id.txtHistoryEmpty)

        rvHistory.layoutManager = GridLayoutManager(this, 4)
    }

    override fun onResume() {
        super.onResume()
        loadHistory()
    }

    private fun loadHistory() {
        // The spinner appears only while the grid has nothing to show, so a reload on resume keeps
        // the old list on screen without covering it.
        if (rvHistory.adapter == null || rvHistory.adapter!!.itemCount == 0) progressHistory.visibility = View.VISIBLE
        txtEmpty.visibility = View.GONE

        lifecycleScope.launch {
            try {
                val sessionManager = SessionManager(this@HistoryActivity)
                val apiService = ApiClient.getService(this@HistoryActivity)
                val localHistoryManager = HistoryManager(this@HistoryActivity)

                if (sessionManager.isLoggedIn()) {
                    // Any failure in the request or the mapping is caught inside this block and
                    // turns into an empty list, so it shows the empty-history text, not the
                    // general error.
                    val serverList = withContext(Dispatchers.IO) {
                        try {
                            val serverHistory = apiService.getUserHistory("Bearer " + sessionManager.getToken())
                            if (serverHistory.isEmpty()) return@withContext emptyList()

                            return@withContext serverHistory.map { movie ->
                                val movieIdStr = movie.id.toString()
                                val localPos = localHistoryManager.getSavedPosition(movieIdStr)
                                val localDur = localHistoryManager.getDuration(movieIdStr)

                                // The stored values come back as 0 when the movie's id has no
                                // entry. For id 42 with "42_pos" 120000 and "42_dur" 5400000, the
                                // local UserProgress wins, while a missing entry keeps the
                                // server's progress.
                                if (localPos > 0 && localDur > 0) {
                                    // آبجکت را کپی می‌کنیم و progress جدید را جایگزین می‌کنیم
                                    movie.copy(userProgress = UserProgress(localPos, localDur))
                                } else {
                                    movie
                                }
                            }
                        } catch (e: Exception) {
                            return@withContext emptyList()
                        }
                    }

                    progressHistory.visibility = View.GONE

                    if (serverList.isNotEmpty()) {
                        rvHistory.adapter = MovieAdapter(
                            serverList.toMutableList(),
                            isGrid = true
                        )
                    } else {
                        txtEmpty.visibility = View.VISIBLE
                        txtEmpty.text = getString(R.string.history_empty)
                    }

                } else {
                    progressHistory.visibility = View.GONE
                    txtEmpty.visibility = View.VISIBLE
                    txtEmpty.text = "لطفا وارد حساب کاربری شوید"
                }

            } catch (e: Exception) {
                progressHistory.visibility = View.GONE
                txtEmpty.visibility = View.VISIBLE
                txtEmpty.text = getString(R.string.error_fetch_general)
            }
        }
    }
}
