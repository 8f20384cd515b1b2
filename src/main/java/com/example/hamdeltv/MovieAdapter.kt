/*
 * Adapts a list of movie models into RecyclerView cards, placeholder skeleton cards for entries
 * whose id is -1, and an optional trailing "more" card. updateMovies diffs the incoming list
 * against the held list, refills that same list object and dispatches the changes. Binding a real
 * item cleans its HTML title, derives badges and a progress bar from its acf fields and watch
 * history, and loads a poster. A poster value starting with "http" goes straight to Glide; any
 * other value is a media id resolved through ApiClient on an IO coroutine. The companion's static
 * maps are shared by every adapter instance, so each id is requested at most once at a time and
 * its URL is reused afterwards. Each ImageView's tag holds the id it was last bound to, so a
 * finished request skips holders that were recycled for another item.
 */
package com.example.hamdeltv

import android.content.Intent
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.signature.ObjectKey
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The movies list object is cleared and refilled by updateMovies, so anyone else holding the same
 * list sees those changes; when onMoreClick is null, clicking the more card does nothing.
 */
class MovieAdapter(
    // لیست در updateMovies درجا تغییر می‌کند
    private var movies: MutableList<MovieModel>,
    private val showMoreEndCard: Boolean = false,
    private val isGrid: Boolean = false, // فلگ انتخاب چینش
    private val onMoreClick: (() -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View types returned by getItemViewType; onCreateViewHolder treats any value other than
         * TYPE_ITEM and TYPE_SKELETON as the more card.
         */
        const val TYPE_ITEM = 0
        const val TYPE_MORE = 1
        const val TYPE_SKELETON = 2

        // کش استاتیک برای جلوگیری از ریکوئست تکراری
        private val globalPosterCache: MutableMap<String, String> = Collections.synchronizedMap(HashMap())
        /**
         * Media ids whose lookup is running; the synchronized wrappers are needed because both the
         * main thread and the IO coroutine touch these collections.
         */
        private val fetchingIds: MutableSet<String> = Collections.synchronizedSet(HashSet())
        /** Holders, with their signature keys, that bound an id while its request was running. */
        private val waitingHolders: MutableMap<String, MutableList<Pair<MovieViewHolder, String>>> = Collections.synchronizedMap(HashMap())
    }

    init {
        // Stable ids make getItemId's values identity keys, so it has to give the more card and
        // every skeleton an id distinct from the others.
        setHasStableIds(true)
    }

    // --- آپدیت هوشمند لیست با DiffUtil ---
    fun updateMovies(newMovies: List<MovieModel>) {
        // The callback reads movies lazily, so calculateDiff must finish before the list is
        // cleared below.
        val diffCallback = object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = movies.size
            override fun getNewListSize(): Int = newMovies.size

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem = movies[oldItemPosition]
                val newItem = newMovies[newItemPosition]
                // اگر هر دو اسکلت هستند، یکی در نظر گرفته شوند تا شکسته نشوند
                if (oldItem.id == -1 && newItem.id == -1) return true
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                // Content equality falls to MovieModel's equals; a false result makes DiffUtil
                // rebind that row.
                return movies[oldItemPosition] == newMovies[newItemPosition]
            }
        }
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        movies.clear()
        movies.addAll(newMovies)
        // Dispatching after the refill means each rebind triggered here reads the new data.
        diffResult.dispatchUpdatesTo(this)
    }

    override fun getItemId(position: Int): Long {
        val viewType = getItemViewType(position)
        if (viewType == TYPE_MORE) return -2L

        val item = movies.getOrNull(position)
        // getOrNull falls back to the position when it lies outside the list.
        val id = item?.id?.toLong() ?: position.toLong()

        // اگر اسکلت بود، ID متغیر بده تا ریسایکل نشود
        if (id == -1L) return -3L - position

        return id
    }

    override fun getItemCount(): Int {
        // کارت «بیشتر» فقط وقتی لیست خالی یا اسکلت نباشد
        return if (showMoreEndCard && movies.isNotEmpty() && movies[0].id != -1) movies.size + 1 else movies.size
    }

    override fun getItemViewType(position: Int): Int {
        // Only reachable when getItemCount added the extra slot, since otherwise the largest
        // position is movies.size - 1.
        if (showMoreEndCard && position == movies.size) return TYPE_MORE

        // 1. تشخیص اسکلت (آیدی -1)
        if (movies[position].id == -1) return TYPE_SKELETON

        // 2. تشخیص آیتم واقعی
        return TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ITEM -> {
                val layout = if (isGrid) R.layout.item_movie else R.layout.item_movie

                val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
                MovieViewHolder(view)
            }
            TYPE_SKELETON -> {
                val layout = if (isGrid) R.layout.item_movie else R.layout.item_movie
                val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
                // Skeletons can take D-pad focus while loading, which the focus listener in
                // onBindViewHolder animates.
                view.isFocusable = true
                view.isFocusableInTouchMode = true
                SkeletonViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_view_more, parent, false)
                MoreViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // --- مدیریت اسکلت ---
        if (holder is SkeletonViewHolder) {
            // Skeleton cards dim the poster and title to half opacity and hide every badge and the
            // progress bar; removing the click listener makes them inert.
            holder.imgPoster.setImageResource(R.drawable.placeholder_movie)
            holder.imgPoster.alpha = 0.5f
            holder.txtTitle.text = "..."
            holder.txtTitle.alpha = 0.5f
            holder.txtBadge.visibility = View.GONE
            holder.badgeImdb.visibility = View.GONE
            holder.progressItem.visibility = View.GONE
            holder.itemView.setOnClickListener(null)

            // افکت فوکوس اسکلت
            holder.itemView.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start()
                    v.elevation = 4f
                } else {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(150).start()
                    v.elevation = 0f
                }
            }
        }
        // --- مدیریت آیتم واقعی ---
        else if (holder is MovieViewHolder) {
            val item = movies[position]
            // Real items are drawn at full opacity, whereas skeleton cards are dimmed to 0.5.
            holder.imgPoster.alpha = 1.0f
            holder.txtTitle.alpha = 1.0f

            val rawTitle = item.title?.rendered ?: ""
            // On API 24 and up fromHtml needs a mode flag; either branch turns entities and tags
            // into plain text, e.g. "Tom &amp; Jerry" becomes "Tom & Jerry".
            val cleanTitle = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                Html.fromHtml(rawTitle, Html.FROM_HTML_MODE_LEGACY).toString()
            } else { @Suppress("DEPRECATION") Html.fromHtml(rawTitle).toString() }
            holder.txtTitle.text = cleanTitle

            // --- تعیین تکلیف نمایش بج‌ها و نوار پیشرفت ---
            val isDuble = item.acf?.isDuble == true
            val isSubtitle = item.acf?.isSubtitle == true
            val isSeries = item.acf?.isSerial == true
            val isMusic = item.acf?.isMusic ?: false

            // 1. اولویت مطلق: موزیک (همه چیز خاموش)
            if (isMusic) {
                // Music entries win over everything: no quality badge, rating or progress is
                // shown.
                holder.txtBadge.visibility = View.GONE
                holder.badgeImdb.visibility = View.GONE
                holder.progressItem.visibility = View.GONE
            }
            else {
                // 2. مدیریت بج کیفیت (دوبله/زیرنویس)
                if (isDuble) {
                    // When both flags are set, the dubbed badge is shown and the subtitle flag is
                    // ignored.
                    holder.txtBadge.visibility = View.VISIBLE
                    holder.txtBadge.text = "دوبله"
                    holder.txtBadge.setBackgroundResource(R.drawable.bg_badge_dub)
                } else if (isSubtitle) {
                    holder.txtBadge.visibility = View.VISIBLE
                    holder.txtBadge.text = "زیرنویس"
                    holder.txtBadge.setBackgroundResource(R.drawable.bg_badge_subtitle)
                } else {
                    holder.txtBadge.visibility = View.GONE
                }

                // 3. مدیریت بج امتیاز (IMDb)
                val score = item.acf?.imdbRating
                // The rating string is shown as it is; null or empty hides the badge.
                if (!score.isNullOrEmpty()) {
                    holder.badgeImdb.visibility = View.VISIBLE
                    holder.txtImdbScore.text = score
                } else {
                    holder.badgeImdb.visibility = View.GONE
                }

                // 4. مدیریت نوار پیشرفت و وضعیت تماشا
                var currentPos = 0L
                var totalDur = 0L

                // دریافت اطلاعات از هر دو سرچشمه (لیست سکیو یا آبجکت ریسپانس)
                if (item.userProgress != null && item.userProgress.duration > 0) {
                    currentPos = item.userProgress.position
                    totalDur = item.userProgress.duration
                }
                else {
                    val historyList = item.watchHistoryList
                    if (!historyList.isNullOrEmpty()) {
                        val lastWatch = historyList[0] // آخرین وضعیت
                        currentPos = lastWatch.position
                        totalDur = lastWatch.duration
                    }
                }

                // اعمال منطق نمایش
                if (totalDur > 0) {
                    if (!isSeries) {
                        // === فیلم معمولی ===
                        // نمایش نوار پیشرفت و درصد
                        holder.progressItem.visibility = View.VISIBLE
                        // Example: position 1800 and duration 3600 give (1800 / 3600) * 100 = 50;
                        // the double division avoids the integer division that would give 0.
                        val percent = ((currentPos.toDouble() / totalDur) * 100).toInt()
                        holder.progressItem.progress = percent

                    } else {
                        // === سریال ===
                        // حذف نوار پیشرفت
                        holder.progressItem.visibility = View.GONE

                        // نمایش وضعیت دنباله‌دار بجای آن
                        holder.txtBadge.visibility = View.VISIBLE
                        // For series this overwrites the dub or subtitle badge set earlier, so a
                        // watched series shows only the watching badge.
                        holder.txtBadge.text = "در حال تماشا"
                        holder.txtBadge.setBackgroundResource(R.drawable.bg_badge_watching)
                    }
                } else {
                    // هیچ تاریخچه‌ای وجود ندارد
                    holder.progressItem.visibility = View.GONE
                }
            }
            // 1. ساخت کلید یکتا برای Signature (مهم برای حل تداخل)
            // ترکیب ID و تاریخ ویرایش باعث می‌شود کش برای هر فیلم جداگانه باشد
            val uniqueKey = "${item.id}_${item.modified ?: ""}"

            // 2. تگ گذاری برای جلوگیری از تداخل View
            val targetId = item.acf?.filmPosterId ?: item.featuredMediaId?.toString()
            // The tag is set before any async work starts; fetchAndLoadPoster compares it against
            // the id to find holders rebound to another item since.
            holder.imgPoster.tag = targetId

            if (!targetId.isNullOrEmpty()) {
                // A value starting with "http" is loaded as a URL; any other value is treated as a
                // media id to look up.
                if (targetId.startsWith("http")) {
                    // حالت 1: لینک مستقیم
                    loadPoster(holder, targetId, uniqueKey)
                } else {
                    // حالت 2: آی‌دی
                    val cachedUrl = globalPosterCache[targetId]

                    if (cachedUrl != null) {
                        // ✅ لینک در کش عمومی هست
                        loadPoster(holder, cachedUrl, uniqueKey)
                    } else {
                        // ❌ لینک نیست، باید دانلود شود
                        // A poster still loading for this view's last item is cancelled first.
                        Glide.with(holder.itemView.context).clear(holder.imgPoster)
                        // The placeholder stays until the lookup finishes and loadPoster replaces
                        // it.
                        holder.imgPoster.setImageResource(R.drawable.placeholder_movie)
                        // The first bind for an id starts the request; later binds during it queue
                        // with their own signature keys and are served when it ends.
                        if (!fetchingIds.contains(targetId)) {
                            fetchAndLoadPoster(holder, targetId, uniqueKey) // <<-- ارسال کلید
                        } else {
                            // The running request loads this holder too when it ends.
                            waitingHolders.getOrPut(targetId) { ArrayList() }.add(holder to uniqueKey)
                        }
                    }
                }
            } else {
                // Without this clear, a recycled view could still receive the poster requested for
                // its previous item.
                Glide.with(holder.itemView.context).clear(holder.imgPoster)
                holder.imgPoster.setImageResource(R.drawable.placeholder_movie)
            }

            val originalTitle = cleanTitle
            // The click opens DetailActivity with the item id and the HTML-cleaned title captured
            // at bind time.
            holder.itemView.setOnClickListener {
                val intent = Intent(holder.itemView.context, DetailActivity::class.java)
                intent.putExtra("EXTRA_ID", item.id)
                intent.putExtra("EXTRA_TITLE", originalTitle)
                holder.itemView.context.startActivity(intent)
            }

            // Focused cards grow to 1.1 scale, rise to elevation 8 and mark the title selected;
            // losing focus returns them to scale 1 and elevation 2.
            holder.itemView.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start()
                    v.elevation = 8f
                    holder.txtTitle.isSelected = true
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                    v.elevation = 2f
                    holder.txtTitle.isSelected = false
                }
            }
        }
        // --- مدیریت دکمه "مشاهده همه" ---
        else if (holder is MoreViewHolder) {
            // The more card only forwards clicks to onMoreClick and scales on focus.
            holder.itemView.setOnClickListener { onMoreClick?.invoke() }
            holder.itemView.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) v.animate().scaleX(1.1f).scaleY(1.1f).start()
                else v.animate().scaleX(1.0f).scaleY(1.0f).start()
            }
        }
    }

    /**
     * The signature key joins the movie id and modified value (e.g. "42_X", or "42_" when modified
     * is null), so a changed modified value gives a new Glide cache key. thumbnail(0.1f) shows a
     * tenth-size version first, and override decodes at 300×450.
     */
    private fun loadPoster(holder: MovieViewHolder, url: String, signatureKey: String) {
        try {
            Glide.with(holder.itemView.context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .signature(ObjectKey(signatureKey)) // <<-- کلید منحصر به فرد اینجا استفاده شد
                .thumbnail(0.1f)
                .transition(DrawableTransitionOptions.withCrossFade())
                .override(300, 450)
                .placeholder(R.drawable.placeholder_movie)
                .into(holder.imgPoster)
        } catch (e: Exception) { }
    }

    /**
     * Runs only when the holder's context is a LifecycleOwner, so the coroutine is tied to its
     * lifecycleScope; otherwise no request starts, the id is not marked, and the holder keeps the
     * placeholder.
     */
    private fun fetchAndLoadPoster(holder: MovieViewHolder, id: String, signatureKey: String) {
        val context = holder.itemView.context
        val lifecycleOwner = context as? LifecycleOwner

        if (lifecycleOwner != null) {
            // The id is marked before launching, so binds that happen while the request runs queue
            // up rather than starting another request.
            fetchingIds.add(id) // ثبت در لیست در حال پردازش
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                try {
                    val service = ApiClient.getService(context)
                    val mediaDetail = service.getMediaDetail(id)
                    val newUrl = mediaDetail.sourceUrl

                    if (!newUrl.isNullOrEmpty()) {
                        // ذخیره در کش مشترک
                        globalPosterCache[id] = newUrl

                        withContext(Dispatchers.Main) {
                            // چک کردن تگ برای اطمینان از اینکه ویوی اسکرول شده نخورده
                            for ((target, key) in waitingHolders[id].orEmpty() + (holder to signatureKey)) {
                                if (target.imgPoster.tag == id) {
                                    loadPoster(target, newUrl, key) // <<-- ارسال کلید
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                } finally {
                    // Always cleared, even on failure. Otherwise this id could never be fetched
                    // again; after a failure, holders that waited keep the placeholder until they
                    // are bound again.
                    waitingHolders.remove(id)
                    fetchingIds.remove(id)
                }
            }
        }
    }

    /**
     * Looks up the views that real movie cards bind once, when the holder is created.
     */
    class MovieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgPoster: ImageView = itemView.findViewById(R.id.imgPoster)
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        val txtBadge: TextView = itemView.findViewById(R.id.txtBadge)
        val badgeImdb: View = itemView.findViewById(R.id.badgeImdb)
        val txtImdbScore: TextView = itemView.findViewById(R.id.txtImdbScore)
        val progressItem: ProgressBar = itemView.findViewById(R.id.progressItem)
    }

    /**
     * Skeleton holders inflate the same item layout but skip the rating text, which skeletons
     * never fill.
     */
    class SkeletonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgPoster: ImageView = itemView.findViewById(R.id.imgPoster)
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        val txtBadge: TextView = itemView.findViewById(R.id.txtBadge)
        val badgeImdb: View = itemView.findViewById(R.id.badgeImdb)
        val progressItem: ProgressBar = itemView.findViewById(R.id.progressItem)
    }

    /**
     * The more card binds no child views, so its holder keeps no references.
     */
    class MoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
