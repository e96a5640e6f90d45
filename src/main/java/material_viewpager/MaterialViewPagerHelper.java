package material_viewpager;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v7.widget.RecyclerView;

import java.util.HashMap;

/**
 * Keeps the MaterialViewPagerAnimator of each activity, so the fragments of its pages can hook
 * their lists into the header.
 */
public class MaterialViewPagerHelper {
    private static final HashMap<Context, MaterialViewPagerAnimator> animators = new HashMap<>();

    /** Called by a MaterialViewPager when it is made. */
    static void register(Context context, MaterialViewPagerAnimator animator) {
        animators.put(activityOf(context), animator);
    }

    /** The animator of the activity's MaterialViewPager, or null when it has none. */
    public static MaterialViewPagerAnimator getAnimator(Context context) {
        return animators.get(activityOf(context));
    }

    /**
     * Makes the list scroll under the header of the activity's MaterialViewPager, and adds the
     * caller's scroll listener to it. A key other than the last one (a new section) replaces the
     * lists registered so far.
     */
    public static void registerRecyclerView(Activity activity, RecyclerView recyclerView,
                                            RecyclerView.OnScrollListener listener, String key) {
        MaterialViewPagerAnimator animator = getAnimator(activity);
        if (animator != null) {
            animator.registerRecyclerView(recyclerView, listener, key);
        }
    }

    /** Forgets the activity's animator (when the activity is destroyed). */
    public static void unregister(Activity activity) {
        animators.remove(activityOf(activity));
    }

    /** Views may hold a themed wrapper of their activity; the activity itself is the key. */
    private static Context activityOf(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper
                && ((ContextWrapper) context).getBaseContext() != null) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }
}
