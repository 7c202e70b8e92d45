/*
 * Stand-in host: the tablet. On a device Android starts this app from its launcher and a person
 * touches the screen; here Robolectric is that host and this class is its hands and eyes. It starts
 * the manifest's launcher activity, brings up each activity the app starts, and turns plain commands
 * (show, tap, type, swipe, back, rotate, wait) into what a person does. It is the host's part only:
 * no app logic lives here.
 */
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tablet {
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private int toastsSeen;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<AudioTrack> tracks = new ArrayList<>();
    // the device's launcher is in front of the app
    private boolean away;
    private boolean killed;
    private final List<String> sticky = new ArrayList<>();

    public Tablet() {
        // The device decodes the app's sounds; here each one plays for a minute (the shadow player
        // doubles its pending events at each restart of a looping sound). What plays is heard.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> tracks.add(track));
    }

    /** Starts the launcher activity the manifest names, as the device's launcher does. */
    public Activity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        return top();
    }

    /** The tablet's storage outlives the app: the app's settings are kept in (and taken back from) a folder. */
    public void keepSettingsIn(java.io.File folder, boolean save) throws java.io.IOException {
        java.io.File prefs = new java.io.File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
        java.io.File from = save ? prefs : folder, to = save ? folder : prefs;
        java.io.File[] files = from.listFiles();
        if (files == null) return;
        to.mkdirs();
        for (java.io.File f : files) {
            java.nio.file.Files.copy(f.toPath(), new java.io.File(to, f.getName()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Points the app's discovery setting at the stand-in controller on this machine, never at the multicast group. */
    public void discoverOnThisMachine() {
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SaveValues", 0);
        if (!prefs.contains("DiscoveryGroup")) prefs.edit().putString("DiscoveryGroup", "127.0.0.2").commit();
    }

    /** Points the app's place lookup (weather settings) at the stand-in Places service on this machine. */
    public void placesOnThisMachine() {
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SaveValues", 0);
        if (!prefs.contains("PlacesURL")) prefs.edit().putString("PlacesURL", standin.places.Places.URL).commit();
    }

    /** Points the app's weather service (the AC screen's outdoor temperature) at its stand-in on this machine. */
    public void weatherOnThisMachine() {
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SaveValues", 0);
        if (!prefs.contains("WeatherURL")) prefs.edit().putString("WeatherURL", standin.places.WeatherService.URL).commit();
    }

    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> running = null;
            for (ActivityController<? extends Activity> c : activities) {
                if (c.get().getClass() == cls && !c.get().isFinishing() && !c.get().isDestroyed()) running = c;
            }
            if (running != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                // The running one comes to the front with the intent instead of a new one.
                activities.remove(running);
                activities.add(running);
                running.newIntent(intent);
                if (away) running.restart().resume();
            } else {
                activities.add(Robolectric.buildActivity(cls, intent).setup());
            }
            away = false;
            tasks();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's task list, front first: the app's task (root and top activity) and the launcher's. */
    private void tasks() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
        launcher.baseActivity = launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        tasks.add(launcher);
        if (top() != null) {
            ActivityManager.RunningTaskInfo app = new ActivityManager.RunningTaskInfo();
            for (ActivityController<? extends Activity> c : activities) {
                if (app.baseActivity == null && !c.get().isFinishing() && !c.get().isDestroyed()) app.baseActivity = c.get().getComponentName();
            }
            app.topActivity = top().getComponentName();
            tasks.add(away ? 1 : 0, app);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    /** The Home key: the launcher comes in front and the app's screen stops. */
    public void home() {
        away = true;
        activities.get(activities.size() - 1).pause().stop();
        tasks();
        idle();
    }

    /**
     * The app closed from the recent-apps list: its activities finish and its task is gone, and the
     * system kills the app's process with it (no foreground service keeps it). A sticky service
     * still started is started again by the system in a new process (see Start).
     */
    public void close() {
        for (int i = activities.size() - 1; i >= 0; i--) activities.get(i).close();
        activities.clear();
        away = false;
        tasks();
        idle();
        killed = true;
    }

    /** The app's process has ended: nothing more runs in it. */
    public boolean killed() {
        return killed;
    }

    /** The started services that asked to be started again when their process is gone. */
    public List<String> stickyServices() {
        return new ArrayList<>(sticky);
    }

    /** The system starts a sticky service again by itself (its process was gone), with no intent. */
    public void restartService(String className) {
        tasks();
        run(new Intent().setClassName(RuntimeEnvironment.getApplication(), className));
        idle();
    }

    /** A person opens the posted notification with that text. */
    public void openNotification(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (!text.equals(n.extras.getString(Notification.EXTRA_TEXT))) continue;
            try {
                n.contentIntent.send();
            } catch (android.app.PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(posted.getTag(), posted.getId());
        }
        idle();
    }

    @SuppressWarnings("unchecked")
    private void run(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            if (!services.containsKey(name)) services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
            sticky.remove(name);
            if (services.get(name).get().onStartCommand(intent, 0, 1) == Service.START_STICKY) sticky.add(name);
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what is due on the main thread, the services and the activities the app has started. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) run(next);
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            sticky.remove(next.getComponent().getClassName());
            ServiceController<? extends Service> s = services.remove(next.getComponent().getClassName());
            if (s != null) s.destroy();
        }
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) open(next);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ActivityController<? extends Activity> c : activities) {
            while ((next = shadowOf(c.get()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    open(next);
                    return;
                }
            }
        }
    }

    /** Lets real time pass (the controller's answers arrive on other threads) while the main thread runs. */
    public void waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        idle();
    }

    /** Waits until the screen shows the text, at most ms. */
    public boolean waitForText(String text, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (show().contains(text)) return true;
            waitFor(100);
        }
        return show().contains(text);
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity a = top();
        if (a != null) roots.add(a.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) roots.add(d.getWindow().getDecorView());
        }
        // a drop-down (e.g. a text field's suggestions) lies over the rest
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) roots.add(popup.getContentView().getRootView());
        return roots;
    }

    /** What the screen shows now: each visible view, top window last. */
    public String show() {
        StringBuilder out = new StringBuilder();
        Activity a = top();
        out.append("screen: ").append(a == null ? "none" : a.getClass().getSimpleName())
                .append(a != null && a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? " (landscape)" : " (portrait)")
                .append('\n');
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) out.append("dialog:\n");
            dump(roots.get(i), 1, out);
        }
        for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            out.append("notification: ").append(n.extras.getString(Notification.EXTRA_TITLE)).append(": ").append(n.extras.getString(Notification.EXTRA_TEXT)).append('\n');
        }
        for (MediaPlayer p : players) {
            if (shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED)
                out.append("sound: ").append(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(p).getSourceResId())).append('\n');
        }
        for (AudioTrack t : tracks) {
            if (t.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) out.append("sound: tone\n");
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private void dump(View v, int depth, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder();
        String id = idName(v);
        if (id != null) line.append(" #").append(id);
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) line.append(" \"").append(t.getText()).append('"');
            else if (t.getHint() != null) line.append(" hint=\"").append(t.getHint()).append('"');
            if (t.getError() != null) line.append(" error=\"").append(t.getError()).append('"');
            appendDrawable(" icon=", t.getCompoundDrawables()[0], line);
        }
        if (v instanceof Checkable) line.append(((Checkable) v).isChecked() ? " checked" : " unchecked");
        if (v.isSelected()) line.append(" selected");
        if (!v.isEnabled()) line.append(" disabled");
        if (v instanceof ImageView) appendDrawable(" img=", ((ImageView) v).getDrawable(), line);
        appendDrawable(" bg=", v.getBackground(), line);
        if (v instanceof ViewPager) line.append(" page=").append(((ViewPager) v).getCurrentItem());
        if (line.length() > 0 || !(v instanceof ViewGroup)) {
            for (int i = 0; i < depth; i++) out.append("  ");
            out.append(v.getClass().getSimpleName()).append(line).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // A pager holds its neighbour pages too; only the one on screen is seen.
                if (onScreen(g, g.getChildAt(i))) dump(g.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** A pager holds its neighbour pages too; only its current page is on screen. */
    private static boolean onScreen(ViewGroup parent, View child) {
        if (!(parent instanceof ViewPager)) return true;
        try {
            java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(child.getLayoutParams()) == ((ViewPager) parent).getCurrentItem();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void appendDrawable(String label, Drawable d, StringBuilder out) {
        if (d == null) return;
        int res = shadowOf(d).getCreatedFromResId();
        if (res > 0) {
            try {
                out.append(label).append(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(res));
            } catch (RuntimeException ignored) {
                // a framework drawable
            }
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || v.getId() <= 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The visible view whose id name, text, hint or drawable is the given one; the top window (and last row) is searched first. */
    public View find(String idOrText) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), idOrText);
            if (found != null) return found;
        }
        throw new IllegalArgumentException("no visible view " + idOrText);
    }

    private static View find(View v, String idOrText) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (idOrText.equals(idName(v)) || (v instanceof TextView && (idOrText.equals(((TextView) v).getText().toString())
                || (((TextView) v).getHint() != null && idOrText.equals(((TextView) v).getHint().toString()))))) return v;
        // a button known only by its picture (e.g. the last row's delete_row)
        StringBuilder drawn = new StringBuilder();
        if (v instanceof ImageView) appendDrawable("=", ((ImageView) v).getDrawable(), drawn);
        appendDrawable("=", v.getBackground(), drawn);
        if ((drawn + "=").contains("=" + idOrText + "=")) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                if (!onScreen(g, g.getChildAt(i))) continue;
                View found = find(g.getChildAt(i), idOrText);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger down and up on the view (or, where it takes no touch, on the nearest parent that does), then what the app posts in answer. */
    public void tap(String idOrText) {
        tap(find(idOrText));
    }

    /** A tap on a view that has no id or text of its own (e.g. an icon above its label). */
    public void tap(View v) {
        long now = SystemClock.uptimeMillis();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        boolean handled = touch(v, MotionEvent.ACTION_DOWN, now, now, x, y);
        // A touch the view leaves goes on to the view under it, as on a device.
        while (!handled && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
            handled = touch(v, MotionEvent.ACTION_DOWN, now, now, x, y);
        }
        handled |= touch(v, MotionEvent.ACTION_UP, now, now + 50, x, y);
        // a list acts once its row has shown pressed
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getPressedStateDuration()));
        idle();
        // Not taken by the view itself: the touch goes to the nearest view around it that takes clicks.
        for (View c = v; !handled && c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.isClickable()) {
                c.performClick();
                break;
            }
        }
        if (v instanceof CompoundButton && !handled) idle();
        idle();
    }

    private static boolean touch(View v, int action, long down, long time, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return v.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x - at[0], y - at[1], 0));
    }

    /** A finger put down and lifted at percent of a seek bar's length: the bar found, or the one beside it. */
    public void seek(String idOrText, int percent) {
        View v = find(idOrText);
        SeekBar bar;
        while ((bar = seekBarIn(v)) == null) v = (View) v.getParent();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * percent / 100f;
        float y = at[1] + bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        touch(bar, MotionEvent.ACTION_DOWN, now, now, x, y);
        touch(bar, MotionEvent.ACTION_UP, now, now + 50, x, y);
        idle();
    }

    private static SeekBar seekBarIn(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof SeekBar) return (SeekBar) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SeekBar bar = seekBarIn(((ViewGroup) v).getChildAt(i));
            if (bar != null) return bar;
        }
        return null;
    }

    public void type(String idOrText, String text) {
        TextView v = (TextView) find(idOrText);
        // a field with suggestions shows them only in a window that is on screen and has the
        // device's focus, which Robolectric's windows lack
        if (v instanceof android.widget.AutoCompleteTextView) {
            org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(v, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
            ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(v.getRootView().getParent())).callWindowFocusChanged(true);
            idle();
        }
        v.requestFocus();
        v.setText(text);
        idle();
    }

    /** A pager turns a page; a list row that slides open (a SwipeLayout around the view) opens or closes. */
    public void swipe(String idOrText, boolean forward) {
        View v = find(idOrText);
        while (!(v instanceof ViewPager) && !(v instanceof com.daimajia.swipe.SwipeLayout)) v = (View) v.getParent();
        if (v instanceof ViewPager) ((ViewPager) v).setCurrentItem(((ViewPager) v).getCurrentItem() + (forward ? 1 : -1));
        else if (forward) ((com.daimajia.swipe.SwipeLayout) v).open(false);
        else ((com.daimajia.swipe.SwipeLayout) v).close(false);
        idle();
    }

    public void back() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.add(d);
        if (!shown.isEmpty()) shown.get(shown.size() - 1).onBackPressed();
        else if (top() != null) top().onBackPressed();
        idle();
    }

    /** Turns the tablet; as on a device, only the activity in front is made anew for the new configuration. */
    public void rotate(boolean landscape) {
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        Activity front = top();
        for (int i = 0; i < activities.size(); i++) {
            ActivityController<? extends Activity> c = activities.get(i);
            if (c.get() == front) c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration()).visible();
        }
        idle();
    }

    /** One typed command; returns what it prints. A name with spaces goes in double quotes. */
    public String command(String line) {
        List<String> w = new ArrayList<>();
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) w.add(m.group(1) != null ? m.group(1) : m.group(2));
        String arg = w.size() > 1 ? w.get(1) : "";
        switch (w.isEmpty() ? "" : w.get(0)) {
            case "show": return show();
            case "tap": tap(arg); break;
            case "type": type(arg, w.size() > 2 ? String.join(" ", w.subList(2, w.size())) : ""); break;
            case "swipe": swipe(arg, w.size() < 3 || !w.get(2).equals("right")); break;
            case "seek": seek(arg, Integer.parseInt(w.get(2))); break;
            case "back": back(); break;
            case "home": home(); break;
            case "close": close(); break;
            case "notification": openNotification(arg); break;
            case "rotate": rotate(arg.startsWith("land")); break;
            case "wait": waitFor(arg.isEmpty() ? 1000 : Long.parseLong(arg)); break;
            case "": return "";
            default:
                return "commands: show | tap <id or text> | type <id or hint> <text> | swipe <pager id or list row> [left|right]"
                        + " | seek <id or text> <percent> | back | home | close | notification <text> | rotate land|port | wait [ms] | quit\n";
        }
        return show();
    }
}
