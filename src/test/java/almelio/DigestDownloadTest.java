package almelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import activities.AppController;
import model.Article;
import model.Digest;

public class DigestDownloadTest extends DigestJobTest {

    @Test
    public void explore() {
        usedTheApp().finish();
        Digest digest = sectionDigest(1201, NEWS, "News", 5);
        store(digest, false);
        AppController.setDigestAlarm(context(), digest, false);
        List<ShadowAlarmManager.ScheduledAlarm> armed = digestAlarms(1201);
        System.out.println("ARMED " + armed.size());
        alarms().fireAlarm(armed.get(0));
        Intent service = startedDownload();
        System.out.println("SERVICE " + service + " " + service.getExtras());
        runDownload(service);
        waitForDownload(1201, false);
        Digest d = stored(1201, false);
        System.out.println("STATUS " + d.getDownloadStatus() + " n=" + d.getNumberOfArticles());
        List<Article> articles = AppController.loadFeed(context(), NEWS, "1201");
        for (Article a : articles) System.out.println("ART " + a.getTitle() + " " + a.getAlias() + " " + a.getFeedId());
        pass(8000);
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("NOTIFS " + shadowOf(nm).getAllNotifications());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        for (Intent i : intents) System.out.println("PI " + i + " " + i.getExtras());
        System.out.println("TEXT " + n.extras);
        pass(8000);
        Intent open = intents[intents.length - 1];
        activities.DigestPager pager = org.robolectric.Robolectric.buildActivity(activities.DigestPager.class, open).setup().get();
        settle(500);
        System.out.println("PAGER0 " + screen(pager));
        android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) pager.findViewById(com.newstab.R.id.view_pager);
        System.out.println("COUNT " + vp.getAdapter().getCount());
        vp.setCurrentItem(1);
        settle(500);
        System.out.println("PAGER1 " + screen(pager));
        vp.setCurrentItem(6);
        settle(500);
        System.out.println("PAGER6 " + screen(pager) + " finishing=" + pager.isFinishing() + " next=" + shadowOf(pager).getNextStartedActivity());
    }
}
