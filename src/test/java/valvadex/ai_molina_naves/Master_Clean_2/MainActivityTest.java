/*
 * Drives MainActivity under Robolectric from the first screen to the back press, with WasherBoard
 * objects bonded on the shadow Bluetooth adapter and Session.settle running the main looper while
 * the app's threads work. A test starts the activity through launch, with or without the
 * deviceName and deviceAddress extras that make it connect at once. It then acts on views and
 * reads labels, the toolbar subtitle, the snackbar text and the values the board received.
 * connected() leaves the washer saved in the app's preferences, which the Continue tests build on,
 * and the static btSocket outlives each activity, so closeLink ends the link after every test.
 */
package valvadex.ai_molina_naves.Master_Clean_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import washer.Session;
import washer.WasherBoard;

/** What MainActivity does, through the washer board's stand-in, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private MainActivity activity;

    @Before
    public void giveMedia() {
        // Every MediaPlayer source gets a 3000 ms length before the activity starts, so its sounds
        // can be prepared and played under Robolectric.
        Session.giveMedia();
    }

    @After
    public void closeLink() throws IOException {
        // btSocket is static and would keep a link open into the next test;
        // WasherBoard.Socket.close also closes the input feeder, which ends the app's reader
        // thread.
        if (MainActivity.btSocket != null) {
            MainActivity.btSocket.close();
        }
    }

    private void launch(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume and makes it visible; the
        // 300 ms settle then runs what it posted, such as the intro animation.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Session.settle(300);
    }

    private static Intent chosen(String name, String address) {
        // Same extra keys that DeviceListAdapter puts on a tapped row, so a test can start as if a
        // washer had been picked from the dialog.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("deviceName", name).putExtra("deviceAddress", address);
    }

    private WasherBoard connected() throws InterruptedException {
        // Bonded before launch so the device is already on the adapter when the activity starts
        // with its extras.
        WasherBoard board = new WasherBoard("Lavadora", ADDRESS);
        launch(chosen("Lavadora", ADDRESS));
        // launch settles only 300 ms; 700 more let the connection thread connect and the board's
        // answering thread start before the link is checked.
        Session.settle(700);
        assertTrue(board.isConnected());
        return board;
    }

    private void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        Session.settle(300);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String subtitle() {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle());
    }

    private String snackbar() {
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return snackbar == null ? null : snackbar.getText().toString();
    }

    private int picture() {
        // getCreatedFromResId gives the drawable resource the screen image was built from, so
        // pictures compare directly with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.imageScreenView)).getDrawable()).getCreatedFromResId();
    }

    private void send(WasherBoard board, String line, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            board.send(line);
            // A 30 ms pause per copy lets the reader thread and the main looper handle each line
            // before the next arrives; the final 100 ms lets the last one reach the screen.
            Session.settle(30);
        }
        Session.settle(100);
    }

    /** A socket to a bonded board, made as ConnectThread makes it. */
    private static BluetoothSocket socket() throws IOException {
        BluetoothAdapter.getDefaultAdapter().enable();
        // The board is used only for its BluetoothDevice; the socket is never connected, and tests
        // reach its two directions through the shadow's feeder and sink.
        return new WasherBoard("Lavadora", ADDRESS).device.createInsecureRfcommSocketToServiceRecord(WasherBoard.SERIAL_PORT);
    }

    private Intent nextStarted() {
        // Pops the oldest intent the app started and no test has taken yet, or null when none is
        // left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // Start
    @Test
    public void startShowsIntroWithBluetoothAnimationAndControlsDisabled() throws Exception {
        launch(null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.introView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contenedorbotones).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // The Bluetooth animation is set, and it has played.
        LottieAnimationView screen = activity.findViewById(R.id.imageScreenView);
        assertEquals(LottieCompositionFactory.fromRawResSync(activity, R.raw.bluetooth_black).getValue().toString(),
                screen.getComposition().toString());
        // A progress above zero shows the animation was started, not only assigned.
        assertTrue(screen.getProgress() > 0);
        // Until a board is connected, the level label and both command buttons stay disabled.
        for (int id : new int[] {R.id.textNivelAgua, R.id.botonCentral2, R.id.botonDerecho2}) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
    }

    // Continue and reconnect
    @Test
    public void continueWithoutSavedWasherWelcomesAndPlaysIntro() throws Exception {
        launch(null);
        // Preferences start empty in each test, so Continue has no saved washer and only welcomes.
        click(R.id.buttonContinuar);
        assertEquals(View.GONE, activity.findViewById(R.id.introView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contenedorbotones).getVisibility());
        assertTrue(snackbar().startsWith("Bienvenido"));
        assertEquals("intro", activity.currentSound);
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void continueReconnectsToSavedWasher() throws Exception {
        WasherBoard board = connected();
        // The second launch has no extras; the washer is reached only through the address that
        // connected() left saved.
        launch(null);
        click(R.id.buttonContinuar);
        // Continue starts the connection, which needs the same 700 ms as connected().
        Session.settle(700);
        assertEquals("Conectado a: Lavadora", subtitle());
        assertTrue(board.isConnected());
    }

    @Test
    public void continueWithUnbondedSavedWasherShowsErrorAndItsLabelRetries() throws Exception {
        WasherBoard board = connected();
        // Unbonding keeps the board object but drops it from the adapter's bonded set, while the
        // second board keeps that set non-empty.
        board.unpair();
        new WasherBoard("Otra", "66:77:88:99:AA:BB");
        launch(null);
        click(R.id.buttonContinuar);
        assertEquals("Error: dispositivo no vinculado", subtitle());
        assertEquals("Error: dispositivo no vinculado", snackbar());
        assertEquals("CONECTAR CON: Lavadora", text(R.id.botonLeyendaScreen));

        // Bonding the same address again puts the device back in the bonded set and makes this new
        // object the one that answers connects.
        new WasherBoard("Lavadora", ADDRESS);
        click(R.id.botonLeyendaScreen);
        Session.settle(700);
        assertEquals("Conectado a: Lavadora", subtitle());
    }

    // Choose a washer
    @Test
    public void connectButtonListsEveryBondedWasher() throws Exception {
        new WasherBoard("Lavadora", ADDRESS);
        new WasherBoard("Otra", "66:77:88:99:AA:BB");
        launch(null);
        click(R.id.buttonConnect);
        assertTrue(activity.deviceDialog.isShowing());
        RecyclerView list = activity.deviceDialog.findViewById(R.id.recyclerViewDevice);
        // Both rows are laid out, but their order follows the HashSet of bonded devices, so the
        // rows are checked with contains.
        assertEquals(2, list.getChildCount());
        List<String> rows = Arrays.asList(rowText(list.getChildAt(0)), rowText(list.getChildAt(1)));
        assertTrue(rows.contains("Lavadora " + ADDRESS));
        assertTrue(rows.contains("Otra 66:77:88:99:AA:BB"));
    }

    private static String rowText(View row) {
        return ((TextView) row.findViewById(R.id.textDeviceName)).getText() + " "
                + ((TextView) row.findViewById(R.id.textDeviceAddress)).getText();
    }

    @Test
    public void noBondedWasherShowsSnackbarWhoseOkTriesAgain() throws Exception {
        launch(null);
        click(R.id.buttonConnect);
        // With nothing bonded the dialog stays closed and the snackbar takes its place.
        assertFalse(activity.deviceDialog.isShowing());
        assertEquals("Active el bluetooth o vincule un dispositivo", snackbar());

        // Bonded after the failure, so the list that the snackbar action opens now has a row.
        new WasherBoard("Lavadora", ADDRESS);
        click(com.google.android.material.R.id.snackbar_action);
        assertTrue(activity.deviceDialog.isShowing());
    }

    // Connect to the chosen washer
    @Test
    public void pickedWasherConnectsAndIsSaved() throws Exception {
        new WasherBoard("Lavadora", ADDRESS);
        launch(null);
        click(R.id.buttonConnect);
        RecyclerView list = activity.deviceDialog.findViewById(R.id.recyclerViewDevice);
        list.getChildAt(0).performClick();
        assertFalse(activity.deviceDialog.isShowing());
        // Robolectric records the started intent instead of opening a new activity, so the test
        // launches it itself with the same extras.
        Intent started = nextStarted();
        assertEquals("Lavadora", started.getStringExtra("deviceName"));
        assertEquals(ADDRESS, started.getStringExtra("deviceAddress"));

        launch(started);
        Session.settle(700);
        assertEquals(View.GONE, activity.findViewById(R.id.introView).getVisibility());
        assertEquals("Conectado a: Lavadora", subtitle());
        assertTrue(activity.findViewById(R.id.botonCentral2).isEnabled());
        // The connection is saved under bluetooth_data, which Continue later reads back.
        assertEquals(ADDRESS, activity.getSharedPreferences("bluetooth_data", Context.MODE_PRIVATE).getString("bluetooth_address", null));
        assertEquals("Lavadora", activity.getSharedPreferences("bluetooth_data", Context.MODE_PRIVATE).getString("bluetooth_name", null));
    }

    @Test
    public void unreachableWasherFailsAndRetryOpensTheList() throws Exception {
        new WasherBoard("Lavadora", ADDRESS).reachable = false;
        launch(chosen("Lavadora", ADDRESS));
        // connect() on an unreachable board waits 300 ms and then throws, so 700 ms is enough for
        // the failure to reach the screen.
        Session.settle(700);
        assertEquals("Conexión Fallida", subtitle());
        assertFalse(activity.findViewById(R.id.botonCentral2).isEnabled());
        assertEquals("VOLVER A INTENTAR", text(R.id.botonLeyendaScreen));

        // After a failure the legend button reopens the device list and its text goes back to the
        // default.
        click(R.id.botonLeyendaScreen);
        assertTrue(activity.deviceDialog.isShowing());
        assertEquals("CONECTAR A UN DISPOSITIVO", text(R.id.botonLeyendaScreen));
    }

    @Test
    public void washerWithoutServiceUuidFailsAndBackStillGoesHome() throws Exception {
        WasherBoard board = connected();
        // The saved washer now reports no service UUIDs, so reconnecting through Continue fails
        // within the click's 300 ms settle.
        shadowOf(board.device).setUuids(null);
        launch(null);
        click(R.id.buttonContinuar);
        assertEquals("Conexión Fallida", subtitle());
        // Back still sends the user home even though no link was made.
        activity.onBackPressed();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void boardHangingUpClosesTheLinkAndShowsTheFailure() throws Exception {
        WasherBoard board = connected();
        // Closing the feeder is the board hanging up: the app's reader sees end of stream, and the
        // board reports disconnected once the app's socket is closed.
        shadowOf(MainActivity.btSocket).getInputStreamFeeder().close();
        Session.settle(300);
        assertFalse(board.isConnected());
        assertEquals("Conexión Fallida", subtitle());
        assertFalse(activity.findViewById(R.id.botonCentral2).isEnabled());
    }

    // The washer's state from the board's lines
    @Test
    public void boardLinesShowTheWasherState() throws Exception {
        WasherBoard board = connected();
        // Five copies of P12 are not enough to draw it; the sixth is.
        send(board, "P12", 5);
        assertNotEquals("Medio", text(R.id.LeyendaIz));
        send(board, "P12", 1);
        assertEquals("Medio", text(R.id.LeyendaIz));
        assertEquals(R.drawable.p13, picture());
        assertEquals("ap12", activity.currentSound);

        // Q, G, TIME and R lines take effect on their first copy.
        send(board, "Q10", 1);
        assertEquals(R.drawable.q10, picture());
        send(board, "G", 1);
        assertEquals("Ciclo Lavado Normal", text(R.id.buttonLeyendaSuperior));
        send(board, "TIME 12", 1);
        assertEquals("12", text(R.id.texttime));
        send(board, "R350", 1);
        assertEquals("Nivel Actual: 350", text(R.id.textNivActual));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.data_sets).getVisibility());
    }

    @Test
    public void pCodesNeedAnUnbrokenRunTimeRedrawsAndLongerCodesWin() throws Exception {
        WasherBoard board = connected();
        // Three P1, a P0 that breaks the run, and three more P1 leave nothing drawn; three further
        // P1 make six in a row and draw it.
        send(board, "P1", 3);
        send(board, "P0", 1);
        send(board, "P1", 3);
        assertNotEquals("Normal 10 minutos", text(R.id.texttime));
        send(board, "P1", 3);
        assertEquals("Normal 10 minutos", text(R.id.texttime));

        // After TIME the same code is drawn again, on its fifth copy.
        send(board, "TIME 12", 1);
        send(board, "P1", 5);
        assertEquals("Normal 10 minutos", text(R.id.texttime));

        // P12 runs the P1 branch and then its own: its values win, P1's top label stays.
        send(board, "P12", 6);
        assertEquals("Medio", text(R.id.LeyendaIz));
        assertEquals("Seleccione un Ciclo", text(R.id.buttonLeyendaSuperior));
        send(board, "Q52", 1);
        assertEquals(R.drawable.q39, picture());
    }

    @Test
    public void connectedThreadCutsLongLinesAndEndsWithTheStream() throws Exception {
        launch(null);
        BluetoothSocket socket = socket();
        // 'R' plus 1100 digits makes a 1101-character line; the label shows characters 1 to 1023,
        // so the reader kept only the first 1024 characters, R included.
        StringBuilder line = new StringBuilder("R");
        for (int i = 0; i < 1100; i++) {
            line.append(i % 10);
        }
        // The reader runs on a socket that was never connected; the activity is launched first
        // because the label checked belongs to it.
        MainActivity.ConnectedThread reader = new MainActivity.ConnectedThread(socket);
        reader.start();
        shadowOf(socket).getInputStreamFeeder().write((line + "\n").getBytes());
        // End of stream must end the thread, which join and isAlive check within 2 s.
        shadowOf(socket).getInputStreamFeeder().close();
        reader.join(2000);
        assertFalse(reader.isAlive());
        Session.settle(100);
        assertEquals("Nivel Actual: " + line.substring(1, 1024), text(R.id.textNivActual));
    }

    // Commands to the board
    @Test
    public void spinIsSentUntilTheBoardEchoesItAndThenOne() throws Exception {
        WasherBoard board = connected();
        // Cleared so only the values sent after the tap are counted.
        board.frames.clear();
        click(R.id.botonDerecho2);
        Session.settle(700);
        int sent = board.frames.size();
        // The first frame is 3 and the last is 1; once the board's echoes arrive the sends stop,
        // so the count is the same 500 ms later.
        assertEquals(3, (int) board.frames.get(0));
        assertEquals(1, (int) board.frames.get(sent - 1));
        assertEquals("1", activity.pendingCommand);
        Session.settle(500);
        assertEquals(sent, board.frames.size());
    }

    @Test
    public void longPressSendsFiveAndReleaseOne() throws Exception {
        WasherBoard board = connected();
        board.frames.clear();
        View startPause = activity.findViewById(R.id.botonCentral2);
        // Held past the long-press timeout, the button sends 5; on release it sends 1, and no
        // other value is ever sent.
        Session.touch(startPause, MotionEvent.ACTION_DOWN);
        Session.settle(ViewConfiguration.getLongPressTimeout() + 300);
        assertEquals(5, (int) board.frames.get(board.frames.size() - 1));
        Session.touch(startPause, MotionEvent.ACTION_UP);
        Session.settle(700);
        assertEquals(1, (int) board.frames.get(board.frames.size() - 1));
        assertTrue(board.frames.stream().allMatch(value -> value == 5 || value == 1));
    }

    @Test
    public void lastMatchingDigitDecidesTheFrame() throws Exception {
        BluetoothSocket socket = socket();
        MainActivity.ConnectedThread link = new MainActivity.ConnectedThread(socket);
        // Each call writes a two-byte frame ending in 10 without any connect: "23" gives value 3
        // and "10" gives value 10, four bytes in all.
        link.EnviarMSJBT("23");
        link.EnviarMSJBT("10");
        byte[] frames = new byte[4];
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        assertEquals(4, sink.read(frames));
        assertEquals(Arrays.toString(new byte[] {3, 10, 10, 10}), Arrays.toString(frames));
    }

    // Logo
    @Test
    public void logoOpensTheVendorPage() throws Exception {
        launch(null);
        click(R.id.imageLogoRF);
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.vendor.example/washer-boards", page.getDataString());
    }

    // Back
    @Test
    public void backClosesTheLinkAndGoesHome() throws Exception {
        WasherBoard board = connected();
        activity.onBackPressed();
        assertFalse(board.isConnected());
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
    }
}
