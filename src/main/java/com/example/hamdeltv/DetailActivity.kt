/*
 * Shows one post (film, series or music album) on a D-pad-driven screen and decides how it can be
 * played. onCreate reads the intent extras and shows the passed poster and title at once. It then
 * calls fetchMovieDetails, which loads the full post off the main thread, swaps in a newer poster
 * if there is one, binds it, and starts the similar, actor, extras and comment loads side by side.
 * setupPlayLogic picks one of four states from the post and the session: a music playlist, a
 * season list, a single play button, or a login or purchase prompt. The actor overlay and the back
 * handler share overlayContainer and lastClickedActorView, and dispatchKeyEvent stops D-pad focus
 * from running off the ends of horizontal lists.
 */
package com.example.hamdeltv

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.facebook.shimmer.ShimmerFrameLayout

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * Holds every view reference in lateinit fields set in initViews. Code that can run before or
 * without initViews, such as the back handler, onResume and loadComments, checks isInitialized
 * first.
 */
class DetailActivity : AppCompatActivity() {

    /**
     * Stays 0 when the intent has no EXTRA_ID, and then no details are fetched. It is the key for
     * favorites, for saved playback history (as a string) and for removing this post from the
     * similar list.
     */
    internal var movieId = 0
    /**
     * Kept so fetchMovieDetails can skip reloading when the resolved poster URL equals this one.
     */
    private var passedPosterUrl: String? = null
    /**
     * Used with movieId to build the Glide signature key, so a changed modified value gets past
     * cached images.
     */
    private var passedModifiedDate: String? = null
    /**
     * Set in setupPlayLogic from getSafeOnlineLink and read inside the play button click listener.
     */
    private var videoUrl: String? = ""

    internal lateinit var session: SessionManager

    private lateinit var favManager: FavoritesManager
    private lateinit var imgFavIcon: ImageView
    private lateinit var txtFavLabel: TextView

    /**
     * True when serialData has at least one entry; it picks the season list over the single play
     * button.
     */
    private var isSerial = false
    /**
     * Focus goes back to this view when the actor overlay is closed with Back; if it is null,
     * btnPlay gets focus.
     */
    internal var lastClickedActorView: View? = null

    /**
     * scrollDetail and layoutDetailContent point to the same view; the scroll type is needed for
     * scrollToCenter, the plain View for showing and hiding.
     */
    private lateinit var scrollDetail: NestedScrollView
    private lateinit var layoutDetailContent: View
    private lateinit var shimmerDetail: ShimmerFrameLayout

    private lateinit var btnPlay: FrameLayout
    private lateinit var txtPlayText: TextView

    private lateinit var viewMovieProgress: View

    private lateinit var rvSeasons: RecyclerView
    private lateinit var btnFavContainer: LinearLayout

    private lateinit var txtImdb: TextView
    private lateinit var layoutImdb: View
    private lateinit var txtYear: TextView
    private lateinit var txtTime: TextView
    private lateinit var txtBadgeDub: TextView
    private lateinit var txtBadgeSub: TextView

    internal lateinit var rvSimilar: RecyclerView
    internal lateinit var layoutSimilar: View
    internal lateinit var rvActors: RecyclerView
    internal lateinit var layoutActors: View

    internal lateinit var rvDetailGenres: RecyclerView

    private lateinit var imgBackground: ImageView
    private lateinit var imgPosterDetail: ImageView

    /**
     * These overlay views make up the actor archive panel that covers the detail content while it
     * is open.
     */
    private lateinit var overlayContainer: FrameLayout
    private lateinit var txtOverlayTitle: TextView
    private lateinit var rvOverlayGrid: RecyclerView
    private lateinit var progressOverlay: ProgressBar
    private lateinit var imgOverlayActor: ImageView

    private lateinit var rvComments: RecyclerView
    private lateinit var btnAddCommentContainer: View
    private lateinit var progressComments: ProgressBar
    private lateinit var txtNoComments: TextView

    internal lateinit var txtDirector: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)

        // مقداردهی مدیریتها
        session = SessionManager(this)
        favManager = FavoritesManager(this)

        // getIntExtra falls back to 0, which onCreate treats as "nothing to load".
        movieId = intent.getIntExtra("EXTRA_ID", 0)
        passedPosterUrl = intent.getStringExtra("EXTRA_POSTER_URL")
        passedModifiedDate = intent.getStringExtra("EXTRA_MODIFIED")
        val passedTitle = intent.getStringExtra("EXTRA_TITLE")

        // Registered before initViews so Back works even if initViews fails. An open overlay is
        // closed first, and only after that does Back finish the activity.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The isInitialized check covers a Back press after initViews threw before
                // overlayContainer was assigned.
                if (this@DetailActivity::overlayContainer.isInitialized && overlayContainer.isVisible) {
                    overlayContainer.visibility = View.GONE
                    layoutDetailContent.visibility = View.VISIBLE
                    // requestFocus returns a non-null Boolean, so btnPlay is used only when
                    // lastClickedActorView is null, not when the focus request fails.
                    lastClickedActorView?.requestFocus() ?: btnPlay.requestFocus()
                } else {
                    finish()
                }
            }
        })

        // Must run before loadImagesFast and the title lookup, because those write into views that
        // initViews finds.
        initViews()

        passedPosterUrl?.let {
            if (it.isNotEmpty()) {
                // With movieId 42 and no EXTRA_MODIFIED the key is "42_". fetchMovieDetails builds
                // the same form from the fetched post.
                val signatureKey = "${movieId}_${passedModifiedDate ?: ""}"
                loadImagesFast(it, signatureKey)
            }
        }
        passedTitle?.let { if (it.isNotEmpty()) findViewById<TextView>(R.id.txtTitleDetail).text = it }
        // A movieId of 0 leaves only the passed poster and title on screen.
        if (movieId != 0) fetchMovieDetails()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the progress bar when the user comes back, for example from PlayerActivity.
        // The guard skips it if initViews failed before btnPlay was set.
        if (this::btnPlay.isInitialized) updateMovieProgress()
    }

    private fun initViews() {
        try {
            shimmerDetail = findViewById(R.id.shimmerDetail)
            scrollDetail = findViewById(R.id.layoutDetailContent)
            layoutDetailContent = scrollDetail
            // The shimmer is hidden straight away: content is shown at once and filled in as data
            // arrives.
            shimmerDetail.visibility = View.GONE
            layoutDetailContent.visibility = View.VISIBLE

            findViewById<ImageButton>(R.id.btnBack).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
            btnFavContainer = findViewById(R.id.btnFavContainer)
            imgFavIcon = findViewById(R.id.imgFavIcon)
            txtFavLabel = findViewById(R.id.txtFavLabel)

            btnPlay = findViewById(R.id.btnPlay)
            txtPlayText = findViewById(R.id.txtPlayText)
            viewMovieProgress = findViewById(R.id.viewMovieProgress)

            // Stays hidden until setupPlayLogic decides which mode applies.
            btnPlay.visibility = View.GONE
            rvSeasons = findViewById(R.id.rvSeasons)
            rvSeasons.layoutManager = LinearLayoutManager(this)
            rvSeasons.visibility = View.GONE

            txtImdb = findViewById(R.id.txtImdb)
            layoutImdb = findViewById(R.id.layoutImdb)
            txtYear = findViewById(R.id.txtYear)
            txtTime = findViewById(R.id.txtTime)
            txtDirector = findViewById(R.id.txtDirector)
            txtBadgeDub = findViewById(R.id.txtBadgeDub)
            txtBadgeSub = findViewById(R.id.txtBadgeSub)

            rvSimilar = findViewById(R.id.rvSimilar)
            layoutSimilar = findViewById(R.id.layoutSimilar)
            rvActors = findViewById(R.id.rvActors)
            layoutActors = findViewById(R.id.layoutActors)

            imgBackground = findViewById(R.id.imgBackground)
            imgPosterDetail = findViewById(R.id.imgPosterDetail)

            rvDetailGenres = findViewById(R.id.rvDetailGenres)
            rvDetailGenres.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

            overlayContainer = findViewById(R.id.overlayContainer)
            txtOverlayTitle = findViewById(R.id.txtOverlayTitle)
            rvOverlayGrid = findViewById(R.id.rvOverlayGrid)
            progressOverlay = findViewById(R.id.progressOverlay)
            imgOverlayActor = findViewById(R.id.imgOverlayActor)
            // The actor archive grid shows 5 posters per row.
            rvOverlayGrid.layoutManager = GridLayoutManager(this, 5)

            rvComments = findViewById(R.id.rvComments)
            btnAddCommentContainer = findViewById(R.id.btnAddCommentContainer)
            progressComments = findViewById(R.id.progressComments)
            txtNoComments = findViewById(R.id.txtNoComments)
            rvComments.layoutManager = LinearLayoutManager(this)
            // Turned off so the comment list scrolls with the outer NestedScrollView instead of on
            // its own.
            rvComments.isNestedScrollingEnabled = false
            btnAddCommentContainer.setOnClickListener { showAddCommentDialog(movieId) }

            // Used for btnPlay. A focused view grows to 1.1×, is raised, and is scrolled to the
            // middle of the screen. Losing focus undoes the scale and elevation.
            val centerFocusListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start()
                    v.elevation = 8f
                    scrollToCenter(v)
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                    v.elevation = 0f
                }
            }
            btnPlay.onFocusChangeListener = centerFocusListener

            // Same idea at 1.05× for the glass buttons. The focused background becomes solid grey,
            // and bg_glass_button is put back on blur.
            val glassButtonFocusListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start()
                    v.setBackgroundColor(Color.parseColor("#555555"))
                    scrollToCenter(v)
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                    v.setBackgroundResource(R.drawable.bg_glass_button)
                }
            }
            // Both flags are set so the container can take D-pad focus even though it is a plain
            // LinearLayout.
            btnFavContainer.isFocusable = true; btnFavContainer.isFocusableInTouchMode = true
            btnFavContainer.onFocusChangeListener = glassButtonFocusListener

            btnAddCommentContainer.isFocusable = true; btnAddCommentContainer.isFocusableInTouchMode = true
            btnAddCommentContainer.onFocusChangeListener = glassButtonFocusListener

            rvSimilar.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            rvActors.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

            // Draws the starting favorite state before the click listener can change it.
            updateFavIcon()
            setupFavListener()

        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    private fun setupFavListener() {
        btnFavContainer.setOnClickListener {
            // Flips the local state first, so the icon and toast update even if the server call
            // below later fails.
            val isCurrentlyFav = favManager.isFavorite(movieId)
            val newStatus = !isCurrentlyFav

            favManager.setFavorite(movieId, newStatus)
            updateFavIcon()

            val msg = if (newStatus) "به علاقه‌مندی‌ها اضافه شد" else "از علاقه‌مندی‌ها حذف شد"
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

            // Syncs with the server only for a logged-in session with a non-empty
            // ApiClient.userToken; otherwise the change is kept only locally.
            if (session.isLoggedIn()) {
                val token = ApiClient.userToken
                if (!token.isNullOrEmpty()) {
                    lifecycleScope.launch(Dispatchers.IO) {
                        updateFavorite(newStatus, token)
                    }
                }
            }
        }
    }

    /**
     * Loads the same URL twice with the same signature: once sharp into the poster and once
     * blurred into the background. A changed signature key forces fresh loads instead of cached
     * ones.
     */
    private fun loadImagesFast(url: String, signatureKey: String) {
        try {
            // بارگذاری پوستر اصلی
            Glide.with(this)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(ObjectKey(signatureKey))
                .placeholder(R.drawable.placeholder_movie)
                .into(imgPosterDetail)

            // بارگذاری تصویر پس‌زمینه تار (Blur)
            Glide.with(this)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(ObjectKey(signatureKey))
                .apply(RequestOptions.bitmapTransform(BlurTransformation(25, 3)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imgBackground)

        } catch (e: Exception) { }
    }

    /**
     * Scrolls so the view's center matches the viewport center. For example, with the view's top
     * at 900 in scroll coordinates, a scroll height of 600 and a view height of 100, scrollY is
     * 900 − 300 + 50 = 650.
     */
    internal fun scrollToCenter(view: View) {
        try {
            val rect = Rect()
            view.getDrawingRect(rect)
            // Turns the view's rectangle into scroll-content coordinates. This throws if the view
            // is not inside scrollDetail, and the catch then leaves the scroll alone.
            scrollDetail.offsetDescendantRectToMyCoords(view, rect)
            val scrollY = (rect.top - (scrollDetail.height / 2) + (view.height / 2))
            scrollDetail.smoothScrollTo(0, scrollY)
        } catch (e: Exception) { }
    }

    /**
     * Fills viewMovieProgress across btnPlay in proportion to the saved position. For example,
     * 30000 of 120000 gives 25%, and on a 400 px button that is 100 px.
     */
    private fun updateMovieProgress() {
        try {
            val historyManager = HistoryManager(this)
            val savedPos = historyManager.getSavedPosition(movieId.toString())
            val duration = historyManager.getDuration(movieId.toString())

            // Both values must be positive; otherwise the bar is hidden. This also keeps the
            // division from using a zero duration.
            if (savedPos > 0 && duration > 0) {
                // Truncated to a whole percent, so 33.9% becomes 33.
                val percentage = ((savedPos.toFloat() / duration.toFloat()) * 100).toInt()
                viewMovieProgress.visibility = View.VISIBLE
                // Before the first layout btnPlay has width 0, so the fill is computed once after
                // layout. The listener then removes itself so it runs only once.
                if (btnPlay.width > 0) {
                    val totalWidth = btnPlay.width
                    val fillWidth = (totalWidth * percentage) / 100
                    val params = viewMovieProgress.layoutParams
                    params.width = fillWidth
                    viewMovieProgress.layoutParams = params
                } else {
                    btnPlay.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            btnPlay.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            // If btnPlay is still 0 wide, for example because it stayed GONE, the
                            // bar width is left unchanged.
                            if (btnPlay.width > 0) {
                                val totalWidth = btnPlay.width
                                val fillWidth = (percentage * totalWidth) / 100
                                val params = viewMovieProgress.layoutParams
                                params.width = fillWidth
                                viewMovieProgress.layoutParams = params
                            }
                        }
                    })
                }
            } else {
                viewMovieProgress.visibility = View.GONE
            }
        } catch (e: Exception) { }
    }

    /**
     * The star icon, tint and label follow favManager for movieId; amber means favorite and white
     * means not.
     */
    private fun updateFavIcon() {
        try {
            if (favManager.isFavorite(movieId)) {
                imgFavIcon.setImageResource(android.R.drawable.btn_star_big_on)
                imgFavIcon.setColorFilter(Color.parseColor("#FFC107"))
                txtFavLabel.text = "حذف"
                txtFavLabel.setTextColor(Color.parseColor("#FFC107"))
            } else {
                imgFavIcon.setImageResource(android.R.drawable.btn_star_big_off)
                imgFavIcon.setColorFilter(Color.WHITE)
                txtFavLabel.text = "افزودن به علاقه مندی"
                txtFavLabel.setTextColor(Color.WHITE)
            }
        } catch (e: Exception) { }
    }

    /**
     * Shows a QR code for the subscription page on the site behind the configured base URL. The
     * session token is attached when there is one.
     */
    private fun showQrDialog() {
        try {
            val token = session.getToken()
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val layout = LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(50, 50, 50, 50)
                background = ColorDrawable(Color.parseColor("#1A1F2B"))
            }
            val imgQr = ImageView(this).apply {
                // A fixed 500×500 px image, matching the size requested from the QR service.
                layoutParams = LinearLayout.LayoutParams(500, 500).apply { bottomMargin = 30 }
                scaleType = ImageView.ScaleType.FIT_CENTER
                setBackgroundColor(Color.WHITE)
                setPadding(10, 10, 10, 10)
            }
            val txtHelp = TextView(this).apply {
                text = "برای خرید اشتراک اسکن کنید"
                setTextColor(Color.WHITE)
                textSize = 18f
                gravity = Gravity.CENTER
                setTypeface(null, Typeface.BOLD)
            }
            val baseUrl = ConfigManager(this).getBaseUrl()
            // A base URL that contains "wp-json" is cut just before it, so "A/wp-json/wp/v2/"
            // becomes "A/". Without "wp-json", only "wp/v2/" is removed.
            val siteUrl = if (baseUrl.contains("wp-json")) baseUrl.substringBefore("wp-json") else baseUrl.replace("wp/v2/", "")
            var purchaseUrl = "${siteUrl}playstore/plans"
            if (!token.isNullOrEmpty()) purchaseUrl += "?app_token=$token"
            // The QR image is made by the public api.qrserver.com service, with purchaseUrl as its
            // data parameter.
            val qrUrl = "https://api.qrserver.com/v1/create-qr-code/?size=500x500&data=$purchaseUrl"

            layout.addView(imgQr)
            layout.addView(txtHelp)
            dialog.setContentView(layout)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            Glide.with(this).load(qrUrl).into(imgQr)
            dialog.show()
        } catch (e: Exception) { Toast.makeText(this, "خطا در نمایش QR", Toast.LENGTH_SHORT).show() }
    }

    /**
     * Title and description views are looked up on the main thread before the coroutine and passed
     * to bindMovieDetails.
     */
    private fun fetchMovieDetails() {
        val txtTitle = findViewById<TextView>(R.id.txtTitleDetail)
        val txtDesc = findViewById<TextView>(R.id.txtDescription)
        lifecycleScope.launch {
            try {
                val api = ApiClient.getService(this@DetailActivity)
                val movie = withContext(Dispatchers.IO) {
                    fetchPostDetails(api)
                }

                // A mutable holder that loadPosterUrl fills on the IO dispatcher; it starts as ""
                // so an empty result can be detected.
                val finalPosterUrl = Ref.ObjectRef<String>()
                finalPosterUrl.element = ""
                withContext(Dispatchers.IO) { loadPosterUrl(movie, api, finalPosterUrl) }

                // Reloads images only when a poster was found and it differs from the one already
                // shown from the intent.
                if (finalPosterUrl.element.isNotEmpty() && finalPosterUrl.element != passedPosterUrl) {
                    val signatureKey = "${movie.id}_${movie.modified ?: ""}"
                    loadImagesFast(finalPosterUrl.element, signatureKey)
                }

                // Binding touches views, so it runs on Main after both IO steps have finished.
                withContext(Dispatchers.Main) {
                    bindMovieDetails(this@DetailActivity, movie, txtTitle, txtDesc, finalPosterUrl)
                }

                // These four loads run as separate child coroutines in the same scope, so none
                // waits for another.
                launch { loadSimilar(movie, api) }
                launch { loadActors(movie, api) }
                launch { loadDetailExtras(movie, api) }
                launch { loadMovieComments() }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Chooses the playback mode. Music shows a horizontal track list. For other posts, VIP users
     * get either seasons or a play button, and other users get a login or purchase button.
     */
    internal fun setupPlayLogic(movie: MovieModel, cleanTitle: String?, finalPosterUrl: String) {
        val isMusic = movie.acf?.isMusic == true
        val serialList = movie.acf?.serialData

        // Set before the branches because the VIP branch uses it to choose seasons over the play
        // button.
        isSerial = !serialList.isNullOrEmpty()
        videoUrl = movie.acf?.getSafeOnlineLink()

        // Music posts hide all film metadata. The return below skips the film setup entirely.
        if (isMusic) {
            txtYear.visibility = View.GONE; txtTime.visibility = View.GONE
            txtDirector.visibility = View.GONE
            layoutImdb.visibility = View.GONE; txtBadgeDub.visibility = View.GONE; txtBadgeSub.visibility = View.GONE
            rvDetailGenres.visibility = View.GONE

            btnPlay.visibility = View.GONE
            val musicList = movie.acf?.musicData
            if (!musicList.isNullOrEmpty()) {
                rvSeasons.visibility = View.VISIBLE
                // Shown horizontally and right-to-left. FOCUS_AFTER_DESCENDANTS lets the tracks,
                // not the list, take D-pad focus.
                rvSeasons.layoutDirection = View.LAYOUT_DIRECTION_RTL
                rvSeasons.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                rvSeasons.setHasFixedSize(true)
                rvSeasons.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

                // Tracks are shown in reverse order. The playlist below is built from this
                // reversed list, so its order matches the screen.
                val displayedList = musicList.reversed()

                val adapter = MusicTrackAdapter(
                    tracks = displayedList,
                    fallbackPoster = finalPosterUrl,
                    onTrackClick = { track, position ->
                        if (session.isVip()) {
                            val urls = ArrayList<String>()
                            val titles = ArrayList<String>()
                            val posters = ArrayList<String>()
                            // The clicked track's place among the playable tracks alone.
                            var startIndex = -1

                            for (item in displayedList) {
                                // A track's link is its onlineLink, then its first download link,
                                // then "". Tracks with an empty link are left out of the playlist.
                                val link = item.onlineLink ?: item.downloadLinks?.firstOrNull()?.link ?: ""
                                val poster = item.poster
                                // A track's own poster is used only if it is a String starting
                                // with "http"; otherwise the post's poster is used.
                                val itemPoster = if (poster is String && poster.startsWith("http")) poster else finalPosterUrl

                                if (link.isNotEmpty()) {
                                    // The match is by identity. Because tracks without links are
                                    // skipped, for [A (no link), B, C] a click on C gives
                                    // startIndex 1.
                                    if (item === track) startIndex = urls.size
                                    urls.add(link)
                                    titles.add(item.name ?: "آهنگ")
                                    posters.add(itemPoster)
                                }
                            }

                            // startIndex stays -1 only when the clicked track had no link of its
                            // own.
                            if (startIndex >= 0) {
                                val intent = Intent(this, PlayerActivity::class.java)
                                intent.putStringArrayListExtra("MUSIC_PLAYLIST_URLS", urls)
                                intent.putStringArrayListExtra("MUSIC_PLAYLIST_TITLES", titles)
                                intent.putStringArrayListExtra("MUSIC_PLAYLIST_POSTERS", posters)
                                intent.putExtra("START_INDEX", startIndex)
                                intent.putExtra("VIDEO_ID", movieId)
                                intent.putExtra("IS_MUSIC", true)
                                startActivity(intent)
                            } else {
                                Toast.makeText(this, "لینک پخش موجود نیست", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            // Non-VIP users are sent to login if signed out; if signed in, they
                            // get the purchase QR.
                            if (!session.isLoggedIn()) startActivity(Intent(this, LoginActivity::class.java)) else showQrDialog()
                        }
                    },
                    onTrackFocus = { view -> scrollToCenter(view) }
                )

                rvSeasons.adapter = adapter
                // Posted so the first track view exists before it is given focus.
                rvSeasons.post { if (rvSeasons.childCount > 0) rvSeasons.getChildAt(0).requestFocus() }

            } else {
                rvSeasons.visibility = View.GONE
                txtPlayText.text = "موزیکی یافت نشد"
                btnPlay.visibility = View.VISIBLE
                btnPlay.isEnabled = false
            }
            // Music posts also show saved progress. The early return keeps the film branch from
            // overwriting the music layout.
            updateMovieProgress()
            return
        }

        txtYear.visibility = View.VISIBLE
        txtTime.visibility = View.VISIBLE
        txtDirector.visibility = View.VISIBLE

        // Switches back to a vertical list for seasons, replacing the horizontal music layout.
        rvSeasons.layoutDirection = View.LAYOUT_DIRECTION_RTL
        rvSeasons.layoutManager = LinearLayoutManager(this)

        // These only turn the badges on; a post without the flag leaves them as the layout set
        // them.
        if (movie.acf?.isDuble == true) txtBadgeDub.visibility = View.VISIBLE
        if (movie.acf?.isSubtitle == true) txtBadgeSub.visibility = View.VISIBLE

        val imdb = movie.acf?.imdbRating
        if (!imdb.isNullOrEmpty()) { txtImdb.text = imdb; layoutImdb.visibility = View.VISIBLE } else { layoutImdb.visibility = View.GONE }

        // A missing year or time is shown as "-" in the formatted string.
        txtYear.text = getString(R.string.txt_year_format, movie.acf?.year ?: "-")
        txtTime.text = getString(R.string.txt_time_format, movie.acf?.time ?: "-")

        if (session.isVip()) {
            if (isSerial) {
                btnPlay.visibility = View.GONE
                rvSeasons.visibility = View.VISIBLE
                // isSerial being true means serialData is non-null and non-empty, so the !! cannot
                // fail here.
                rvSeasons.adapter = SeasonAdapter(movie.acf!!.serialData!!, movieId, finalPosterUrl)
            } else {
                rvSeasons.visibility = View.GONE
                btnPlay.visibility = View.VISIBLE
                // The click listener reads videoUrl when it is pressed, so the URL checked here is
                // the one that gets played.
                if (!videoUrl.isNullOrEmpty()) {
                    btnPlay.isEnabled = true; txtPlayText.text = "پخش فیلم"
                    btnPlay.setOnClickListener {
                        val intent = Intent(this, PlayerActivity::class.java)
                        intent.putExtra("VIDEO_URL", videoUrl)
                        intent.putExtra("VIDEO_ID", movieId)
                        intent.putExtra("EXTRA_TITLE", cleanTitle)
                        intent.putExtra("EXTRA_POSTER", finalPosterUrl)
                        startActivity(intent)
                    }
                } else {
                    txtPlayText.text = "لینک موجود نیست"
                    btnPlay.isEnabled = false
                }
            }
        } else {
            // Non-VIP users never see seasons; the single button sends them to login or to the QR
            // purchase dialog.
            if (!session.isLoggedIn()) {
                btnPlay.visibility = View.VISIBLE; txtPlayText.text = "ورود به حساب"
                btnPlay.setOnClickListener { startActivity(Intent(this, LoginActivity::class.java)) }
                rvSeasons.visibility = View.GONE
            } else {
                btnPlay.visibility = View.VISIBLE; txtPlayText.text = "خرید اشتراک"
                btnPlay.setOnClickListener { showQrDialog() }
                rvSeasons.visibility = View.GONE
            }
        }
        updateMovieProgress()
    }

    /**
     * Uses the first genre that returns any posts (asking for 10). For genres [3, 7], if 3 returns
     * nothing, 7's posts are used. Only if no genre gives results is the first category tried. The
     * current post is removed from the result, and any exception returns an empty list.
     */
    internal suspend fun fetchSimilarSuspend(genres: List<Int>, categories: List<Int>, api: ApiService): List<MovieModel> {
        return try {
            var similar = emptyList<MovieModel>()
            if (genres.isNotEmpty()) {
                for (genreId in genres) {
                    val res = api.getPostsByGenre(genreId, 10)
                    if (res.isNotEmpty()) {
                        similar = res
                        break
                    }
                }
            }
            if (similar.isEmpty() && categories.isNotEmpty()) {
                similar = api.getPostsByCategory(categories[0], 10)
            }
            similar.filter { it.id != movieId }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Opens the actor's works over the detail page. INVISIBLE keeps the page's layout and scroll
     * position for when Back restores it.
     */
    internal fun openActorArchiveInOverlay(actor: ActorModel) {
        overlayContainer.visibility = View.VISIBLE
        layoutDetailContent.visibility = View.INVISIBLE
        txtOverlayTitle.text = "آثار ${actor.name}"

        val imgUrl = actor.safeImage
        if (imgUrl.isNotEmpty()) {
            Glide.with(this).load(imgUrl).apply(RequestOptions.circleCropTransform()).into(imgOverlayActor)
        } else {
            imgOverlayActor.setImageResource(R.drawable.ic_profile)
        }

        progressOverlay.visibility = View.VISIBLE
        // Clears the previous actor's grid so it is not shown while the new list loads.
        rvOverlayGrid.adapter = null

        lifecycleScope.launch {
            try {
                val movies = withContext(Dispatchers.IO) {
                    fetchActorMovies(actor)
                }
                progressOverlay.visibility = View.GONE
                if (movies.isNotEmpty()) {
                    rvOverlayGrid.adapter = MovieAdapter(movies.toMutableList(), false, true)
                    // Moves focus into the grid so the D-pad can move through the results right
                    // away.
                    rvOverlayGrid.requestFocus()
                } else {
                    Toast.makeText(this@DetailActivity, "آثاری یافت نشد", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                progressOverlay.visibility = View.GONE
            }
        }
    }

    /**
     * Returns if initViews has not set the comment views. The progress bar is hidden again on
     * success, on an empty result and on failure.
     */
    internal fun loadComments(postId: Int) {
        if (!this::progressComments.isInitialized) return
        progressComments.visibility = View.VISIBLE

        lifecycleScope.launch {
            try {
                val comments = withContext(Dispatchers.IO) {
                    fetchComments(postId)
                }
                progressComments.visibility = View.GONE
                if (comments.isNotEmpty()) {
                    val adapter = CommentsAdapter(comments)
                    rvComments.adapter = adapter
                    // The empty-state text is hidden only when comments come back and shown
                    // otherwise.
                    txtNoComments.visibility = View.GONE
                } else {
                    txtNoComments.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                progressComments.visibility = View.GONE
            }
        }
    }

    /**
     * Signed-out users get a toast and no dialog. The dialog is handed to submitComment along with
     * the text.
     */
    private fun showAddCommentDialog(postId: Int) {
        if (!session.isLoggedIn()) {
            Toast.makeText(this, "برای ثبت نظر باید وارد شوید", Toast.LENGTH_SHORT).show()
            return
        }
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_add_comment)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val etContent = dialog.findViewById<EditText>(R.id.etCommentContent)
        val btnSubmit = dialog.findViewById<Button>(R.id.btnSubmitComment)
        btnSubmit.setOnClickListener {
            // Text is trimmed first, so input made only of spaces is rejected like empty input.
            val content = etContent.text.toString().trim()
            if (content.isNotEmpty()) {
                lifecycleScope.launch {
                    submitComment(postId, content, dialog)
                }
            } else {
                Toast.makeText(this, "متن نظر نمی\u200cتواند خالی باشد", Toast.LENGTH_SHORT).show()
            }
        }
        dialog.show()
    }

    // جلوگیری از خروج فوکوس از ابتدا و انتهای لیست‌های افقی
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key presses are checked; key releases and presses with no focused view go to the
        // default handling.
        if (event.action == KeyEvent.ACTION_DOWN) {
            val focused = currentFocus ?: return super.dispatchKeyEvent(event)
            var parent = focused.parent
            var isHorizontal = false
            var holder: RecyclerView.ViewHolder? = null
            var horizontalRv: RecyclerView? = null

            // Walks up the parents to the nearest RecyclerView. It stops there even if that list
            // is vertical, so only the innermost list counts.
            while (parent != null) {
                if (parent is RecyclerView) {
                    val layout = parent.layoutManager
                    if (layout is LinearLayoutManager && layout.orientation == LinearLayoutManager.HORIZONTAL) {
                        isHorizontal = true; horizontalRv = parent; holder = parent.findContainingViewHolder(focused)
                    }
                    break
                }
                parent = parent.parent
            }

            if (isHorizontal && holder != null && horizontalRv != null) {
                // The focused item's position in its adapter; itemCount falls back to 0 when no
                // adapter is set.
                val pos = holder.bindingAdapterPosition
                val count = horizontalRv.adapter?.itemCount ?: 0
                // Matches a right-to-left list, where the last item is at the left edge and item 0
                // at the right. Returning true uses up the key so focus does not leave the list.
                if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT && pos == count - 1) return true
                if (event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && pos == 0) return true
            }
        }
        // All other keys and focus positions get the normal handling.
        return super.dispatchKeyEvent(event)
    }
}
