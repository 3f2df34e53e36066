/*
 * Removes dialog 3 on the player and shows the unable_to_get_track_info string as a long toast,
 * with the player as the Toast's Context.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584300723_904d1bf5b9$19
        implements Runnable
{

    final Audioplayer_1584290280_d2ddf59c88 player;

    Audioplayer_1584300723_904d1bf5b9$19(Audioplayer_1584290280_d2ddf59c88 player)
    {
        this.player = player;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
