/*
 * Reads a screen's contents the way a user sees them, by walking its view tree with static helpers
 * that keep no state. visibleList searches from the window's decor view, depth first, and returns
 * the first RecyclerView that is shown and on screen, skipping pager pages scrolled out of view.
 * rows then builds and binds a fresh holder for each adapter position, and texts gathers the
 * visible texts of each holder's view. tabTitles reads a TabLayout's tabs in order.
 */
package host;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/** Reads what a screen shows, as a user would see it. */
public final class Screens {

    private Screens() {
    }

    public static List<String> tabTitles(TabLayout tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns a tab with no text into the word "null" instead of failing.
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /** The list that is on screen (the current page of a pager), or null. */
    public static RecyclerView visibleList(Activity activity) {
        return visibleList(activity.getWindow().getDecorView());
    }

    private static RecyclerView visibleList(View view) {
        // isShown is false if this view or any ancestor is not visible or not attached.
        // getGlobalVisibleRect is false when the view is clipped entirely off screen. Either case
        // prunes the whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Take a pager 1080 px wide showing page 1, so scrollX is 1080. Page 0 spans
                // 0..1080, and its right edge of 1080 is <= 1080, so it is skipped. Page 2 spans
                // 2160..3240, and its left edge of 2160 is >= 2160, so it is skipped. Only page 1
                // is searched.
                if (group instanceof ViewPager && (child.getRight() <= group.getScrollX()
                        || child.getLeft() >= group.getScrollX() + group.getWidth())) {
                    continue; // a page beside the one shown
                }
                // Children are tried in index order, and the first list found wins, even when a
                // later sibling also holds one.
                RecyclerView found = visibleList(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every row of the list as its adapter binds it: the texts of each row joined. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A new holder is made and bound for each position instead of using the list's own
            // child views. This reads rows that are scrolled off screen or not laid out yet, and
            // leaves the list itself untouched.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            List<String> texts = new ArrayList<>();
            texts(holder.itemView, texts);
            // Rows with no visible text are dropped, so an index into the result need not equal
            // the adapter position.
            if (!texts.isEmpty()) {
                rows.add(String.join(" ", texts));
            }
        }
        return rows;
    }

    /** The texts a view shows, depth first. */
    public static void texts(View view, List<String> out) {
        // Only this view's own visibility is checked, which is enough because the recursion stops
        // at the first GONE or INVISIBLE view.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, a Button for instance, counts as a leaf. One with empty text adds
        // nothing, since a TextView is never a ViewGroup.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
