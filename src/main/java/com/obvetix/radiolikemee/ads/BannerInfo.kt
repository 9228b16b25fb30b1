package com.obvetix.radiolikemee.ads

/**
 * An in-app banner: its kind ("banner_type_iris" has close buttons), image, link and how many
 * seconds it stays (null: the default).
 */
data class BannerInfo(
    val type: String?,
    val imageUrl: String?,
    val linkUrl: String?,
    val duration: Long?
)
