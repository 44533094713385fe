/*
 * Inflates a like-and-comment bar and fills it from an activity feed item. The init block looks up
 * the child views and tints the like button's background stroke with the theme color. It also
 * forwards each child's click to a nullable callback that the owner can set at any time. bind
 * counts likes from other users plus the current user's cached like state, then switches between a
 * numeric count and a plain label. It also sets the comment text, the accessibility descriptions
 * and the like button icon.
 */
package me.welretor.views

import android.content.Context
import android.graphics.drawable.DrawableContainer
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import me.welretor.bainretailbankciosummit.R
import me.welretor.UserPrefs
import me.welretor.cache.LikeCache
import me.welretor.model.activityfeed.ActivityFeedItem
import me.welretor.ui.util.DisplayUtils

class LikesAndCommentsView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) :
  ConstraintLayout(context, attrs, defStyleAttr) {

  /**
   * Each callback is read when the click happens, so assigning one after construction takes
   * effect; a null callback makes that click do nothing.
   */
  var writeCommentClickCallback: (() -> Unit)? = null
  var likeButtonClickCallback: (() -> Unit)? = null
  var likesClickCallback: (() -> Unit)? = null
  var likesCountContainerClickCallback: (() -> Unit)? = null
  var commentsClickCallback: (() -> Unit)? = null

  private val writeComment: TextView
  private val likeButton: ImageView
  private val likeCountContainer: View
  private val likeCount: TextView
  private val likes: TextView
  private val comments: TextView

  init {
    LayoutInflater.from(context).inflate(R.layout.likes_comment_write_comment, this)

    writeComment = findViewById(R.id.writeComment)
    likeButton = findViewById(R.id.likeButton)
    likeCountContainer = findViewById(R.id.likeCountContainer)
    likeCount = findViewById(R.id.likeCount)
    likes = findViewById(R.id.likes)
    comments = findViewById(R.id.comments)

    val strokeColor = DisplayUtils.getThemeColor(context)
    // Requires the like button background to be a container drawable whose first child is a
    // GradientDrawable; any other background makes these casts throw.
    val gradientDrawable = (likeButton.background.constantState as DrawableContainer.DrawableContainerState).getChild(0) as GradientDrawable
    gradientDrawable.setStroke(context.resources.getDimensionPixelSize(R.dimen.like_button_stroke_width), strokeColor)

    likes.setOnClickListener { likesClickCallback?.invoke() }
    likeCountContainer.setOnClickListener { likesCountContainerClickCallback?.invoke() }
    comments.setOnClickListener { commentsClickCallback?.invoke() }
    likeButton.setOnClickListener { likeButtonClickCallback?.invoke() }
    writeComment.setOnClickListener { writeCommentClickCallback?.invoke() }
  }

  fun bind(item: ActivityFeedItem) {
    // The user's own like comes from LikeCache, while countLikesFromOthers skips the user's entry
    // in item.likes, so the user is counted at most once: 3 likes from others plus a cached like
    // gives 4.
    val isLiked = LikeCache.getInstance().isLiked(item)
    val totalLikes = getTotalLikes(item, isLiked)

    // INVISIBLE rather than GONE keeps the hidden view's space, so swapping between count and
    // label does not shift the layout.
    if (totalLikes > 0) {
      // %,d inserts grouping separators for the default locale, e.g. 1234 becomes "1,234".
      likeCount.text = String.format("%,d", totalLikes)

      likeCountContainer.visibility = View.VISIBLE
      likeCountContainer.contentDescription =
        context.resources.getQuantityString(R.plurals.content_desc_likes_count, totalLikes, totalLikes)

      likes.visibility = View.INVISIBLE
    } else {
      likes.visibility = View.VISIBLE

      likeCountContainer.visibility = View.INVISIBLE
    }

    // Set in both branches so the label still announces the count, including zero, to
    // accessibility services.
    likes.contentDescription =
      context.resources.getQuantityString(R.plurals.content_desc_likes_count, totalLikes, totalLikes)

    // A null comment list counts as zero, which shows the plain comments label.
    val commentCount = item.comments?.size ?: 0
    if (commentCount > 0) {
      comments.text = context.resources.getQuantityString(R.plurals.user_post_card_comments_count, commentCount, commentCount)
    } else {
      comments.text = context.getString(R.string.comments)
    }
    comments.contentDescription =
      context.resources.getQuantityString(R.plurals.content_desc_comments_count, commentCount, commentCount)

    if (isLiked) {
      likeButton.setImageDrawable(context.getDrawable(R.drawable.like_face_enabled))
      likeButton.contentDescription = context.getString(R.string.content_desc_like_button_action_unlike)
    } else {
      likeButton.setImageDrawable(context.getDrawable(R.drawable.like_face_disabled))
      likeButton.contentDescription = context.getString(R.string.content_desc_like_button_action_like)
    }

    // Activated state lets state-based drawables on the button follow the liked state.
    likeButton.isActivated = isLiked
  }

  private fun getTotalLikes(item: ActivityFeedItem, isLiked: Boolean): Int {
    var totalLikes = countLikesFromOthers(item)
    if (isLiked) {
      totalLikes++
    }
    return totalLikes
  }

  /**
   * Returns 0 for a null item or a null likes list; likes whose user id equals the stored user id
   * are left out.
   */
  private fun countLikesFromOthers(item: ActivityFeedItem?): Int {
    var totalLikesCount = 0
    if (item != null) {
      val itemLikes = item.likes
      if (itemLikes != null) {
        val userId = UserPrefs.getUserId(context)
        for (like in itemLikes) {
          if (like.user.id != userId) {
            totalLikesCount++
          }
        }
      }
    }
    return totalLikesCount
  }
}
