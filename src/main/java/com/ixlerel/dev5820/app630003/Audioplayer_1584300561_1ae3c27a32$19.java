/*
 * Removes dialog 3 on the given player and shows a long toast saying the track info could not be
 * fetched.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584300561_1ae3c27a32$19 implements Runnable
{
    final Audioplayer_1584290842_39a9ef1128 player;

    Audioplayer_1584300561_1ae3c27a32$19(Audioplayer_1584290842_39a9ef1128 player1)
    {
        player = player1;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
