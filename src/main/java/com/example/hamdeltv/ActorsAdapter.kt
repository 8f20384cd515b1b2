package com.example.hamdeltv

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ActorsAdapter(
    private val actors: List<ActorModel>,
    private val onClick: (ActorModel, View) -> Unit
) : RecyclerView.Adapter<ActorsAdapter.ActorViewHolder>() {

    /**
     * Views are looked up once per holder, so a recycled holder reuses them.
     */
    class ActorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgPhoto: ImageView = itemView.findViewById(R.id.imgActor)
        val txtName: TextView = itemView.findViewById(R.id.txtActorName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_actor, parent, false)
        return ActorViewHolder(view)
    }

    override fun onBindViewHolder(holder: ActorViewHolder, position: Int) {
        val actor = actors[position]

        // تنظیم نام
        holder.txtName.text = actor.name ?: "نامشخص"

        // استفاده از safeImage برای جلوگیری از کرش
        val imageIdOrUrl = actor.safeImage

        // قدم 1: پاکسازی نماهای بازیافت شده
        // The tag names the image this row now expects; an image still loading for its last actor
        // is cancelled.
        holder.imgPhoto.tag = imageIdOrUrl
        Glide.with(holder.itemView.context).clear(holder.imgPhoto)
        holder.imgPhoto.setImageDrawable(null)

        // قدم 2: بارگذاری تصویر
        if (imageIdOrUrl.isNotEmpty()) {
            // حالت الف: لینک مستقیم
            if (imageIdOrUrl.startsWith("http")) {
                loadImage(holder, imageIdOrUrl)
            } else {
                // حالت ب: شناسه عددی (ID)
                fetchAndLoadActorImage(holder, imageIdOrUrl)
            }
        } else {
            // حالت پیش‌فرض: عکس خالی
            holder.imgPhoto.setImageResource(R.drawable.ic_profile)
        }

        // دکمه (کلیک)
        holder.itemView.setOnClickListener { onClick(actor, holder.itemView) }

        // انیمیشن (فوکوس)
        holder.itemView.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Focused items grow to 110% over 200 ms; losing focus restores 100%.
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).start()
                scrollToCenter(v)
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start()
            }
        }
    }

    private fun fetchAndLoadActorImage(holder: ActorViewHolder, mediaId: String) {
        // چک عددی بودن (جلوگیری از کرش در API)
        if (mediaId.toIntOrNull() == null) return

        // This scope is not tied to the view or screen, so the result is dropped when the holder
        // has been recycled for another actor meanwhile.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val service = ApiClient.getService(holder.itemView.context)
                // درخواست به سایت برای گرفتن لینک
                val response = service.getMediaDetail(mediaId)
                val url = response.sourceUrl

                if (!url.isNullOrEmpty()) {
                    // Glide must be started on the main thread, so only the resolved URL is handed
                    // back here; the network lookup itself stays on IO.
                    withContext(Dispatchers.Main) {
                        if (holder.imgPhoto.tag == mediaId) loadImage(holder, url)
                    }
                }
            } catch (e: Exception) {
                // خطای دریافت عکس (نیازی به لاگ نیست)
            }
        }
    }

    private fun loadImage(holder: ActorViewHolder, url: String) {
        try {
            // امنیت: چک کردن اکتیویتی
            val context = holder.itemView.context
            // Glide.with on a destroyed Activity throws, so loading is skipped when the screen is
            // already gone.
            if (context is android.app.Activity && context.isDestroyed) return

            Glide.with(holder.itemView.context)
                .load(url)
                .apply(RequestOptions.circleCropTransform()) // عکس‌های بازیگر را گرد کن
                .placeholder(R.drawable.ic_profile)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.imgPhoto)
        } catch (e: Exception) {
            // خطای بارگذاری نادیده گرفته شود
        }
    }

    override fun getItemCount(): Int = actors.size

    private fun scrollToCenter(view: View) {
        var parent = view.parent
        // Walks up the ancestors until the first NestedScrollView; with none found, focusing
        // scrolls nothing.
        while (parent != null) {
            if (parent is androidx.core.widget.NestedScrollView) {
                val scrollView = parent
                val viewRect = Rect()
                view.getDrawingRect(viewRect)
                scrollView.offsetDescendantRectToMyCoords(view, viewRect)
                // Puts the view's middle at the scroll view's middle: a view at top 900 and height
                // 200 in an 800-high scroll view gives 900 - 400 + 100 = 600.
                val scrollY = viewRect.top - (scrollView.height / 2) + (view.height / 2)
                scrollView.smoothScrollTo(0, scrollY)
                break
            }
            parent = parent.parent
        }
    }
}
