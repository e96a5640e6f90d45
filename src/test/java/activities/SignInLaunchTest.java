package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.newstab.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: the launcher intent opens SignIn, which shows the onboarding slides to a user
 * who has never signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInLaunchTest {

    @Test
    public void launcherShowsOnboardingToNewUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        assertEquals(SignIn.class, launcher);

        SignIn signIn = Robolectric.buildActivity(SignIn.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, signIn.findViewById(R.id.onboarding_cont).getVisibility());
        ViewPager slides = (ViewPager) signIn.findViewById(R.id.slides_pager);
        assertEquals(5, slides.getAdapter().getCount());
        TextView title = (TextView) slides.getChildAt(0).findViewById(R.id.slide_title);
        assertTrue(title.getText().toString().startsWith("Welcome"));

        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertTrue(item.tag + ": " + item.msg, item.type < Log.ERROR);
        }
    }
}
