/*
 * Robolectric tests of the audio settings screen opened from MainActivity. The first test walks
 * the time-to-play dialog through its three choices and a cancel, checking the stored value and
 * the summary text. The second installs a fake media provider, taps each ringtone row, and checks
 * the stored path, the visible tick, the preview player, and its release when leaving the list.
 */
package com.selnelor.applock.pro

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaPlayer
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.selnelor.applock.pro.ui.main.MainActivity
import com.selnelor.applock.pro.ui.setting.audio.AudioSettingFragment
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Alarm settings: time to play and the ringtone list. */
class AlarmSettingTest : SettingScreenBase() {
    /** The device's media store: one song on the card and one system ringtone. */
    class Media : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            // With no projection, the query is answered as the song list with default columns. A
            // given projection is answered as the ringtone query, which gets the Ring row.
            val columns = projection ?: arrayOf(MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA)
            val row = if (projection == null) mapOf("_id" to "7", "title" to "Song", "_data" to SONG) else mapOf("_id" to "3", "title" to "Ring")
            // RingtoneManager asks for its base URI as a quoted constant column.
            return MatrixCursor(columns).apply {
                // Only a projection-less query or one on the internal audio URI gets a row. Any
                // other ringtone query returns an empty cursor, so exactly one ringtone appears.
                if (projection == null || uri == MediaStore.Audio.Media.INTERNAL_CONTENT_URI)
                    // A column missing from the row map is read as its own name with quotes
                    // trimmed. It is kept only if it starts with content:, so the base-URI column
                    // returns that URI and any other missing column gives null.
                    addRow(columns.map { row[it] ?: it.trim('"').takeIf { c -> c.startsWith("content:") } })
            }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    private fun openAlarm() = openFrom(R.id.rlAudio, AudioSettingFragment::class.java)

    /**
     * Opens the time dialog from the rlSecurity row, clicks list row item, then presses the given
     * button. idle lets the resulting updates run before anything is asserted.
     */
    private fun MainActivity.chooseTime(item: Int, button: Int) {
        click(this, R.id.rlSecurity)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, item, item.toLong())
        dialog.getButton(button).performClick()
        idle()
    }

    @Test
    fun timeToPlayChoicesAreStoredAndShown() {
        val activity = openAlarm()
        // Before any choice is made, the summary shows 30 seconds.
        assertEquals("30s", activity.text(R.id.tvDescTimeToPlay))
        activity.chooseTime(1, DialogInterface.BUTTON_POSITIVE)
        assertEquals(60, prefs.getInt("PREF_TIME_TO_PLAY", 0))
        assertEquals("60s", activity.text(R.id.tvDescTimeToPlay))
        activity.chooseTime(2, DialogInterface.BUTTON_POSITIVE)
        // The third choice is stored as -1 and shown as Never stop.
        assertEquals(-1, prefs.getInt("PREF_TIME_TO_PLAY", 0))
        assertEquals("Never stop", activity.text(R.id.tvDescTimeToPlay))
        // With the negative button, the stored -1 and its label survive even though row 0 was
        // clicked.
        activity.chooseTime(0, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(-1, prefs.getInt("PREF_TIME_TO_PLAY", 0))
        assertEquals("Never stop", activity.text(R.id.tvDescTimeToPlay))
        // Reopened, the dialog marks the stored choice, not the cancelled one.
        click(activity, R.id.rlSecurity)
        assertEquals(2, (ShadowDialog.getLatestDialog() as AlertDialog).listView.checkedItemPosition)
    }

    @Test
    fun ringtoneListChoosesAndPreviews() {
        // Registering under the MediaStore authority sends both the song query and
        // RingtoneManager's query to the fake provider.
        Robolectric.setupContentProvider(Media::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        val song = DataSource.toDataSource(app, Uri.parse(SONG))
        // This media info lets the shadow player prepare and play the song, with a 1000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(song, ShadowMediaPlayer.MediaInfo(1000, 0))
        val players = mutableListOf<MediaPlayer>()
        // Collects every player the screen creates so the preview can be found afterwards.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        val activity = openAlarm()
        click(activity, R.id.rlAudio)
        val list = activity.find<RecyclerView>(R.id.rcvRingtone)
        // The song from the media list comes first, then the ringtone.
        assertEquals(listOf("Song", "Ring"), texts(list))
        fun tap(row: Int) { list.findViewHolderForAdapterPosition(row)!!.itemView.performClick(); idle() }
        // Returns the rows whose check icon is shown. isShown also requires every ancestor to be
        // visible.
        fun RecyclerView.checked() = (0..1).filter { findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.imv_check).isShown }

        tap(1)
        // A ringtone is stored as its content URI: the internal base URI plus its id, 3.
        assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString() + "/3", prefs.getString("PREF_PATH_AUDIO", null))
        assertEquals(listOf(1), list.checked())
        tap(0)
        // A song is stored as its file path from the _data column.
        assertEquals(SONG, prefs.getString("PREF_PATH_AUDIO", null))
        assertEquals(listOf(0), list.checked())
        // single fails unless exactly one created player was given the song as its source.
        val preview = players.single { shadowOf(it).dataSource == song }
        assertTrue(preview.isPlaying)
        activity.onBackPressed()
        idle()
        assertTrue(activity.top() is AudioSettingFragment)
        // Leaving the list releases the preview, and END is the state a player reaches after
        // release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).state)
        // Coming back, the stored choice is marked.
        click(activity, R.id.rlAudio)
        // The list is found again because the screen was rebuilt after going back.
        assertEquals(listOf(0), activity.find<RecyclerView>(R.id.rcvRingtone).checked())
    }

    companion object {
        const val SONG = "/sdcard/Music/song.mp3"
    }
}
