/*
 * Checks under Robolectric that DatabaseHepler starts with a bundled catalogue, and that its
 * per-table update, insert, read and delete-all calls act as expected. Every step goes through
 * db(), so later steps see earlier writes.
 */
package com.beldatra.zikrehussain.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.starkling.islamicradio.Naats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHeplerTest {
    /**
     * The Robolectric application supplies the Context the helper needs to open its database.
     */
    Context context = RuntimeEnvironment.getApplication();

    DatabaseHepler db() {
        return DatabaseHepler.getInstance(context);
    }

    @Test
    public void aNewDatabaseHoldsTheBundledCatalogue() {
        // Expected bundled catalogue: 3 artists and 7 naats, 3 of them by artist 1.
        assertEquals(3, db().readArtists().size());
        assertEquals("Sample Reciter Two", db().readArtistByID(2).get(0).getName());
        List<Naats> naats = db().readNaatByArtistID(1);
        assertEquals(3, naats.size());
        assertEquals("https://example.com/naats/sample-naat-one.mp3", naats.get(0).getFile());
        assertEquals(7, db().readNaat().size());
    }

    @Test
    public void updatesReplaceTheRowWithThatExternalIdAndAddOneWhenThereIsNone() {
        // Id 2 exists, so it is renamed in place. Id 9 does not, so a row is added and artists go
        // from 3 to 4.
        db().UpdateArtist(2, "Renamed", "reciter_two.png");
        db().UpdateArtist(9, "New", "new.png");
        assertEquals("Renamed", db().readArtistByID(2).get(0).getName());
        assertEquals(4, db().readArtists().size());
        // insertArtist does not check for an existing id, so two rows now carry id 9.
        db().insertArtist(9, "Again", "new.png");
        assertEquals(2, db().readArtistByID(9).size());

        db().UpdateNaat(101, 1, "Renamed Naat", "https://example.com/x.mp3", false, true, "");
        // The count stays 7, so id 101 already existed and its row was replaced rather than added.
        assertEquals(7, db().readNaat().size());
        assertEquals("Renamed Naat", db().readNaatByArtistID(1).get(0).getName());
        db().deleteAllNaat();
        assertTrue(db().readNaat().isEmpty());

        db().insertAppUser(1, "2026-01-01");
        db().UpdateAppUser(1, "2026-02-02");
        // Id 2 has no row, so this update adds one, giving 2 users.
        db().UpdateAppUser(2, "2026-03-03");
        assertEquals("2026-02-02", db().readAppUserByAppUserID(1).get(0).getDate());
        assertEquals(2, db().readAppUser().size());
        db().deleteAllAppUser();
        assertTrue(db().readAppUser().isEmpty());

        db().insertRadioStream(5, "Radio", "https://example.com/a", "https://example.com/b", new byte[] {1});
        db().UpdateRadioStream(5, "Radio Two", "https://example.com/a", "https://example.com/b", new byte[] {2});
        // Still one row, with the image bytes replaced by the update.
        assertEquals(1, db().readRadioStream().size());
        assertArrayEquals(new byte[] {2}, db().readRadioStreamByID(5).get(0).getImage());
        db().deleteAllRadioStream();
        assertTrue(db().readRadioStream().isEmpty());
    }
}
