package me.welretor.model.activityfeed

import me.welretor.model.User

/**
 * A post in the activity feed; the server may leave out either list.
 */
data class ActivityFeedItem(val id: String, val likes: List<Like>?, val comments: List<Comment>?) {

    /**
     * A like or comment names its user only through User.
     */
    data class Like(val user: User)

    data class Comment(val user: User, val text: String)
}
