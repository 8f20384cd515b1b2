package com.example.hamdeltv

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Plays a movie, a season's episode list or a music list, and stores where the user stopped under
 * the key that DetailActivity and EpisodeAdapter read back.
 */
class PlayerActivity : AppCompatActivity() {

    private var player: ExoPlayer? = null
    private lateinit var txtTitle: TextView
    private lateinit var imgPoster: ImageView

    private var urls: List<String> = emptyList()
    private var titles: List<String> = emptyList()
    private var posters: List<String> = emptyList()
    // History key of each item: the post or episode id, the episode's link when its id is 0, or the track's link.
    private var keys: List<String> = emptyList()
    private var videoId = 0
    private var seriesId = 0
    private var startIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        txtTitle = findViewById(R.id.txtPlayerTitle)
        imgPoster = findViewById(R.id.imgPlayerPoster)

        videoId = intent.getIntExtra("VIDEO_ID", 0)
        seriesId = intent.getIntExtra("EXTRA_SERIES_ID", 0)
        val title = intent.getStringExtra("EXTRA_TITLE") ?: ""
        val musicUrls = intent.getStringArrayListExtra("MUSIC_PLAYLIST_URLS")
        val playlist = intent.getStringArrayListExtra("VIDEO_PLAYLIST")

        if (musicUrls != null) {
            urls = musicUrls
            titles = intent.getStringArrayListExtra("MUSIC_PLAYLIST_TITLES") ?: emptyList()
            posters = intent.getStringArrayListExtra("MUSIC_PLAYLIST_POSTERS") ?: emptyList()
            keys = urls
            startIndex = intent.getIntExtra("START_INDEX", 0)
        } else if (playlist != null) {
            urls = playlist
            val ids = intent.getIntegerArrayListExtra("VIDEO_IDS") ?: arrayListOf()
            keys = urls.mapIndexed { i, link -> ids.getOrNull(i)?.takeIf { it != 0 }?.toString() ?: link }
            startIndex = intent.getIntExtra("VIDEO_INDEX", 0)
            titles = urls.indices.map { if (it == startIndex) title else "قسمت ${it + 1}" }
        } else {
            urls = listOfNotNull(intent.getStringExtra("VIDEO_URL"))
            keys = listOf(videoId.toString())
            titles = listOf(title)
        }

        val startUrl = urls.getOrNull(startIndex)
        if (startUrl.isNullOrEmpty() || startUrl == "empty_link") {
            Toast.makeText(this, "لینک پخش موجود نیست", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val exoPlayer = ExoPlayer.Builder(this).build()
        player = exoPlayer
        findViewById<PlayerView>(R.id.playerView).player = exoPlayer
        exoPlayer.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                showItem(exoPlayer.currentMediaItemIndex)
            }
        })
        // Items without a link are played as empty entries so indexes keep matching the keys.
        exoPlayer.setMediaItems(urls.map { MediaItem.fromUri(if (it == "empty_link") "" else it) }, startIndex,
            HistoryManager(this).getSavedPosition(keys[startIndex]))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
        showItem(startIndex)
    }

    private fun showItem(index: Int) {
        txtTitle.text = titles.getOrNull(index) ?: ""
        val poster = posters.getOrNull(index)
        if (!poster.isNullOrEmpty()) {
            imgPoster.visibility = View.VISIBLE
            Glide.with(this).load(poster).into(imgPoster)
        }
    }

    override fun onPause() {
        super.onPause()
        saveProgress()
        player?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        player = null
    }

    private fun saveProgress() {
        val p = player ?: return
        val position = p.currentPosition
        val duration = p.duration
        if (duration <= 0) return
        val key = keys[p.currentMediaItemIndex]
        HistoryManager(this).addToHistory(key, position, duration, seriesId)

        val token = SessionManager(this).getToken()
        if (!token.isNullOrEmpty()) {
            val postId = if (seriesId != 0) seriesId else videoId
            val context = applicationContext
            // Not tied to this screen, so the request still goes out after it closes.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    ApiClient.getService(context).addToHistory("Bearer $token", postId, position, duration, key)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
