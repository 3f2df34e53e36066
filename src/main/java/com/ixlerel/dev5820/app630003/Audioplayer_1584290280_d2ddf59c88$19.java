/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a long toast,
 * using the player as the context.
 */
package com.ixlerel.dev5820.app630003;

import android.widget.Toast;

final class Audioplayer_1584290280_d2ddf59c88$19
    implements Runnable
{

    @Override
    public final void run()
    {
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1584290280_d2ddf59c88 audioplayer;
    Audioplayer_1584290280_d2ddf59c88$19(Audioplayer_1584290280_d2ddf59c88 audioplayer1)
    {
        super();
        audioplayer = audioplayer1;
    }
}
