/*
 * Checks that the backend's initial-data JSON keeps its values after a trip through an Intent. The
 * test resource is parsed into InitialData with Retrofit's GsonConverter, wrapped in
 * InitialData$$Parcelable, put in an Intent's extras, and written into a Parcel. A new Bundle is
 * read back from that Parcel, and the unwrapped copy is compared with the values the resource
 * holds.
 */
package model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

/**
 * The backend's initial-data answer, parsed the way the app's Retrofit callbacks receive it, then
 * handed from one screen to the next inside an Intent through InitialData$$Parcelable.
 */
@RunWith(RobolectricTestRunner.class)
public class InitialDataParcelTest {

    @Test
    public void initialDataSurvivesTheTripThroughAnIntent() throws Exception {
        InitialData parsed = (InitialData) new GsonConverter(new Gson())
                .fromBody(new TypedByteArray("application/json; charset=UTF-8", read("initial_data.json")), InitialData.class);

        // The extras Bundle is written out and read back, as it is when an Intent crosses to
        // another screen.
        Intent intent = new Intent().putExtra("initialData", new InitialData$$Parcelable(parsed));
        Parcel parcel = Parcel.obtain();
        intent.getExtras().writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what was written.
        parcel.setDataPosition(0);
        Bundle arrived = Bundle.CREATOR.createFromParcel(parcel);
        // The Bundle looks up its Parcelable entries with this class loader, so it must be able to
        // find InitialData$$Parcelable before getParcelable is called.
        arrived.setClassLoader(InitialData$$Parcelable.class.getClassLoader());
        parcel.recycle();
        InitialData data = ((InitialData$$Parcelable) arrived.getParcelable("initialData")).getParcel();

        // A distinct object shows the values below came through the parcel rather than by
        // reference.
        assertNotSame(parsed, data);
        assertEquals(2, data.getCountries().size());
        assertEquals("DE", data.getCountries().get(1).getCode());
        assertTrue(data.getCountries().get(0).getSelected());

        User user = data.getUser();
        assertEquals("reader@mail.example", user.getFullName());
        assertEquals("s-tech", user.getLastActiveSection());
        assertTrue(user.isFtsDone());
        assertEquals(2, user.getViewHistory().size());
        assertEquals(2, user.getSocialNetworks().get(0).getSourceId());

        // Index 1 of the user's sections is Tech. Its colour is compared as an ARGB int, and its
        // two feeds must keep their URL and hash.
        Section tech = user.getSections().get(1);
        assertEquals("Tech", tech.getTitle());
        assertEquals(0xFFE91E63, tech.getColor());
        assertEquals(2, tech.getSubSections().size());
        assertEquals("http://feeds.example/code.xml", tech.getSubSections().get(1).getUrl());
        assertEquals("h1", tech.getSubSections().get(0).getFeedUrlHash());

        // The top-level sections list is checked apart from the user's own sections.
        assertEquals("News", data.getSections().get(0).getTitle());
    }

    private static byte[] read(String name) {
        InputStream in = InitialDataParcelTest.class.getClassLoader().getResourceAsStream(name);
        // The \A delimiter makes the whole stream a single token. A missing resource gives a null
        // stream, which the Scanner rejects.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
