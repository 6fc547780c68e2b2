/*
 * Holds the activity only so each tap can hand it to the static MainActivity.showDeviceDialog, the
 * same call that opens the device list.
 */
package app.bluetooth.device;

import android.view.View;

import valvadex.ai_molina_naves.Master_Clean_2.MainActivity;

/**
 * The OK of the "no bonded device" snackbar: it looks for bonded devices again.
 */
public class SnackbarRetryListener implements View.OnClickListener {
    private final MainActivity context;

    public SnackbarRetryListener(MainActivity context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        MainActivity.showDeviceDialog(context);
    }
}
