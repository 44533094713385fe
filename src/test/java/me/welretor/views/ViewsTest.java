/*
 * Checks three custom views with the project's resources: the likes-and-comments bar, the poll
 * option bar and the placeholder. draw() renders a view already laid out by the test into an ARGB
 * bitmap. The pixel checks read colors at points worked out from each view's size and padding, so
 * a change in layout or drawing shows up as a wrong pixel.
 */
package me.welretor.views;

import static me.welretor.TestHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import me.welretor.bainretailbankciosummit.R;
import me.welretor.cache.LikeCache;
import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.poll.PollOptionVoteProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The three controls, with the project's own resources; drawing needs Robolectric's native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

    private static Bitmap draw(View view) {
        // The view must be laid out first, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void likesAndCommentsViewCountsOthersPlusCachedLikeAndFiresEachCallback() {
        // commit() writes the user id to the prefs file before the view is built, and the like
        // checks below treat likes by this id as the viewer's own.
        app().getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putString("user_id", "me").commit();
        LikesAndCommentsView view = new LikesAndCommentsView(new ContextThemeWrapper(app(), R.style.AppTheme));
        View likeButton = view.findViewById(R.id.likeButton);
        // The like button's background is a state-list drawable; its first child is checked, and
        // its stroke uses the primary color.
        GradientDrawable liked = (GradientDrawable) ((DrawableContainer.DrawableContainerState)
                likeButton.getBackground().getConstantState()).getChild(0);
        assertEquals(app().getColor(R.color.primary), shadowOf(liked).getStrokeColor());

        List<ActivityFeedItem.Like> likes = new ArrayList<>();
        for (int i = 0; i < 1233; i++) {
            likes.add(new ActivityFeedItem.Like(new User("user" + i)));
        }
        likes.add(new ActivityFeedItem.Like(new User("me")));
        ActivityFeedItem popular = new ActivityFeedItem("post1", likes, null);
        LikeCache.getInstance().setLiked(popular, true);
        view.bind(popular);
        // Trace: 1,233 likes from others count, the viewer's own entry in the list is not counted,
        // and the cached like adds one, giving 1,234 with grouping.
        assertEquals("1,234", text(view, R.id.likeCount));
        assertEquals(View.VISIBLE, view.findViewById(R.id.likeCountContainer).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.likes).getVisibility());
        assertEquals("Comments", text(view, R.id.comments));
        assertEquals("Unlike", likeButton.getContentDescription());

        ActivityFeedItem.Comment comment = new ActivityFeedItem.Comment(new User("user1"), "Agreed");
        // Here the only like is the viewer's and this post has no cached like, so the count is
        // zero. The likes label shows instead of the count, and the button offers Like.
        view.bind(new ActivityFeedItem("post2", List.of(new ActivityFeedItem.Like(new User("me"))), List.of(comment, comment)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.likes).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.likeCountContainer).getVisibility());
        // Two comments give "2 Comments", while null comments gave just "Comments".
        assertEquals("2 Comments", text(view, R.id.comments));
        assertEquals("Like", likeButton.getContentDescription());

        List<String> clicks = new ArrayList<>();
        // The callbacks are Kotlin function types, so each lambda returns Unit; add() on an
        // ArrayList always returns true.
        view.setWriteCommentClickCallback(() -> clicks.add("writeComment") ? Unit.INSTANCE : null);
        view.setLikeButtonClickCallback(() -> clicks.add("likeButton") ? Unit.INSTANCE : null);
        view.setLikesClickCallback(() -> clicks.add("likes") ? Unit.INSTANCE : null);
        view.setLikesCountContainerClickCallback(() -> clicks.add("likeCountContainer") ? Unit.INSTANCE : null);
        view.setCommentsClickCallback(() -> clicks.add("comments") ? Unit.INSTANCE : null);
        for (int id : new int[] {R.id.writeComment, R.id.likeButton, R.id.likes, R.id.likeCountContainer, R.id.comments}) {
            view.findViewById(id).performClick();
        }
        assertEquals(List.of("writeComment", "likeButton", "likes", "likeCountContainer", "comments"), clicks);
    }

    @Test
    public void pollBarDrawsItsPercentInsideItsPaddingBelowAnotherViewAndAnimatesOnlyWhileAttached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(new View(activity), new LinearLayout.LayoutParams(200, 100));
        PollOptionVoteProgressBar bar = new PollOptionVoteProgressBar(activity, null);
        // The bar is 200 by 20 px below a 100 px view, with 10 px side padding and 4 px top and
        // bottom padding, so its track spans x 10 to 190 and y 4 to 16.
        bar.setPadding(10, 4, 10, 4);
        column.addView(bar, new LinearLayout.LayoutParams(200, 20));
        column.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        column.layout(0, 0, 200, 120);
        int progress = app().getColor(R.color.poll_progress);

        // Not yet attached, the animated call takes effect at once. Half of the 180 px track fills
        // x 10 to 100, so x 98 is filled, x 102 is empty, and y 17 below the padding is empty.
        bar.setPercent(0.5f, true);
        assertEquals(progress, draw(bar).getPixel(98, 14));
        assertEquals(0, draw(bar).getPixel(102, 10));
        assertEquals(0, draw(bar).getPixel(50, 17));
        bar.setPercent(0f, false);
        // At zero, x 10 is still filled but x 12 is not.
        assertEquals(progress, draw(bar).getPixel(10, 10));
        assertEquals(0, draw(bar).getPixel(12, 10));

        activity.setContentView(column);
        bar.setPercent(1f, true);
        // Once attached, the same animated call does not jump: x 150 stays empty until a second of
        // idling lets the animation end.
        assertEquals(0, draw(bar).getPixel(150, 10));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(progress, draw(bar).getPixel(150, 10));

        // A tint replaces the progress color until clearTint() restores it.
        bar.setTintColor(Color.RED);
        assertEquals(Color.RED, draw(bar).getPixel(150, 10));
        bar.clearTint();
        assertEquals(progress, draw(bar).getPixel(150, 10));
        assertThrows(IllegalStateException.class, () -> bar.setDuration(-1));
    }

    @Test
    public void placeHolderViewTakesItsAttributesByIndexAndDrawsItsBackground() {
        // The attributes are given as raw values in a built set, with no style, so the view must
        // read them as they stand.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.placeholderBackgroundColor, "#000080")
                .addAttribute(R.attr.placeholderCornerRadius, "20px")
                .addAttribute(R.attr.placeholderHighlightColor, "#FFFFFF")
                .build();
        PlaceHolderView view = new PlaceHolderView(app(), attrs);
        view.layout(0, 0, 100, 40);

        // The view is 100 by 40. Its center has the background color, while the corner pixel at
        // (0,0) falls outside the 20 px rounded corner and stays transparent.
        assertEquals(0xFF000080, draw(view).getPixel(50, 20));
        assertEquals(0, Color.alpha(draw(view).getPixel(0, 0)));

        view.setHighlightPositionX(0.5f);
        int highlighted = draw(view).getPixel(50, 20);
        assertNotEquals(0xFF000080, highlighted);
        // With the highlight at the middle, the center pixel differs from the background, and its
        // red and green are equal and above zero.
        assertTrue(Color.red(highlighted) > 0 && Color.red(highlighted) == Color.green(highlighted));
    }
}
