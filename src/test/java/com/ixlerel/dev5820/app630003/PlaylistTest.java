/*
 * Tests Playlist navigation under its shuffle and repeat modes, its three ways of comparing lists,
 * item lookup, and an AudioItem written to a Parcel and read back. Every list comes from one
 * helper, so two lists with the same id and size hold matching items. Robolectric runs the tests
 * so that the Android Parcel works on the JVM.
 */
package com.ixlerel.dev5820.app630003;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Builds a list of size asset tracks named track0.mp3, track1.mp3 and so on, in the given
     * shuffle mode. The one names array fills all three string arrays passed to expand.
     */
    private static Playlist playlist(final String id, final int size, final Playlist.ShuffleMode mode) {
        final String[] files = new String[size];
        final String[] types = new String[size];
        for (int i = 0; i < size; i++) {
            files[i] = "track" + i + ".mp3";
            types[i] = Playlist.TRACK_TYPE_ASSET;
        }
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(id, "Title");
        // The mode is set before expand and build, so the list is built in that mode.
        expander.shuffleMode = mode;
        return expander.expand(files, files, files, types).build();
    }

    @Test
    public void shuffledOrderPlaysEveryTrackOnceFromTheCurrentOne() {
        final Playlist list = playlist("p", 8, Playlist.ShuffleMode.SHUFFLE);
        // The list is shuffled while track 5 is current. The test expects that track to stay
        // current, at the head of the shuffled order.
        list.setCurrentIndex(5);
        list.shuffle();
        final Set<Integer> played = new HashSet<>();
        played.add(list.getCurrentIndex());
        while (list.next(Playlist.AdvanceReason.COMPLETED)) {
            // add returns false for an index that has already been played, so any repeat within
            // one pass fails here.
            assertTrue(played.add(list.getCurrentIndex()));
        }
        // The loop ends when next returns false at the end of the order, which happens with no
        // repeat mode. All 8 tracks must have been visited by then.
        assertEquals(8, played.size());
        final int last = list.getCurrentIndex();

        list.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // With ALL_TRACKS the advance wraps to the head of the shuffled order, which is 5, the
        // track that was current when the list was shuffled. previous then steps back to the last
        // track of the pass.
        assertTrue(list.next(Playlist.AdvanceReason.COMPLETED));
        assertEquals(5, list.getCurrentIndex());
        list.previous();
        assertEquals(last, list.getCurrentIndex());
    }

    @Test
    public void repeatDecidesTheAdvanceAtTheEnd() {
        final Playlist list = playlist("p", 3, Playlist.ShuffleMode.SEQUENTIAL);
        list.setCurrentIndex(2);
        // Sequential with 3 tracks and current index 2: without repeat there is no next track, so
        // next returns false and the index stays at 2.
        assertFalse(list.next(Playlist.AdvanceReason.COMPLETED));
        assertEquals(2, list.getCurrentIndex());

        list.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // ONE_TRACK replays the same track when it finishes, but a MANUAL advance at the end is
        // still refused.
        assertTrue(list.next(Playlist.AdvanceReason.COMPLETED));
        assertEquals(2, list.getCurrentIndex());
        assertFalse(list.next(Playlist.AdvanceReason.MANUAL));

        list.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // ALL_TRACKS wraps a manual advance from index 2 back to 0.
        assertTrue(list.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, list.getCurrentIndex());
    }

    @Test
    public void comparesListsByIdItemsAndOrder() {
        final Playlist a = playlist("p", 4, Playlist.ShuffleMode.SEQUENTIAL);
        final Playlist copy = playlist("p", 4, Playlist.ShuffleMode.SEQUENTIAL);
        final Playlist shorter = playlist("p", 3, Playlist.ShuffleMode.SEQUENTIAL);
        final Playlist shuffled = playlist("p", 4, Playlist.ShuffleMode.SHUFFLE);
        final Playlist other = playlist("q", 4, Playlist.ShuffleMode.SEQUENTIAL);

        // isSameAs goes only by id, so lists of 4 and 3 tracks match, while another id or null
        // does not.
        assertTrue(a.isSameAs(shorter));
        assertFalse(a.isSameAs(other) || a.isSameAs(null));
        // isEqualTo also needs the same items: equal ids with different sizes fail.
        assertTrue(a.isEqualTo(copy));
        assertFalse(a.isEqualTo(shorter) || a.isEqualTo(other));
        // hasSameOrder compares play order: the test expects a shuffled list of 4 to differ from
        // the sequential one.
        assertTrue(a.hasSameOrder(copy));
        assertFalse(a.hasSameOrder(shuffled));
        assertTrue(shuffled.hasSameOrder(shuffled));

        assertTrue(AudioItem.areSame(a.getItem(1), copy.getItem(1)));
        // Two empty items, or two nulls, never count as the same.
        assertFalse(AudioItem.areSame(AudioItem.empty(), AudioItem.empty()) || AudioItem.areSame(null, null));
        assertEquals(1, copy.indexOfUri(a.getUri(1)));
        // Lookup by URI finds the matching item in the other list, but indexOf does not find an
        // item taken from another list.
        assertEquals(-1, copy.indexOf(a.getItem(1)));
    }

    @Test
    public void itemSurvivesAParcel() {
        final AudioItem item = new AudioItem("http://host/a.mp3", "A", "Desc", AudioItem.Type.WEB_LINK);
        item.year = "1999";
        final Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is reset to 0 before the item
        // is read back.
        parcel.setDataPosition(0);
        final AudioItem back = AudioItem.CREATOR.createFromParcel(parcel);
        assertEquals("Desc", back.description);
        assertEquals("1999", back.year);
        assertTrue(back.hasShareableUri() && back.isRemote() && back.isSameAs(item));
    }
}
