/*
 * Unlike Android, nothing runs on the main looper between steps unless settle advances it, and
 * only intents for MainActivity are opened; every other started intent is printed instead.
 */
package washer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import valvadex.ai_molina_naves.Master_Clean_2.MainActivity;
import valvadex.ai_molina_naves.Master_Clean_2.R;

/**
 * The start command: runs MainActivity under Robolectric, its host here, with washer boards
 * (WasherBoard) on its Bluetooth, and plays the session file named by -Dsession, one step a line,
 * printing after each step what the screen shows. It does only what Android would: it launches
 * the activity that the app starts and prints any other intent, runs the main looper and its
 * clock while the app's threads work, and gives MediaPlayer media to play.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Session {
    private static final String[] LABELS = {"buttonLeyendaSuperior", "texttime", "botonLeyendaScreen", "textNivActual",
            "textRPM", "textSetRPM", "textNivLleno", "textNivMedio", "textNivVacio", "LeyendaIz", "LeyendaCtr", "LeyendaDre"};
    private static final Pattern BOARD = Pattern.compile("board (?:\"([^\"]*)\"|(\\S+))(?: (\\d+))?");

    private final Map<String, WasherBoard> boards = new LinkedHashMap<>();
    private MainActivity activity;

    /** Sounds last this long on the looper's clock. */
    public static void giveMedia() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** Lets the app's threads and the board work for ms, running the main looper on a clock that keeps pace. */
    public static void settle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            // Unlike a device, whose main looper runs by itself, posted and delayed work runs only
            // inside these 10 ms idleFor steps, while Thread.sleep gives the app's own threads
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** A finger on or off a view, as the touch screen delivers it. */
    public static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        // Sent straight to the view, so parent views never see or intercept the event, unlike a
        // real touch that enters through the window.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void play() throws Exception {
        giveMedia();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        System.out.println("== (start)");
        print();
        for (String step : Files.readAllLines(Paths.get(System.getProperty("session", "stubs/sample-session.txt")))) {
            step = step.trim();
            if (step.isEmpty() || step.startsWith("#")) {
                continue;
            }
            System.out.println("== " + step);
            String[] word = step.split(" ");
            switch (word[0]) {
                case "pair":
                    boards.put(word[1], new WasherBoard(word[1], word[2]));
                    break;
                case "unpair":
                    boards.get(word[1]).unpair();
                    break;
                case "unreachable":
                    boards.get(word[1]).reachable = false;
                    break;
                case "board":
                    Matcher m = BOARD.matcher(step);
                    if (!m.matches()) {
                        throw new IllegalArgumentException("board LINE [N], or board \"LINE WITH SPACES\" [N]: " + step);
                    }
                    String line = m.group(1) != null ? m.group(1) : m.group(2);
                    for (int i = m.group(3) == null ? 1 : Integer.parseInt(m.group(3)); i > 0; i--) {
                        connectedBoard().send(line);
                        settle(20);
                    }
                    break;
                case "tap":
                    touch(view(word[1]), MotionEvent.ACTION_DOWN);
                    touch(view(word[1]), MotionEvent.ACTION_UP);
                    break;
                case "hold":
                    touch(view(word[1]), MotionEvent.ACTION_DOWN);
                    settle(ViewConfiguration.getLongPressTimeout() + 100);
                    break;
                case "release":
                    touch(view(word[1]), MotionEvent.ACTION_UP);
                    break;
                case "pick":
                    RecyclerView list = activity.deviceDialog.findViewById(R.id.recyclerViewDevice);
                    list.findViewHolderForAdapterPosition(Integer.parseInt(word[1])).itemView.performClick();
                    break;
                case "snackbar":
                    activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
                    break;
                case "back":
                    activity.onBackPressed();
                    break;
                case "restart":
                    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
                    break;
                case "wait":
                    settle(Long.parseLong(word[1]));
                    break;
                case "shot":
                    View window = activity.deviceDialog != null && activity.deviceDialog.isShowing()
                            ? activity.deviceDialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
                    Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
                    window.draw(new Canvas(bitmap));
                    try (FileOutputStream png = new FileOutputStream(word[1])) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                    }
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            settle(1000);
            followIntents();
            print();
        }
    }

    private View view(String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private WasherBoard connectedBoard() {
        for (WasherBoard board : boards.values()) {
            if (board.isConnected()) {
                return board;
            }
        }
        throw new IllegalStateException("no board is connected");
    }

    private void followIntents() throws InterruptedException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                System.out.println("-> MainActivity " + intent.getExtras());
                activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
                settle(1000);
            } else {
                // Android would resolve this intent and open another app or the home screen; here
                // it is only printed.
                System.out.println("-> intent " + intent.getAction() + " " + intent.getData() + " " + intent.getCategories());
            }
        }
    }

    private void print() throws Exception {
        System.out.println("subtitle: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle());
        System.out.println("panel: " + (activity.findViewById(R.id.introView).isShown() ? "intro" : "controls")
                + (activity.findViewById(R.id.botonCentral2).isEnabled() ? ", controls enabled" : ", controls disabled"));
        for (String id : LABELS) {
            TextView label = (TextView) view(id);
            if (label.isShown() && label.getText().length() > 0) {
                System.out.println(id + ": " + label.getText());
            }
        }
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        if (snackbar != null && snackbar.isShown()) {
            System.out.println("snackbar: " + snackbar.getText());
        }
        System.out.println("fondo_screen: " + drawableName(activity.findViewById(R.id.fondo_screen).getBackground()));
        LottieAnimationView screen = activity.findViewById(R.id.imageScreenView);
        Field animation = LottieAnimationView.class.getDeclaredField("animationResId");
        animation.setAccessible(true);
        System.out.println("imageScreenView: " + (screen.getDrawable() instanceof LottieDrawable
                ? "animation " + activity.getResources().getResourceEntryName(animation.getInt(screen))
                : drawableName(screen.getDrawable())));
        if (activity.mediaPlayer != null) {
            System.out.println("sound: " + activity.currentSound);
        }
        if (activity.deviceDialog != null && activity.deviceDialog.isShowing()) {
            RecyclerView list = activity.deviceDialog.findViewById(R.id.recyclerViewDevice);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println("dialog row " + i + ": " + ((TextView) row.findViewById(R.id.textDeviceName)).getText()
                        + " " + ((TextView) row.findViewById(R.id.textDeviceAddress)).getText());
            }
        }
        for (WasherBoard board : boards.values()) {
            System.out.println("board " + board.name + (board.isConnected() ? " connected" : "") + ", frames received: " + board.frames);
        }
    }

    private String drawableName(Drawable drawable) {
        int id = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
        return id > 0 ? activity.getResources().getResourceEntryName(id) : String.valueOf(drawable);
    }
}
