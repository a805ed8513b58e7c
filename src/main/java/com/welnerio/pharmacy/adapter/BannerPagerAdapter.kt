/*
 * Feeds a ViewPager one page per banner image URL in bannerList. Each page is inflated, given an
 * image that Glide loads with a placeholder, and added to the container. The inflated view itself
 * serves as the page key, so isViewFromObject compares it directly and destroyItem removes that
 * same view.
 */
package com.welnerio.pharmacy.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.welnerio.pharmacy.R

class BannerPagerAdapter(
    private val mContext: Context,
    private val bannerList: ArrayList<String>
) : PagerAdapter() {
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return bannerList.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): View {
        val inflater = LayoutInflater.from(mContext)
        // Inflation does not attach the view, because addView below attaches it and the page view,
        // not the container, must be returned as the key.
        val contentView: View = inflater.inflate(R.layout.row_home_banner, container, false)
        val img: ImageView = contentView.findViewById(R.id.ivBanner)
        Glide.with(mContext).load(bannerList[position]).placeholder(R.drawable.ic_app_tag_mark).into(img)
        container.addView(contentView)
        return contentView
    }

}
