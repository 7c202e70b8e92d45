/*
 * Static helpers with no shared state other than sweetProgressDialog: dialog builders, dp-to-pixel
 * conversion, a gray-scale filter, MD5 hashing, number and IPv4 checks with a matching input
 * filter, short view animations, recursive file deletion and capitalising. Callers that show a
 * progress dialog with showSweetProgressDialog dismiss it later through sweetProgressDialog, so
 * the field always holds the dialog shown last.
 */
package com.weltaTra.Global;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens: dialogs, unit conversion, input checks and small view
 * effects.
 */
public class Tools {

    /**
     * The progress dialog shown last; callers dismiss it once loading ends.
     */
    public static SweetAlertDialog sweetProgressDialog;

    /**
     * Each call replaces the reference, so an earlier progress dialog still on screen can no
     * longer be reached through sweetProgressDialog.
     */
    public static void showSweetProgressDialog(Context context, String title, String content, boolean cancelable) {
        sweetProgressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        sweetProgressDialog.setTitleText(title);
        sweetProgressDialog.setContentText(content);
        sweetProgressDialog.setCancelable(cancelable);
        sweetProgressDialog.show();
    }

    /**
     * Warning dialog whose confirm button clicks target, e.g. the button opening the settings.
     */
    public static void showSweetDialog(Context context, String title, String content, String confirmText, final ImageButton target) {
        new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmText(confirmText)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The dialog starts closing before target is clicked; target must not be
                        // null, or the click throws.
                        sweetAlertDialog.dismissWithAnimation();
                        target.performClick();
                    }
                })
                .show();
    }

    public static int convertSizesToDPUnit(Context context, int dp) {
        // applyDimension multiplies by the screen density and the cast truncates, e.g. 18 dp at
        // density 1.5 gives 27 px, and at 1.33 gives 23.94, so 23 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static Drawable convertToGrayScale(Drawable drawable) {
        // mutate gives this drawable its own state, so the filter does not gray out other
        // drawables loaded from the same resource; the same object is returned, not a copy.
        Drawable grayDrawable = drawable.mutate();
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns each pixel into its gray level.
        matrix.setSaturation(0);
        grayDrawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        return grayDrawable;
    }

    /**
     * The whole reply (protocol, type, module, subModule, query) as one JSON object.
     */
    public static JSONObject decodeResult(JsonCommandClasses.DatabaseQueryCommand command) throws JSONException {
        // The command is serialised with Gson and parsed back, so the result has the same fields
        // as the command object.
        return new JSONObject(JsonCommandClasses.gson.toJson(command));
    }

    public static String md5(String text) {
        try {
            // getBytes uses the platform's default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            // Signum 1 keeps the digest positive, and %032x pads with leading zeros, so a digest
            // whose first byte is 0x0a still gives 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new RuntimeException(e);
        }
    }

    public static boolean tryParseInt(String value) {
        try {
            // Null, empty and out-of-range text such as "2147483648" all throw
            // NumberFormatException and so give false.
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isValidIP(String ip) {
        return ip.matches("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");
    }

    /**
     * Lets through only text that still reads as the start of an IPv4 address.
     */
    public static void editText_setIPFiler(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The text as it would read after the edit, with the replaced span cut out and the
                // typed text put in.
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
                // Up to three dotted groups of one to three digits, then a last group that may be
                // empty: "192.168." passes, "1..2" and "1.2.3.4.5" fail.
                if (!result.matches("(\\d{1,3}\\.){0,3}\\d{0,3}")) {
                    return "";
                }
                for (String part : result.split("\\.")) {
                    // Parts have at most three digits, so parseInt cannot overflow; "192.300" is
                    // refused because 300 > 255.
                    if (!part.isEmpty() && Integer.parseInt(part) > 255) {
                        return "";
                    }
                }
                // Null keeps the edit as typed, while "" above drops it.
                return null;
            }
        }});
    }

    public static void hideKeyboard(Activity activity, EditText editText) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Fades the image out, swaps it, then fades it back in.
     */
    public static void imageViewAnimatedChange(Context context, final ImageView imageView, final int newImageResource) {
        // The image fades out over 200 ms, is swapped, then fades back in over 200 ms, so the
        // change takes about 400 ms.
        imageView.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                imageView.setImageResource(newImageResource);
                imageView.animate().alpha(1f).setDuration(200);
            }
        });
    }

    /**
     * Blocks repeated taps: the button is enabled again after two seconds.
     */
    public static void disableButtonAfterFewSeconds(final Button button) {
        button.setEnabled(false);
        // Posting to the main looper runs the re-enable on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, 2000);
    }

    public static void deleteFileOrDirectory(File file) {
        // listFiles returns null for a plain file or an unreadable directory, so the recursion
        // stops there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrDirectory(child);
            }
        }
        // Children are deleted first, because File.delete does not remove a directory that is not
        // empty; the result is ignored.
        file.delete();
    }

    public static String convertFirstLetterOnlyToUpperCase(String text) {
        // "hELLO wORLD" gives "Hello world"; an empty string throws
        // StringIndexOutOfBoundsException.
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }
}
