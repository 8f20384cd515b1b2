/*
 * Shows all genres in a four-column grid. It starts a lifecycle-scoped coroutine that fetches the
 * genre list on the IO dispatcher. Back on the main thread, it hides the spinner and either
 * installs a GenresAdapter or shows a toast if the list is empty. Tapping a genre opens
 * MainActivity with that genre's id and name as extras. Any exception from the fetch also hides
 * the spinner and shows a connection-error toast.
 */
package com.example.hamdeltv

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GenresActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_genres)

        val rvGenres = findViewById<RecyclerView>(R.id.rvGenres)
        val progress = findViewById<ProgressBar>(R.id.progressGenres)

        // ساخت گرید 4 ستونه
        rvGenres.layoutManager = GridLayoutManager(this, 4)

        // lifecycleScope cancels this coroutine when the activity is destroyed, so the view
        // updates below do not run after that.
        lifecycleScope.launch {
            try {
                // گرفتن لیست ژانرها از سرور
                val genres = withContext(Dispatchers.IO) {
                    ApiClient.getService(this@GenresActivity).getAllGenres()
                }

                // The spinner is hidden on both the success path and the error path.
                progress.visibility = View.GONE

                if (genres.isNotEmpty()) {
                    rvGenres.adapter = GenresAdapter(genres) { genre ->
                        // با انتخاب ژانر، صفحه اصلی با شناسه و نام آن ژانر باز می‌شود
                        val intent = Intent(this@GenresActivity, MainActivity::class.java).apply {
                            putExtra("OPEN_GENRE_ID", genre.id)
                            putExtra("OPEN_GENRE_NAME", genre.name)
                        }
                        startActivity(intent)
                    }
                } else {
                    Toast.makeText(this@GenresActivity, "ژانری یافت نشد", Toast.LENGTH_SHORT).show()
                }

            } catch (e: Exception) {
                progress.visibility = View.GONE
                Toast.makeText(this@GenresActivity, "خطا در اتصال به سرور", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
