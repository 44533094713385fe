package me.welretor.cache

import java.util.concurrent.ConcurrentHashMap
import me.welretor.model.activityfeed.ActivityFeedItem

/**
 * The current user's likes as the app last set them, by feed item.
 */
class LikeCache private constructor() {

    /**
     * Kept in memory only, so it is empty again in each new process. Any thread may read or write
     * it.
     */
    private val liked = ConcurrentHashMap<String, Boolean>()

    /**
     * Items never set count as not liked. Items with the same id share one entry.
     */
    fun isLiked(item: ActivityFeedItem): Boolean = liked[item.id] ?: false

    fun setLiked(item: ActivityFeedItem, isLiked: Boolean) {
        liked[item.id] = isLiked
    }

    companion object {
        private val instance = LikeCache()

        @JvmStatic
        fun getInstance(): LikeCache = instance
    }
}
