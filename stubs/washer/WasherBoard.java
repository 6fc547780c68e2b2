/*
 * Unlike a real radio link, connect succeeds at once only for an address bonded through a
 * WasherBoard in this process, and both directions run over Robolectric's in-memory socket pipes.
 */
package washer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in for the washer's Bluetooth control board, a device that is not rebuilt here. It is a
 * bonded device on Robolectric's Bluetooth adapter, with a name, an address and the serial-port
 * service UUID. Once the app's socket connects, it hands the app each line it is given, ended by
 * '\n', and answers each two-byte command frame it receives (value, 0x0A) with that value as a
 * decimal line: the echo that the app's command handshake waits for.
 */
public class WasherBoard {
    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Map<String, WasherBoard> BOARDS = new ConcurrentHashMap<>();

    public final String name;
    public final BluetoothDevice device;
    /** The command values received from the app, in order. */
    public final List<Integer> frames = new CopyOnWriteArrayList<>();
    /** An unreachable board makes the app's connect() fail. */
    public volatile boolean reachable = true;
    private volatile Socket socket;

    /** Bonds a board with this name and address. */
    public WasherBoard(String name, String address) {
        this.name = name;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setUuids(new ParcelUuid[] {new ParcelUuid(SERIAL_PORT)});
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        BOARDS.put(address, this);
    }

    public void unpair() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.remove(device);
        shadowOf(adapter).setBondedDevices(bonded);
    }

    public boolean isConnected() {
        return socket != null && socket.realSocket.isConnected();
    }

    /** Sends one line to the app. */
    public synchronized void send(String line) throws IOException {
        OutputStream toApp = socket.getInputStreamFeeder();
        toApp.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        // A piped reader that is not notified looks again only once a second.
        toApp.flush();
    }

    private void answer() {
        PipedInputStream fromApp = socket.getOutputStreamSink();
        byte[] frame = new byte[2];
        try {
            while (isConnected()) {
                // The app writes without flushing, so available() is polled rather than read()
                // blocking for up to a second.
                if (fromApp.available() < frame.length) {
                    Thread.sleep(5);
                    continue;
                }
                fromApp.read(frame);
                frames.add((int) frame[0]);
                send(String.valueOf(frame[0]));
            }
        } catch (IOException | InterruptedException e) {
            // The link is gone.
        }
    }

    /** The app's RFCOMM socket: it reaches the board with the socket's address. */
    @Implements(BluetoothSocket.class)
    public static class Socket extends ShadowBluetoothSocket {
        @RealObject
        BluetoothSocket realSocket;

        @Override
        @Implementation
        protected void connect() throws IOException {
            WasherBoard board = BOARDS.get(realSocket.getRemoteDevice().getAddress());
            if (board == null || !board.reachable) {
                // A real connect gives up only after its page timeout, seconds on a phone.
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                throw new IOException("The washer board does not answer");
            }
            // Marks the socket connected with no service lookup, so the UUID the socket was made
            // for is never checked, unlike a real RFCOMM connect.
            super.connect();
            board.socket = this;
            Thread answering = new Thread(board::answer, "washer board " + board.name);
            answering.setDaemon(true);
            answering.start();
        }

        /** Like a real socket, closing it ends the app's reads. */
        @Override
        @Implementation
        protected void close() throws IOException {
            super.close();
            getInputStreamFeeder().close();
        }
    }
}
