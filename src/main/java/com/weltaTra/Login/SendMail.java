package com.weltaTra.Login;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands a crash report to the device's mail app; the user sends it from there.
 */
class SendMail {

    void sendMail(String subject, String body, String recipient, String attachmentPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachmentPath)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LoginActivity.loginActivityContext.startActivity(intent);
    }
}
