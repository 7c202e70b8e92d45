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
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class Tablet {
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private int toastsSeen;

    /** Starts the launcher activity the manifest names, as the device's launcher does. */
    public Activity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launch);
        return top();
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
            activities.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what is due on the main thread and opens the activities the app has started. */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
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
            if (t.getError() != null) line.append(" error=\"").append(t.getError()).append('"');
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
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, out);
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

    /** The visible view whose id name or text is the given one; the top window is searched first. */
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
        if (idOrText.equals(idName(v)) || (v instanceof TextView && idOrText.equals(((TextView) v).getText().toString()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = find(g.getChildAt(i), idOrText);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger down and up on the view, then what the app posts in answer. */
    public void tap(String idOrText) {
        View v = find(idOrText);
        long now = SystemClock.uptimeMillis();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        down.offsetLocation(-at[0], -at[1]);
        up.offsetLocation(-at[0], -at[1]);
        boolean handled = v.dispatchTouchEvent(down);
        handled |= v.dispatchTouchEvent(up);
        idle();
        if (!handled && v.isClickable()) v.performClick();
        if (v instanceof CompoundButton && !handled) idle();
        idle();
    }

    public void type(String idOrText, String text) {
        TextView v = (TextView) find(idOrText);
        v.requestFocus();
        v.setText(text);
        idle();
    }

    public void swipe(String idOrText, boolean forward) {
        ViewPager pager = (ViewPager) find(idOrText);
        pager.setCurrentItem(pager.getCurrentItem() + (forward ? 1 : -1));
        idle();
    }

    public void back() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.add(d);
        if (!shown.isEmpty()) shown.get(shown.size() - 1).onBackPressed();
        else if (top() != null) top().onBackPressed();
        idle();
    }

    /** Turns the tablet; the activities get the new configuration as on a device. */
    public void rotate(boolean landscape) {
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        for (int i = 0; i < activities.size(); i++) {
            ActivityController<? extends Activity> c = activities.get(i);
            if (!c.get().isFinishing() && !c.get().isDestroyed()) c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        }
        idle();
    }

    /** One typed command; returns what it prints. */
    public String command(String line) {
        String[] w = line.trim().split("\\s+", 3);
        switch (w[0]) {
            case "show": return show();
            case "tap": tap(line.trim().substring(4).trim()); return show();
            case "type": type(w[1], w.length > 2 ? w[2] : ""); return show();
            case "swipe": swipe(w[1], w.length < 3 || !w[2].equals("right")); return show();
            case "back": back(); return show();
            case "rotate": rotate(w.length > 1 && w[1].startsWith("land")); return show();
            case "wait": waitFor(w.length > 1 ? Long.parseLong(w[1]) : 1000); return show();
            case "": return "";
            default:
                return "commands: show | tap <id or text> | type <id> <text> | swipe <pager id> [left|right]"
                        + " | back | rotate land|port | wait [ms] | quit\n";
        }
    }
}
