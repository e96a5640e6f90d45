package support;

import static org.junit.Assert.assertEquals;

import com.newstab.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import activities.SignIn;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): starts the backend stand-in, opens
 * the launcher intent in Robolectric (the Application, AppController, is created first) and
 * prints what the first screen shows. Not part of the test run (its name is not a test's).
 */
public class StartApp extends JobTest {

    @Test
    public void start() {
        SignIn signIn = Robolectric.buildActivity(SignIn.class, launcherIntent()).setup().get();
        settle(1000);
        System.out.println("Backend stand-in: " + server.getUrl());
        System.out.println("First screen (" + signIn.getClass().getName() + "): " + screen(signIn));
        assertEquals(android.view.View.VISIBLE, signIn.findViewById(R.id.onboarding_cont).getVisibility());
    }
}
