/*
 * Reads pendingCommand afresh on every run, so changing that field changes what the next repeat
 * sends without reposting the task.
 */
package app.bluetooth.device;

import valvadex.ai_molina_naves.Master_Clean_2.MainActivity;

/**
 * Sends the activity's pendingCommand to the board and posts itself again, so a command repeats
 * until mainHandler's handshake cancels the timer or a new press restarts it.
 */
public class DeviceDialogTask implements Runnable {
    /** Milliseconds between two sends of the pending command. */
    private static final int REPEAT_DELAY = 200;

    private final MainActivity instance;

    public DeviceDialogTask(MainActivity instance) {
        this.instance = instance;
    }

    @Override
    public void run() {
        // Right after the connected message ConnectThread may not have set connectedThread yet.
        if (MainActivity.connectedThread != null) {
            MainActivity.connectedThread.EnviarMSJBT(instance.pendingCommand);
        }
        // The task reposts even when nothing was sent, so it keeps retrying until it is removed
        // from delayHandler.
        instance.delayHandler.postDelayed(this, REPEAT_DELAY);
    }
}
