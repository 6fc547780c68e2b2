/*
 * Lets a phone run a washing-machine controller over a Bluetooth serial link and show the
 * controller's state on screen. onCreate wires the views, installs the main-thread mainHandler and
 * the button listeners, and starts a connection through connectFromIntent. connectFromIntent picks
 * the target from the launching intent or from saved preferences and starts a ConnectThread.
 * ConnectThread opens an RFCOMM socket, reports the outcome as message 1, and then reads
 * newline-ended lines as a ConnectedThread, posting each one as message 2 for the handler to parse
 * by the letters and digits it holds. The buttons set pendingCommand, touchMode and idleCounter
 * and restart delayHandler through restartTimer, and the parser moves pendingCommand back to "1"
 * once the controller echoes it. The static connectThread, connectedThread, btSocket and
 * mainHandler are shared between the activity and both threads.
 */
package valvadex.ai_molina_naves.Master_Clean_2;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bluetooth.device.BluetoothDeviceItem;
import app.bluetooth.device.DeviceDialogTask;
import app.bluetooth.device.DeviceListAdapter;
import app.bluetooth.device.SnackbarRetryListener;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * One activity holds the whole UI and the Bluetooth session. In the code here, the instance fields
 * are changed by the handler and the listeners on the main thread, while the static fields are
 * also written or read by ConnectThread and ConnectedThread.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Replaced each time connectFromIntent starts a connection. onBackPressed closes btSocket only
     * when this field is non-null.
     */
    public static ConnectThread connectThread;
    /**
     * Created by ConnectThread.run after a successful connect. Its run() is called directly there,
     * so its read loop runs on the ConnectThread's own thread. It holds the socket's output
     * stream, which EnviarMSJBT writes to.
     */
    public static ConnectedThread connectedThread;
    /**
     * Written by the ConnectThread constructor, and null when no socket could be made. run()
     * connects it, and onBackPressed closes it.
     */
    public static BluetoothSocket btSocket;
    /**
     * A main-looper handler. restartTimer clears it and posts a DeviceDialogTask on it. The line
     * parser also clears it when the controller confirms command "1".
     */
    public Handler delayHandler = new Handler(Looper.getMainLooper());
    public Dialog deviceDialog;
    /**
     * Shown in the toolbar and saved on a successful connect. It comes from the intent extra, or
     * otherwise from preferences, where "1" is the default for a missing key.
     */
    public String deviceName = null;
    public String deviceAddress;
    /**
     * Digit string for the next command. buttonNivelAgua sets "2", buttonSpin "3", a short tap on
     * buttonStartPause "4", a long press "5", and a release after a long press "1". The parser
     * sets it back to "1" once the controller echoes it.
     */
    public String pendingCommand = "0";
    /**
     * The P code last seen while debouncing. When a different code arrives, repeatCount restarts
     * from 0.
     */
    public String lastCode = "";
    /**
     * The P code currently drawn. A line equal to it skips the whole state section. A TIME line
     * sets it to "0", so the same code can be drawn again.
     */
    public String lastState = "";
    /**
     * The last sanitized Q line that was drawn. Equal lines skip the redraw, and a TIME line sets
     * it to "0" so the next Q line redraws.
     */
    public String lastScreen = ""; //At first dont have any screen
    public MediaPlayer mediaPlayer;
    /**
     * Name given to the last playSound call that started a sound. playSound compares against it so
     * that a repeated state does not restart its sound.
     */
    public String currentSound = "";
    /**
     * Set to 10 by each command button and to 0 when the controller confirms "1". This class only
     * writes it.
     */
    public int idleCounter = 0;
    /**
     * Static so both threads can post to it without a reference to the activity. onCreate replaces
     * it with a handler bound to the current views. The threads read this field each time they
     * send, so their messages reach the newest handler.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The last numeric echo line the parser acted on. This class only writes it.
     */
    public String lastMessage;

    /**
     * Counts repeat arrivals of a new P code. It starts equal to repeatLimit, but the first P line
     * always differs from the empty lastCode, so it is reset to 0 before the limit test.
     */
    public int repeatCount = 5;
    /**
     * Increments a new P code needs before it is drawn. With 5, six identical P lines in a row are
     * needed: the first resets the count to 0, and the next five raise it to 5.
     */
    public int repeatLimit = 5;

    /**
     * Mode of the center button: 0 is normal and 1 follows a long press. In mode 1 the parser
     * ignores echoes, and the release sends "1" and returns to mode 0.
     */
    public int touchMode = 0; //0 Default Defualt, if touch mode 1, impose action and wait until return to Defualt mode

    /**
     * Builds the screen and installs mainHandler and every listener. The command controls stay
     * disabled until message 1 reports a connection. When the intent names a device, the intro is
     * skipped and connecting starts at once. Otherwise the user starts it from buttonContinuar or
     * leyendaScreen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button buttonConnect = findViewById(R.id.buttonConnect);
        Button botonHorizontalIzq = findViewById(R.id.buttonLeyendaSuperior);
        Toolbar toolbar = findViewById(R.id.toolbar);

        ProgressBar proBar = findViewById(R.id.progressBar);
        // The progress bar is visible only while an attempt runs: connectFromIntent shows it, and
        // either outcome of message 1 hides it.
        proBar.setVisibility(View.GONE);

        TextView anuncioTexto = findViewById(R.id.texttime);
        ImageView anuncioView = findViewById(R.id.anuncioView);
        Button leyendaScreen = findViewById(R.id.botonLeyendaScreen);
        Button buttonContinuar = findViewById(R.id.buttonContinuar);
        ImageView botonLogo = findViewById(R.id.imageLogoRF);
        ImageView buttonNivelAgua = findViewById(R.id.textNivelAgua);
        ImageView buttonSpin = findViewById(R.id.botonDerecho2);
        ImageView buttonStartPause = findViewById(R.id.botonCentral2);
        ImageView fondoView = findViewById(R.id.fondo_screen);

        //Disabled botones al inicio forzando eligir su cofndicion
        buttonStartPause.setEnabled(false);
        // These three send commands. Message 1 with arg1 1 enables them, and with arg1 -1 disables
        // them again.
        buttonSpin.setEnabled(false);
        buttonNivelAgua.setEnabled(false);

        final LottieAnimationView lottieAnimation;
        lottieAnimation = findViewById(R.id.imageScreenView);
        // The Bluetooth animation is the idle picture. The failure branch of message 1 puts it
        // back.
        lottieAnimation.setAnimation(R.raw.bluetooth_black);
        lottieAnimation.playAnimation();

        TextView LeyendaIz = findViewById(R.id.LeyendaIz);
        TextView LeyendaDre = findViewById(R.id.LeyendaDre);
        TextView LeyendaCtr = findViewById(R.id.LeyendaCtr);

        ConstraintLayout introView = findViewById(R.id.introView);
        ConstraintLayout contenedorbotones = findViewById(R.id.contenedorbotones);

        // A non-null deviceName extra means the intent names a target. The intro is then hidden
        // and the connection starts without waiting for buttonContinuar.
        deviceName = getIntent().getStringExtra("deviceName");
        deviceAddress = getIntent().getStringExtra("deviceAddress");
        if (deviceName != null) {
            introView.setVisibility(View.GONE);
            contenedorbotones.setVisibility(View.VISIBLE);
            if (deviceDialog != null)
                deviceDialog.dismiss();

            // connectFromIntent reads the same extras again, so this call takes its intent branch.
            connectFromIntent();
        }

        // Drops messages still queued on the handler of an earlier activity instance, whose views
        // are gone, before the static field points to a handler for these views.
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message protocol: what 1 carries the connection result in arg1, with 1 for
                // connected and -1 for failed or lost. What 2 carries one received line, without
                // its newline, in obj.
                switch (msg.what) {

                    //CASE 1  Estados de Conexion BT
                    case 1:
                        switch (msg.arg1) {
                        case 1: //IF CONNECTED
                                // The toolbar subtitle is the only connection indicator that stays
                                // on screen after the progress bar hides.
                                toolbar.setSubtitle("Conectado a: " + deviceName);
                                // Address and name are saved here and nowhere else. A later launch
                                // without extras then reconnects through the preference branch of
                                // connectFromIntent.
                                SharedPreferences sharedPreferences = getSharedPreferences("bluetooth_data", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("bluetooth_address", getDeviceAddress(MainActivity.this));
                                editor.apply();
                                // The same editor is applied twice. The second apply also carries
                                // the name, so both keys end up stored.
                                editor.putString("bluetooth_name", deviceName);
                                editor.apply();
                                proBar.setVisibility(View.GONE);
                                buttonConnect.setEnabled(true);
                                buttonStartPause.setEnabled(true);
                                buttonSpin.setEnabled(true);
                                buttonNivelAgua.setEnabled(true);
                                leyendaScreen.setEnabled(true);
                                // The command panel is shown unless the intro is still visible, so
                                // a connection that completes behind the intro does not hide it.
                                if (introView.getVisibility() != View.VISIBLE) {
                                    contenedorbotones.setVisibility(View.VISIBLE);
                                }
                                // Starts the delayHandler cycle with a DeviceDialogTask as soon as
                                // the link is up.
                                restartTimer(MainActivity.this);

                                break;
                            case -1: //IF CONNECTION FAIL

                                // This branch runs both for a failed connect and for a link lost
                                // while reading, because both threads send arg1 -1.
                                toolbar.setSubtitle("Conexión Fallida");
                                // A label starting "CONECTAR CON:" is kept, so a tap still retries
                                // the saved device through connectFromIntent. Any other label
                                // becomes "VOLVER A INTENTAR", which opens the device list.
                                if (!leyendaScreen.getText().toString().contains("CONECTAR CON:")) {
                                    leyendaScreen.setText("VOLVER A INTENTAR");
                                }
                                lottieAnimation.setAnimation(R.raw.bluetooth_black);
                                lottieAnimation.playAnimation();
                                leyendaScreen.setVisibility(View.VISIBLE);
                                proBar.setVisibility(View.GONE);
                                anuncioTexto.setVisibility(View.GONE);
                                botonHorizontalIzq.setVisibility(View.GONE);
                                buttonConnect.setEnabled(true);
                                leyendaScreen.setEnabled(true);
                                //Botones Solo operaran si no hubo error de conexion
                                buttonStartPause.setEnabled(false);
                                buttonSpin.setEnabled(false);
                                buttonNivelAgua.setEnabled(false);
                                break;
                        }
                        break;

                    //CASE 2 INCOMING DATA UPDATE PARSE HERE
                    case 2:
                        // obj is the line built by ConnectedThread, without its newline. It can
                        // still hold other symbols such as a carriage return, and only the Q and P
                        // paths strip them.
                        String data = msg.obj.toString(); // Read the segment of the message

                        // Cycle letters: each letter D to O found in a non-TIME line sets the top
                        // label. The checks are independent, so when a line holds several letters
                        // the last one in this order wins. For example, "DK" leaves "Secado
                        // Intermedio 2".
                        if (!data.contains("TIME")) {
                        if (data.contains("D")) {
                        botonHorizontalIzq.setText("Ciclo Ropa Arenosa");
                            botonHorizontalIzq.setVisibility(View.VISIBLE);
                        }if (data.contains("G")) {
                            botonHorizontalIzq.setText("Ciclo Lavado Normal");
                            botonHorizontalIzq.setVisibility(View.VISIBLE);
                        }if (data.contains("H")) {
                            botonHorizontalIzq.setText("Ciclo de Remojo");
                            botonHorizontalIzq.setVisibility(View.VISIBLE);
                        }if (data.contains("I")) {
                            botonHorizontalIzq.setText("Ciclo Lavado Suave");
                            botonHorizontalIzq.setVisibility(View.VISIBLE);
                        }if (data.contains("J")) {
                            botonHorizontalIzq.setText("Secado Intermedio");
                                botonHorizontalIzq.setVisibility(View.VISIBLE);
                            }if (data.contains("K")) {
                            botonHorizontalIzq.setText("Secado Intermedio 2");
                            botonHorizontalIzq.setVisibility(View.VISIBLE);
                            }if (data.contains("L")) {
                            botonHorizontalIzq.setText("Ciclo Enjuague 1/1");
                            botonHorizontalIzq.setVisibility(View.VISIBLE);
                        }if (data.contains("M")) {
                            botonHorizontalIzq.setText("Ciclo Enjuague 1/2");
                            botonHorizontalIzq.setVisibility(View.VISIBLE);
                        }if (data.contains("N")) {
                            botonHorizontalIzq.setText("Ciclo Enjuague 2/2");
                            botonHorizontalIzq.setVisibility(View.VISIBLE);
                        }if (data.contains("O")) {
                            botonHorizontalIzq.setText("Secado Final");
                            botonHorizontalIzq.setVisibility(View.VISIBLE);
                            }
                        }

                        // Q lines choose a picture. The line is sanitized first, so "Q5" followed
                        // by a carriage return compares equal to "Q5" against lastScreen.
                        if (data.contains("Q")) {

                            // Removes every character except ASCII letters and digits, and
                            // reassigns data. The P, sensor and echo sections below therefore also
                            // see the cleaned text.
                            data = data.replaceAll("[^\\dA-Za-z]", ""); // Para eliminar sucio y simbolos en MSJ BT
                            //Revisar si lo que acaba de recibir es lo mismo que lo anterior
                            if (!lastScreen.equals(data)) {

                                // Remembered so that repeated identical Q lines skip every redraw
                                // below.
                                lastScreen = data; //PAra no volver a leer lo mismo
                                // The background is reset before matching, so an alert color left
                                // by a P state does not stay behind a picture.
                                fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                lottieAnimation.setVisibility(View.VISIBLE);
                                // Each block hides the labels and the countdown text, so a Q
                                // picture is shown alone.
                                if (data.contains("Q0")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q0);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                // Matches are substrings and every block runs in turn, so a longer
                                // code also triggers its prefix. "Q12" runs this Q1 block and then
                                // the Q12 block, and the image set last, q12, is the one shown.
                                if (data.contains("Q1")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q1);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q3")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q3);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q4")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q4);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q5")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q5);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q6")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q6);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q7")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q7);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q8")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q8);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                // Q10 to Q19 already passed the Q1 test above. This later block
                                // overwrites that image.
                                if (data.contains("Q10")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q10);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q11")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q11);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q12")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q12);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q13")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q13);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q14")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q14);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q15")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q15);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q16")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q16);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q17")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q17);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q18")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q18);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q19")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q19);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q20")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q20);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q21")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q21);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q22")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q22);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q23")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q23);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q24")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q24);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q25")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q25);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q26")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q26);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q27")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q27);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q28")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q28);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q29")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q29);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q30")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q30);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q31")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q31);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q34")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q34);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q35")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q35);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q36")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q36);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q37")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q37);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q38")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q38);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q40")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q40);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q41")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q41);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q42")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q42);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                                if (data.contains("Q52")) {
                                    botonHorizontalIzq.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    lottieAnimation.setImageResource(R.drawable.q39);
                                    anuncioTexto.setVisibility(View.GONE);
                                }
                            }

                        }

                        //*******************************************
                        //*************HANDLE STATE CODE*************
                        //*******************************************

                        if (data.contains("P")) {
                            // P lines are cleaned the same way. For any P line, even one still
                            // being debounced, the sensor cards are hidden and anuncioView is
                            // shown.
                            data = data.replaceAll("[^\\dA-Za-z]", ""); // Para eliminar sucio y simbolos en MSJ BT

                            anuncioView.setVisibility(View.VISIBLE);
                            LinearLayout cardsets = findViewById(R.id.data_sets);
                            cardsets.setVisibility(View.GONE);

                        //Revisar si lo que acaba de recibir es lo mismo que lo anterior
                        if (!lastState.equals(data)){

                            //CONTAR CANTIDAD DE VECES QUE SE REPITE ANTES DE CARGARLA
                            repeatCount++;
                            //REINICIAMOS EN CASO APAREZCA OTRA VAINA
                            if (!lastCode.equals(data)) {

                                // A different code restarts the count. "P1","P1","P2" ends with
                                // lastCode "P2" and a count of 0, so P2 must then repeat on its
                                // own.
                                lastCode = data;
                                repeatCount = 0;
                            }

                            // Worked case with repeatLimit 5: the first "P1" sets the count to 0,
                            // and the second to sixth raise it to 1 through 5. On the sixth line
                            // the state is drawn.
                            if( repeatCount >= repeatLimit) {
                                // Once drawn, the code stays in lastState, so further equal lines
                                // skip this section until a different code or a TIME line arrives.
                                lastState = data;
                                lastCode = data;
                                repeatCount = 0;

                                // P33 keeps the current background here, and its own block sets
                                // the start background.
                                if (!data.contains("P33")) {
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                }
                               // Substring matching applies here too: "P1" also matches P10 to
                               // P17, "P2" matches P20 to P23, and "P3" matches P30 to P35. For
                               // "P12", the P1 block plays ap1 and sets its texts. The P12 block
                               // then plays ap12, which stops ap1, and overwrites what it sets.
                               // What the longer code's block leaves alone keeps the prefix
                               // block's value, such as the "Seleccione un Ciclo" label for P12.
                               if (data.contains("P0")) {
                                    playSound("ap0");
                                    botonHorizontalIzq.setText("Seleccione un Ciclo");
                                    botonHorizontalIzq.setVisibility(View.VISIBLE);
                                    leyendaScreen.setText("Para ropa no muy sucia");
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    anuncioTexto.setText("Normal 7 minutos");
                                    lottieAnimation.setImageResource(R.drawable.transparente);
                                    anuncioTexto.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("Anterior");
                                    LeyendaCtr.setText("OK");
                                    LeyendaDre.setText("Siguiente");
                                }
                                if (data.contains("P1")) {
                                    playSound("ap1");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    botonHorizontalIzq.setText("Seleccione un Ciclo");
                                    botonHorizontalIzq.setVisibility(View.VISIBLE);
                                    leyendaScreen.setText("Ciclo recomendado");
                                    anuncioTexto.setText("Normal 10 minutos");
                                    lottieAnimation.setImageResource(R.drawable.transparente);
                                    anuncioTexto.setVisibility(View.VISIBLE);
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("Anterior");
                                    LeyendaCtr.setText("OK");
                                    LeyendaDre.setText("Siguiente");
                                }
                                if (data.contains("P2")) {
                                    playSound("ap2");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    botonHorizontalIzq.setText("Seleccione un Ciclo");
                                    botonHorizontalIzq.setVisibility(View.VISIBLE);
                                    leyendaScreen.setText("Para Ropa Delicada");
                                    anuncioTexto.setText("Suave 10 minutos");
                                    lottieAnimation.setImageResource(R.drawable.transparente);
                                    anuncioTexto.setVisibility(View.VISIBLE);
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("Anterior");
                                    LeyendaCtr.setText("OK");
                                    LeyendaDre.setText("Siguiente");
                                }
                                if (data.contains("P3")) {
                                    playSound("ap3");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    botonHorizontalIzq.setText("Seleccione un Ciclo");
                                    botonHorizontalIzq.setVisibility(View.VISIBLE);
                                    leyendaScreen.setText("Para Ropa Delicada");
                                    anuncioTexto.setText("Suave 20 minutos");
                                    lottieAnimation.setImageResource(R.drawable.transparente);
                                    anuncioTexto.setVisibility(View.VISIBLE);
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("Anterior");
                                    LeyendaCtr.setText("OK");
                                    LeyendaDre.setText("Siguiente");
                                }
                                if (data.contains("P4")) {
                                    playSound("ap4");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    botonHorizontalIzq.setText("Seleccione un Ciclo");
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    leyendaScreen.setText("Para Sabanas y Ropa Delicada");
                                    botonHorizontalIzq.setVisibility(View.VISIBLE);
                                    anuncioTexto.setText("Remojo 90 minutos");
                                    anuncioTexto.setVisibility(View.VISIBLE);
                                    lottieAnimation.setImageResource(R.drawable.transparente);
                                    LeyendaIz.setText("Anterior");
                                    LeyendaCtr.setText("OK");
                                    LeyendaDre.setText("Siguiente");
                                }
                                if (data.contains("P5")) {
                                    playSound("ap5");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    botonHorizontalIzq.setText("Seleccione un Ciclo");
                                    botonHorizontalIzq.setVisibility(View.VISIBLE);
                                    leyendaScreen.setText("Ciclo Ropa Arenosa");
                                    lottieAnimation.setImageResource(R.drawable.transparente);
                                    anuncioTexto.setVisibility(View.VISIBLE);
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("Anterior");
                                    LeyendaCtr.setText("OK");
                                    LeyendaDre.setText("Siguiente");
                                }
                                if (data.contains("P6")) {
                                    playSound("ap6");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    botonHorizontalIzq.setText("Seleccione un Ciclo");
                                    botonHorizontalIzq.setVisibility(View.VISIBLE);
                                    leyendaScreen.setText("Elimina el Jabon y Explime");
                                    anuncioTexto.setText("Enjuague");
                                    lottieAnimation.setImageResource(R.drawable.transparente);
                                    anuncioTexto.setVisibility(View.VISIBLE);
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("Anterior");
                                    LeyendaCtr.setText("OK");
                                    LeyendaDre.setText("Siguiente");
                                }
                                if (data.contains("P7")) {
                                    playSound("ap7");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    botonHorizontalIzq.setText("Seleccione un Ciclo");
                                    botonHorizontalIzq.setVisibility(View.VISIBLE);
                                    anuncioTexto.setText("Centrifugado");
                                    leyendaScreen.setText("Explime la Ropa con Centrifugado");
                                    lottieAnimation.setImageResource(R.drawable.transparente);
                                    anuncioTexto.setVisibility(View.VISIBLE);
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("Anterior");
                                    LeyendaCtr.setText("OK");
                                    LeyendaDre.setText("Siguiente");
                                }
                                // P8 stops any sound and plays none of its own. It shows only the
                                // selection label and the legends.
                                if (data.contains("P8")) {
                                    stopSound();
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    botonHorizontalIzq.setText("Seleccione un Ciclo");
                                    botonHorizontalIzq.setVisibility(View.VISIBLE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    LeyendaIz.setText("Anterior");
                                    LeyendaCtr.setText("OK");
                                    LeyendaDre.setText("Siguiente");
                                }

                                // P10 uses the alert background and blanks the center legend,
                                // leaving side legends for the two choices.
                                if (data.contains("P10")) {
                                    playSound("ap10");
                                    fondoView.setBackgroundResource(R.drawable.alert_color);
                                    anuncioTexto.setText("Puerta abierta");
                                    leyendaScreen.setText("Cierre la Puerta");
                                    anuncioTexto.setVisibility(View.VISIBLE);
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("Cancelar");
                                    LeyendaCtr.setText("");
                                    LeyendaDre.setText("Continuar");
                                }

                                if (data.contains("P12")) {
                                    playSound("ap12");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    lottieAnimation.setImageResource(R.drawable.p13);
                                    anuncioTexto.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    LeyendaIz.setText("Medio");
                                    LeyendaCtr.setText("OK");
                                    LeyendaDre.setText("Lleno");
                                }
                                if (data.contains("P13")) {
                                    playSound("ap13");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    lottieAnimation.setImageResource(R.drawable.p12);
                                    anuncioTexto.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    LeyendaIz.setText("Medio");
                                    LeyendaCtr.setText("OK");
                                    LeyendaDre.setText("Lleno");
                                }
                                if (data.contains("P14")) {
                                    playSound("ap14");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    lottieAnimation.setImageResource(R.drawable.p14);
                                    anuncioTexto.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    LeyendaIz.setText("Doble");
                                    LeyendaCtr.setText("OK");
                                    LeyendaDre.setText("Normal");
                                }
                                if (data.contains("P15")) {
                                    playSound("ap15");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    lottieAnimation.setImageResource(R.drawable.p15);
                                    anuncioTexto.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.GONE);
                                    LeyendaIz.setText("Doble");
                                    LeyendaCtr.setText("OK");
                                    LeyendaDre.setText("Normal");
                                }
                                // Animated states load a Lottie file from res/raw and must call
                                // playAnimation. Still states use setImageResource, which replaces
                                // any running animation.
                                if (data.contains("P16")) {
                                    playSound("ap16");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    lottieAnimation.setAnimation(R.raw.water_fill);
                                    lottieAnimation.playAnimation();
                                    anuncioTexto.setVisibility(View.GONE);
                                    leyendaScreen.setText("Llenando Agua...");
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("");
                                    LeyendaCtr.setText("Pausar");
                                    LeyendaDre.setText("");
                                }
                                // P17 shows the top label without setting its text, so the text
                                // from the previous state stays.
                                if (data.contains("P17")) {
                                    playSound("ap17");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    botonHorizontalIzq.setVisibility(View.VISIBLE);
                                    leyendaScreen.setText("Despues iniciara el centrifugado");
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    anuncioTexto.setText("Vaciando agua...");
                                    lottieAnimation.setImageResource(R.drawable.transparente);
                                    anuncioTexto.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("");
                                    LeyendaCtr.setText("Pausar");
                                    LeyendaDre.setText("");
                                }
                                // P20 first passes the P2 block, whose texts it then overwrites,
                                // except the top label, which stays "Seleccione un Ciclo".
                                if (data.contains("P20")) {
                                    playSound("ap20");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    leyendaScreen.setText("El Ciclo esta en Pausa...");
                                    lottieAnimation.setImageResource(R.drawable.transparente);
                                    anuncioTexto.setText("  En Pausa...  ");
                                    anuncioTexto.setVisibility(View.VISIBLE);
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("Cancelar");
                                    LeyendaCtr.setText("");
                                    LeyendaDre.setText("Continuar");
                                }
                                if (data.contains("P21")) {
                                    playSound("ap21");
                                    fondoView.setBackgroundResource(R.drawable.alert_color);
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    leyendaScreen.setText("Finalizando...");
                                    lottieAnimation.setImageResource(R.drawable.transparente);
                                    anuncioTexto.setText("Ciclo Cancelado");
                                    anuncioTexto.setVisibility(View.VISIBLE);
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("");
                                    LeyendaCtr.setText("");
                                    LeyendaDre.setText("");
                                }
                                if (data.contains("P22")) {
                                    playSound("ap23");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    botonHorizontalIzq.setText("Espere un Momento");
                                    botonHorizontalIzq.setVisibility(View.VISIBLE);
                                    leyendaScreen.setText("Preparando Mecanismos...");
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    anuncioTexto.setText("Iniciando Etapa...");
                                    lottieAnimation.setImageResource(R.drawable.transparente);
                                    anuncioTexto.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("");
                                    LeyendaCtr.setText("");
                                    LeyendaDre.setText("");
                                }
                                if (data.contains("P23")) {
                                    playSound("ap23");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    lottieAnimation.setAnimation(R.raw.spin);
                                    lottieAnimation.playAnimation();
                                    anuncioTexto.setVisibility(View.GONE);
                                    leyendaScreen.setText("Iniciando ciclo...");
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("");
                                    LeyendaCtr.setText("Pausar");
                                    LeyendaDre.setText("");
                                }
                                // P30 to P32 are fault states. They pass the P3 block first, then
                                // set the alert background, the alert icon and a fault title.
                                if (data.contains("P30")) {
                                    playSound("ap30");
                                    fondoView.setBackgroundResource(R.drawable.alert_color);
                                    lottieAnimation.setImageResource(R.drawable.alert_icon2);
                                    anuncioTexto.setVisibility(View.GONE);
                                    leyendaScreen.setText("Revise el Suministro de Agua");
                                    botonHorizontalIzq.setText("¡Falla de Llenado de Agua!");
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    botonHorizontalIzq.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("");
                                    LeyendaCtr.setText("OK");
                                    LeyendaDre.setText("");
                                    // An indefinite Snackbar stays until its OK action, which does
                                    // nothing beyond the dismissal Snackbar does on an action
                                    // click. One is shown each time the state is drawn.
                                    Snackbar.make(buttonStartPause, "Si persiste la falla puede ser la valvula de llenado", Snackbar.LENGTH_INDEFINITE)
                                            .setAction("OK", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            })
                                            .show();
                                }
                                if (data.contains("P31")) {
                                    playSound("ap31");
                                    fondoView.setBackgroundResource(R.drawable.alert_color);
                                    lottieAnimation.setImageResource(R.drawable.alert_icon2);
                                    anuncioTexto.setVisibility(View.GONE);
                                    leyendaScreen.setText("Revise que el Drenado de agua funciene");
                                    botonHorizontalIzq.setText("¡Falla de Vaciado de Agua!");
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    botonHorizontalIzq.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("");
                                    LeyendaCtr.setText("OK");
                                    LeyendaDre.setText("");
                                    Snackbar.make(buttonStartPause, "Revise el suministro de agua", Snackbar.LENGTH_INDEFINITE)
                                            .setAction("OK", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            })
                                            .show();
                                }
                                if (data.contains("P32")) {
                                    playSound("ap32");
                                    fondoView.setBackgroundResource(R.drawable.alert_color);
                                    lottieAnimation.setImageResource(R.drawable.alert_icon2);
                                    anuncioTexto.setVisibility(View.GONE);
                                    leyendaScreen.setText("Ordene la Ropa y Vuelva a Intentar");
                                    botonHorizontalIzq.setText("¡Falla de Centrifugado!");
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    botonHorizontalIzq.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("");
                                    LeyendaCtr.setText("OK");
                                    LeyendaDre.setText("");
                                    Snackbar.make(buttonStartPause, "Revise que el drenado de agua funcione y no haya excesiva ropa", Snackbar.LENGTH_INDEFINITE)
                                            .setAction("OK", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                }
                                            })
                                            .show();
                                }
                                // Success state. Its block shows the check image and leaves only
                                // the right legend.
                                if (data.contains("P33")) {
                                    playSound("ap33");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    lottieAnimation.setImageResource(R.drawable.check_success);
                                    anuncioTexto.setVisibility(View.GONE);
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    botonHorizontalIzq.setVisibility(View.VISIBLE);
                                    leyendaScreen.setText("Finalizado con Exito");
                                    botonHorizontalIzq.setText("¡Finalizado!");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    LeyendaIz.setText("");
                                    LeyendaCtr.setText("");
                                    LeyendaDre.setText("OK");
                                }

                                // P35 plays the clock animation with a fixed wait text. The
                                // remaining time only appears through TIME lines.
                                if (data.contains("P35")) {
                                    playSound("ap35");
                                    fondoView.setBackgroundResource(R.drawable.start); //RESET BG
                                    anuncioTexto.setVisibility(View.GONE);
                                    lottieAnimation.setAnimation(R.raw.reloj);
                                    lottieAnimation.playAnimation();
                                    botonHorizontalIzq.setText("Tiempo Obligatorio");
                                    botonHorizontalIzq.setVisibility(View.VISIBLE);
                                    leyendaScreen.setText("Por Favor Espere 1 Minuto...");
                                    leyendaScreen.setVisibility(View.VISIBLE);
                                    LeyendaIz.setText("");
                                    LeyendaCtr.setText("");
                                    LeyendaDre.setText("");
                                }
                            }

                        }

                        } else if (data.contains("TIME")) {

                            // A TIME line clears both memories, so the next Q line redraws at
                            // once. lastCode and repeatCount are kept, so the same P code is drawn
                            // again on its fifth repeat.
                            lastScreen = "0";
                            lastState = "0";
                            // Any state sound stops while the countdown is shown.
                            stopSound();

                            anuncioView.setVisibility(View.VISIBLE);
                            LinearLayout cardsets = findViewById(R.id.data_sets);
                            cardsets.setVisibility(View.GONE);

                            // Example: "TIME 12" becomes " 12" and then "12", which is shown as
                            // the minutes left. This path does not sanitize, so any character
                            // other than a space is kept.
                            String time = data.replaceAll("TIME", "");
                            time = time.replaceAll(" *", ""); //ELIMINA ESPACIOS
                            lottieAnimation.setImageResource(R.drawable.transparente);
                            anuncioTexto.setText(time);
                            anuncioTexto.setVisibility(View.VISIBLE);
                            leyendaScreen.setText("Minutos Restantes de la Etapa");
                            leyendaScreen.setVisibility(View.VISIBLE);

                        }

                        //*******************************************
                        //SECCION PARA VER VALORES DE FUNCIONAMIENTO
                        //*******************************************

                        if (!data.contains("TIME")) {
                            //DATOS CONTINUOS DE LECTURA DE SENSORES
                            if (data.contains("R")) {
                                //Mostrar los datos
                                LinearLayout cardsets = findViewById(R.id.data_sets);
                                // Sensor lines: the letter chooses the card field and is removed,
                                // and the rest is shown as the value. For example, "R45" shows
                                // "Nivel Actual: 45". Showing the cards hides anuncioView, which
                                // reverses what P and TIME lines do.
                                cardsets.setVisibility(View.VISIBLE);

                                TextView textNivActual = findViewById(R.id.textNivActual);
                                textNivActual.setText("Nivel Actual: " + data.replaceAll("R","") );

                                //ocultar anuncio view
                                anuncioView.setVisibility(View.GONE);
                            }
                            // Same pattern with S. The value goes into the text unchanged apart
                            // from the letter removal.
                            if (data.contains("S")) {
                                //Mostrar los datos
                                LinearLayout cardsets = findViewById(R.id.data_sets);
                                cardsets.setVisibility(View.VISIBLE);

                                TextView textRPM = findViewById(R.id.textRPM);
                                textRPM.setText("Guarda Motor Actual: " + data.replaceAll("S","") );

                                //ocultar anuncio view
                                anuncioView.setVisibility(View.GONE);
                            }
                            // T line for the set value shown in textSetRPM.
                            if (data.contains("T")) {
                                //Mostrar los datos
                                LinearLayout cardsets = findViewById(R.id.data_sets);
                                cardsets.setVisibility(View.VISIBLE);

                                TextView textSetRPM = findViewById(R.id.textSetRPM);
                                textSetRPM.setText("Seteo Guardamotor: " + data.replaceAll("T","") );

                                //ocultar anuncio view
                                anuncioView.setVisibility(View.GONE);
                            }
                            // W, V and U lines fill the three level settings in the same way.
                            if (data.contains("W")) {
                                //Mostrar los datos
                                LinearLayout cardsets = findViewById(R.id.data_sets);
                                cardsets.setVisibility(View.VISIBLE);

                                TextView textNivLleno = findViewById(R.id.textNivLleno);
                                textNivLleno.setText("Set Nivel Lleno: " + data.replaceAll("W","") );

                                //ocultar anuncio view
                                anuncioView.setVisibility(View.GONE);
                            }
                            if (data.contains("V")) {
                                //Mostrar los datos
                                LinearLayout cardsets = findViewById(R.id.data_sets);
                                cardsets.setVisibility(View.VISIBLE);

                                TextView textNivMedio = findViewById(R.id.textNivMedio);
                                textNivMedio.setText("Set Nivel Medio:" + data.replaceAll("V","") );

                                //ocultar anuncio view
                                anuncioView.setVisibility(View.GONE);
                            }
                            if (data.contains("U")) {
                                //Mostrar los datos
                                LinearLayout cardsets = findViewById(R.id.data_sets);
                                cardsets.setVisibility(View.VISIBLE);

                                TextView textNivVacio = findViewById(R.id.textNivVacio);
                                textNivVacio.setText("Set Nivel Vacio:" + data.replaceAll("U","") );

                                //ocultar anuncio view
                                anuncioView.setVisibility(View.GONE);
                            }

                        }
                        //*******************************************
                        //*******************************************

                        //SECCION para confirmar las ordenes de las acciones botones
                        //INTERPRETA LOS CARACTERES ALFANUMERICOS DE RX CH
                        if (!lastState.equals(data) || !lastScreen.equals(data)){
                            //Convertir todas las letras en l
                            data = data.replaceAll("[A-Za-z]", "l");
                            // Every letter was turned into "l", so this passes only for lines with
                            // no letters, such as a bare digit echoed by the controller. Example:
                            // after buttonSpin sets "3", a line "3" in mode 0 sets pendingCommand
                            // to "1". A later "1" then clears delayHandler and idleCounter.
                            if (!data.contains("l")) {
                                data = data.replaceAll("l", "");
                                //touchMode mantiene la app en modo presionar boton comando
                                //IF NO ESTA PRESINADO UN BOTON EJECUTA EL COMANDO Y RESETEA EL COMANDO
                                if (touchMode == 0 && data.contains(pendingCommand)){

                                    //SI EL COMMANDO YA SE CNFIRMO COMO RSUELTO SE BORRAN TIMERS Y LISTO
                                    if (data.contains("1")) {
                                        // Confirmation of the default "1": the queued delayHandler
                                        // task is dropped and idleCounter reset, which ends the
                                        // cycle restartTimer started.
                                        delayHandler.removeCallbacksAndMessages(null);
                                        idleCounter = 0;
                                        lastMessage = data;
                                    }else{
                                        // Any other echoed command is followed by the default "1".
                                        pendingCommand = "1";//Si aplica el comando enviar defualt 1
                                        lastMessage = data;
                                    }
                                }
                            }

                        }
                        break;
                }
            }

        };


        /**
         * CONTROLES DE BOTONES INTERFAZ DE USUARIO
         */
        buttonConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the bonded-device list over the activity.
                showDeviceDialog(MainActivity.this);
            }
        });

        // Decides on release whether the touch was a tap that clicks the animation, and which
        // command to set, based on touchMode. Returning false lets the view handle the event too,
        // which is how the long press below is detected.
        buttonStartPause.setOnTouchListener(new View.OnTouchListener() {

            // True from ACTION_DOWN until any ACTION_MOVE. Only a touch with no move events counts
            // as a tap.
            boolean pressed = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking the action lets a second finger's lift match ACTION_POINTER_UP.
                switch(event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        pressed = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        pressed = false;
                        break;
                    // In mode 0 the command is "4". After a long press has set mode 1, the command
                    // is "1". The first block leaves touchMode at 0, so at most one block runs.
                    // For example, a long press sets "5", and its release sets "1".
                    case MotionEvent.ACTION_UP:

                        //if short pressed execute click
                        if (pressed)
                            lottieAnimation.performClick();
                        if (touchMode ==0){
                            pendingCommand = "4";
                            idleCounter = 10; //Ajustamos que comenzara 10 veces después de ser apachado
                            touchMode = 0; //Despotesss de presionar cualquuer boton regresamos a default mode
                        }
                        if (touchMode ==1){
                            pendingCommand = "1";
                            touchMode = 0; //regrezar a default mode
                            idleCounter = 10; //Ajustamos que comenzara 10 veces después de ser apachado
                            restartTimer(MainActivity.this);
                        }
                        // Runs on every release. In mode 1 it also ran just above, and this second
                        // call clears the first task before posting again.
                        restartTimer(MainActivity.this);
                        break;

                    // A second finger lifting sets the default "1" and leaves long-press mode.
                    case MotionEvent.ACTION_POINTER_UP:
                        pendingCommand = "1";
                        touchMode = 0; //Despotesss de presionar cualquuer boton regresamos a default mode
                        idleCounter = 10; //Ajustamos que comenzara 10 veces después de ser apachado
                        restartTimer(MainActivity.this); //fSI LO QUE ESTABA EN ESPERA RST
                        break;
                }
                return false;
            }
        });

        // Long press: "5" is set and the button enters mode 1, so the parser ignores echoes until
        // the release sets "1". Returning false leaves the event unconsumed.
        buttonStartPause.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                restartTimer(MainActivity.this); //fSI LO QUE ESTABA EN ESPERA RST
                pendingCommand = "5";
                touchMode = 1; //Esperar a ejecutar pending cmd hasta el touch off
                idleCounter = 10; //Ajustamos que comenzara 10 veces después de ser apachado
                return false;
            }
        });

        buttonSpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Every command button follows the same pattern: set the digit, set idleCounter to
                // 10, and restart the delayHandler cycle.
                pendingCommand = "3";
                idleCounter = 10; //Ajustamos que comenzara 10 veces después de ser apachado

                restartTimer(MainActivity.this);

            }
        });

        buttonNivelAgua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same command pattern with the digit "2".
                pendingCommand = "2";
                idleCounter = 10; //Ajustamos que comenzara 10 veces después de ser apachado

                restartTimer(MainActivity.this);
            }
        });

        // The label decides the action. It either opens the device list or, for a "CONECTAR CON:"
        // label, retries the saved device.
        leyendaScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Button button_conectar = (Button)v;
                //Resetea mensajes si ya no hay conexion
                switch (button_conectar.getText().toString()) {
                    case "CONECTAR A UN DISPOSITIVO":
                        showDeviceDialog(MainActivity.this);
                        break;
                    // The label is reset before the list opens. The new label does not contain
                    // "CONECTAR CON:", so the test below does not also run connectFromIntent.
                    case "VOLVER A INTENTAR":
                        leyendaScreen.setText("CONECTAR A UN DISPOSITIVO");
                        showDeviceDialog(MainActivity.this);
                        break;
                }
                // Checked after the switch. Labels starting "CONECTAR CON:" come from
                // connectFromIntent when a saved device exists.
                if (button_conectar.getText().toString().contains("CONECTAR CON:")){
                    connectFromIntent();
                }
            }
        });

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                introView.setVisibility(View.GONE);
                contenedorbotones.setVisibility(View.VISIBLE);

                // With no device in the intent, this takes the saved-preferences branch of
                // connectFromIntent.
                connectFromIntent();
            }
        });

        // Set OnClickListener for botonLogo
        botonLogo.setOnClickListener(new View.OnClickListener() {
            // Opens a fixed web page in whatever app handles ACTION_VIEW.
            @Override
            public void onClick(View view) {
                // Open the page in a browser
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/washer-boards")));
            }
        });


    }

    @Override
    public void onBackPressed() {
        // The socket is closed only if a connection was attempted in this process and its socket
        // was made. Closing it makes the blocking read in ConnectedThread fail, which ends its
        // loop.
        if (connectThread != null && btSocket != null) {
            // Close the Bluetooth connection
            try {
                btSocket.close();
            } catch (IOException e) {

            }

        }
        // Go to the home screen
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // Launching the home screen without calling super leaves this activity unfinished. If a
        // read loop was running, the closed socket makes it post the failure message, so the retry
        // state is drawn.
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Static accessor for deviceAddress, used when the connected branch saves the address.
     */
    public static String getDeviceAddress(MainActivity mainActivity) {
        return mainActivity.deviceAddress;
    }

    /**
     * Plays a res/raw sound chosen by name, only when the name differs from currentSound. The
     * previous player is stopped first, and each player clears itself on completion, so every new
     * sound gets a fresh player.
     */
    public void playSound(String soundName) {
        // No reproduzcas el mismo sonido más de una vez
        if(currentSound != soundName) {
            currentSound = soundName;
            // stopSound leaves mediaPlayer null, so the create branch below runs for each new
            // name.
            stopSound();

            if (mediaPlayer == null) {
                // The resource is looked up by name at run time, so a name such as "ap12" needs a
                // res/raw file with that name.
                mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier(soundName, "raw", getPackageName()));
                // When playback ends, the player is released and cleared through stopSound.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopSound();
                    }
                });
            }

            mediaPlayer.start();
        }
    }

    /**
     * Chooses the target device and starts ConnectThread. The target comes from the intent extras
     * when present, otherwise from preferences. In both cases its address must match a bonded
     * device. It is called from onCreate, buttonContinuar and leyendaScreen.
     */
    public final void connectFromIntent() {
        // The views are looked up again because this method runs outside onCreate and cannot see
        // its local variables.
        ConstraintLayout introView = findViewById(R.id.introView);
        Button buttonConnect = findViewById(R.id.buttonConnect);
        Toolbar toolbar = findViewById(R.id.toolbar);

        ProgressBar proBar = findViewById(R.id.progressBar);
        proBar.setVisibility(View.GONE);

        // Set when any bonded device's address is contained in deviceAddress.
        boolean target_device_present = false;

        Button leyendaScreen = findViewById(R.id.botonLeyendaScreen);
        ImageView buttonStartPause = findViewById(R.id.botonCentral2);

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Asks the adapter to turn on when it is off. The preference branch checks the state again
        // and returns early if the adapter still reports off.
        if (!bluetoothAdapter.isEnabled()) {
            //Enciende el bt
            bluetoothAdapter.enable();
        }

        SharedPreferences sharedPreferences = getSharedPreferences("bluetooth_data", Context.MODE_PRIVATE);
        // Read again on every call, so an intent that names a device always wins over saved
        // preferences.
        deviceName = getIntent().getStringExtra("deviceName");
        deviceAddress = getIntent().getStringExtra("deviceAddress");
        if (deviceName != null) {

            introView.setVisibility(View.GONE);

            // Only bonded devices are considered. An address that is not bonded starts nothing in
            // this branch, and the progress bar stays hidden.
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

            if(bondedDevices.size() > 0) {

                for(BluetoothDevice bt : bondedDevices) {
                    String device_address = bt.getAddress();
                    // A contains test, not equals: the bonded address must appear somewhere in
                    // deviceAddress.
                    if (deviceAddress.contains(device_address)) { //address check
                        target_device_present = true;
                    }
                }

                if (target_device_present) {

                    introView.setVisibility(View.GONE);

                    // Set before connecting so that, if the attempt fails, a tap on the label
                    // opens the device list.
                    leyendaScreen.setText("VOLVER A INTENTAR");
                    //Set subtitulo del toolbar
                    toolbar.setSubtitle("Conectando a: "+deviceName+"...");
                    proBar.setVisibility(View.VISIBLE);
                    buttonConnect.setEnabled(false);
                    // The constructor builds the socket on this thread. The blocking connect runs
                    // in the new thread that start creates.
                    connectThread = new ConnectThread(bluetoothAdapter, deviceAddress);
                    connectThread.start();

                }
            }
        } else {
            // The intro sound plays only when the intent names no device.
            playSound("intro");
            if (!bluetoothAdapter.isEnabled()) {

                return;//Asegura que el bluetooth esta encendido antes de buscar nada
            } else {

                // "1" is the default for both keys. They are written only after a successful
                // connection.
                deviceAddress = sharedPreferences.getString("bluetooth_address", "1");
                deviceName = sharedPreferences.getString("bluetooth_name", "1");

                // Nothing is saved: a welcome Snackbar is shown and the connect button stays
                // enabled.
                if(deviceAddress.equals("1"))
                {
                    Snackbar.make(buttonStartPause, "Bienvenido. Conectece a una Lavadora con tarjeta Vexano", Snackbar.LENGTH_INDEFINITE)
                            .setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            })
                            .show();
                    proBar.setVisibility(View.GONE);
                    buttonConnect.setEnabled(true);
                }
                else {
                    //Set subtitulo del toolbar
                    toolbar.setSubtitle("Conectando a: " + deviceName + "...");
                    // The saved name goes on leyendaScreen, so a tap there calls this method
                    // again.
                    leyendaScreen.setText("CONECTAR CON: "+deviceName);
                    proBar.setVisibility(View.VISIBLE);
                    buttonConnect.setEnabled(false);

                    // 1000 is passed as a custom duration in milliseconds, which Snackbar accepts
                    // in place of its LENGTH constants.
                    Snackbar.make(buttonStartPause, "Conectando...", 1000)
                            .setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            })
                            .show();

                    deviceAddress = sharedPreferences.getString("bluetooth_address", "1");
                    deviceName = sharedPreferences.getString("bluetooth_name", "1");

                    // The same bonded-address check as in the intent branch.
                    Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();

                    if (bondedDevices.size() > 0) {

                        for (BluetoothDevice bt : bondedDevices) {

                            String device_address = bt.getAddress();
                            if (deviceAddress.contains(device_address)) { //address check
                                target_device_present = true;
                            }
                        }

                        if (target_device_present) {

                            introView.setVisibility(View.GONE);

                            leyendaScreen.setText("VOLVER A INTENTAR");
                            //Set subtitulo del toolbar
                            toolbar.setSubtitle("Conectando a: "+deviceName+"...");
                            proBar.setVisibility(View.VISIBLE);
                            buttonConnect.setEnabled(false);
                            connectThread = new ConnectThread(bluetoothAdapter, deviceAddress);
                            connectThread.start();

                        }else{

                            // The saved device is no longer bonded. The label keeps "CONECTAR
                            // CON:" for a retry, and the connect button is enabled.
                            toolbar.setSubtitle("Error: dispositivo no vinculado");
                            leyendaScreen.setText("CONECTAR CON: "+deviceName);
                            proBar.setVisibility(View.GONE);
                            buttonConnect.setEnabled(true);

                            Snackbar.make(buttonStartPause, "Error: dispositivo no vinculado", 10000)
                                    .setAction("OK", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    })
                                    .show();
                        }
                    }

                }

            }
        }

    }


    /**
     * Does nothing when no player exists. currentSound is not cleared, so a later playSound with
     * the same name still returns early.
     */
    public void stopSound() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    //FUNCIONES PARA LA COMUNICACION SERIAL BLUETOOTH

    //Reset timer
    public static void restartTimer(MainActivity instance) {
        // Clearing first leaves at most one DeviceDialogTask queued. The new one has zero delay,
        // so it runs on the next pass of the main looper.
        instance.delayHandler.removeCallbacksAndMessages(null);
        instance.delayHandler.postDelayed(new DeviceDialogTask(instance), 0);
    }

        /**
         *Funcion para mostrar dialogo con los dispositivos vinculados
         * */
        public static void showDeviceDialog(MainActivity context) {
            // Each call builds a new full-screen Dialog and stores it in deviceDialog. A dialog
            // made by an earlier call is not dismissed here.
            context.deviceDialog = new Dialog(context, android.R.style.ThemeOverlay);
            context.deviceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            context.deviceDialog.setCancelable(true);
            context.deviceDialog.setContentView(R.layout.activity_select_device);

            // getBondedDevices lists paired devices only, and no scan is started.
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            ArrayList<BluetoothDeviceItem> list = new ArrayList<>();

            // The dialog is shown only when at least one device is bonded. Otherwise a Snackbar
            // asks the user to turn on Bluetooth or pair, with SnackbarRetryListener on its OK
            // action.
            if(bondedDevices.size() > 0) {
                for (BluetoothDevice bt : bondedDevices) {
                    list.add(new BluetoothDeviceItem(bt.getName(), bt.getAddress()));
                }
                RecyclerView recyclerViewDevice = context.deviceDialog.findViewById(R.id.recyclerViewDevice);
                recyclerViewDevice.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

                // The adapter receives the activity together with the name and address list built
                // above.
                DeviceListAdapter deviceAdapter = new DeviceListAdapter(context, list);
                recyclerViewDevice.setAdapter(deviceAdapter);
                recyclerViewDevice.setItemAnimator(new DefaultItemAnimator());
                context.deviceDialog.show();

            }
            else {
                View parentLayout = context.findViewById(android.R.id.content);
                Snackbar snackbar = Snackbar.make(parentLayout, "Active el bluetooth o vincule un dispositivo", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("OK", new SnackbarRetryListener(context));
                snackbar.show();
            }
        }


        /**
         * CLASE CONNECT THREAD TIENE FUNCION PARA MANEJAR CONDICION DE LA CONEXION
         */
        public static class ConnectThread extends Thread {
            /**
             * Runs on the caller's thread. It resolves the device, takes its first advertised
             * service UUID and creates an insecure RFCOMM socket. The socket goes into the static
             * btSocket so onBackPressed can close it. If the device has no cached service UUID or
             * creation throws, btSocket becomes null and run() reports a failed connection.
             */
            public ConnectThread(BluetoothAdapter bluetoothAdapter, String address) {
                BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
                ParcelUuid[] uuids = bluetoothDevice.getUuids();
                UUID deviceUUID = uuids != null && uuids.length > 0 ? uuids[0].getUuid() : null;
                BluetoothSocket tmp = null;
                try {
                    // Get a BluetoothSocket to connect with the given BluetoothDevice.
                    if (deviceUUID != null)
                        tmp = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(deviceUUID);
                } catch (IOException e) {

                }
                // The field is set even when tmp is null, which replaces any socket from an
                // earlier attempt.
                btSocket = tmp;
            }

            /**
             * Connects on this thread, posts the outcome as message 1, and then stays in the read
             * loop until the link fails.
             */
            @Override
            public void run() {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Any ongoing device scan is cancelled first, because a scan slows connection
                // setup.
                bluetoothAdapter.cancelDiscovery();

                if (btSocket == null) {
                    // No socket could be made, so the connection has failed.
                    mainHandler.obtainMessage(1, -1, -1).sendToTarget();
                    return;
                }
                try {
                    // Blocks until the link is made or fails with an IOException.
                    btSocket.connect();
                    // A 100 ms pause before reporting success. An interruption here is treated as
                    // a failed connect.
                    sleep(100);
                    mainHandler.obtainMessage(1, 1, -1).sendToTarget();
                } catch (IOException | InterruptedException connectException) {
                    // Unable to connect; close the socket and return.
                    try {
                        btSocket.close();
                        mainHandler.obtainMessage(1, -1, -1).sendToTarget();
                    } catch (IOException closeException) {

                    }
                    // After a failure, no ConnectedThread is made.
                    return;
                }
                // The connection attempt succeeded; read the connection on this thread.
                connectedThread = new ConnectedThread(btSocket);
                // Because run is called directly, this method returns only when the read loop
                // ends.
                connectedThread.run();
            }
        }

        /**
         * Hilo que lee las lineas recibidas por el socket BT y las envia al handler principal
         */

    public static class ConnectedThread extends Thread {
        /**
         * Kept so the read loop can close it when the link breaks.
         */
        public final BluetoothSocket socket;
        public final InputStream inputStream;
        public final OutputStream outputStream;

        public ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the input and output streams; using temp objects because
            // member streams are final
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
            }

            // If getting either stream threw, both fields remain null.
            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        // Evalua el comando y lo envia al modulo
        public void EnviarMSJBT(String input){

            // Turns a command string into two bytes: a command byte, then 0x0A. The checks run
            // from "0" to "9" and then "10", and each match overwrites the last. So "13" sends
            // 0x03, and "10" first gets 0x01 from its "1" and then 0x0A from the last test.
            byte[] bytes = null;
            //El ultimo digito encontrado decide el byte enviado
            if (input.contains("0")) {
                bytes = new byte[] {0x00, 0x0A};
            }
            if (input.contains("1")) {
                bytes = new byte[] {0x01, 0x0A};
            }
            if (input.contains("2")) {
                bytes = new byte[] {0x02, 0x0A};
            }
            if (input.contains("3")) {
                bytes = new byte[] {0x03, 0x0A};
            }
            if (input.contains("4")) {
                bytes = new byte[] {0x04, 0x0A};
            }
            if (input.contains("5")) {
                bytes = new byte[] {0x05, 0x0A};
            }
            if (input.contains("6")) {
                bytes = new byte[] {0x06, 0x0A};
            }
            if (input.contains("7")) {
                bytes = new byte[] {0x07, 0x0A};
            }
            if (input.contains("8")) {
                bytes = new byte[] {0x08, 0x0A};
            }
            if (input.contains("9")) {
                bytes = new byte[] {0x09, 0x0A};
            }

            // Checked after the single digits so it overrides the value its "1" set.
            if (input.contains("10")) {
                bytes = new byte[] {0x0A, 0x0A};
            }

            // An IOException here is not reported. A broken link surfaces through the read loop's
            // failure message instead.
            try {
                //write bytes over BT connection via outstream
                outputStream.write(bytes);
            } catch (IOException e) {
            }
        }

        /**
         * Waits 200 ms, then reads lines until a read fails.
         */
        @Override
        public void run() {
            try {
                //Sleep 200ms
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Keep listening to the InputStream until an exception occurs.

            byte[] buffer = new byte[1024];
            while (true) {


                try {
                    // i counts the bytes stored for the current line and restarts at 0 for each
                    // line.
                    int i = 0;
                    int b;
                    // Reads one byte at a time until '\n', which is 0x0A, the same trailing byte
                    // EnviarMSJBT sends. The newline itself is not stored.
                    while ((b = inputStream.read()) != '\n') {
                        // read() returns -1 when the stream ends. Throwing sends that case down
                        // the same close-and-report path as a read error.
                        if (b == -1) {
                            throw new IOException("End of stream");
                        }
                        // Bytes past 1024 are dropped, but reading continues to the newline so
                        // that the next line starts cleanly.
                        if (i < buffer.length) {
                            buffer[i] = (byte) b;
                            i++;
                        }
                    }

                    // Send the obtained line to the UI activity.
                    String actualString = new String(buffer, 0, i);
                    // The line is decoded with the platform default charset and posted as message
                    // 2. A bare newline is posted as an empty string.
                    mainHandler.obtainMessage(2, actualString).sendToTarget();


                } catch (IOException e) {
                    e.printStackTrace();
                    // The link is lost: close its socket and tell the UI, as a failed connect does.
                    try {
                        // Closing the socket ends the link for both streams.
                        socket.close();
                    } catch (IOException closeException) {

                    }
                    // The same message as a failed connect, so the UI returns to its retry state.
                    mainHandler.obtainMessage(1, -1, -1).sendToTarget();
                    // Leaving the loop ends this run, and with it ConnectThread.run returns.
                    break;
                }
            }

        }

    }
}
