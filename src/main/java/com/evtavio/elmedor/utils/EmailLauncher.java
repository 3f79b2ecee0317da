/*
 * Turns a mailto URI, after the application's URL cleanup, into an ACTION_SEND intent carrying the
 * recipient, subject, CC and body, and starts it; any exception from starting it is only logged at
 * debug level.
 */
package com.evtavio.elmedor.utils;

import android.content.Intent;
import android.net.MailTo;
import android.util.Log;

import com.evtavio.elmedor.ElmeDorApp;

public class EmailLauncher {
    public static void sendEmail(String emailURI) {
        MailTo mt = MailTo.parse(ElmeDorApp.getInstance().cleanupURL(emailURI));
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_EMAIL, new String[] {mt.getTo()});
        i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
        // CC is passed as null when absent, instead of as an array holding null.
        i.putExtra(Intent.EXTRA_CC, mt.getCc() == null ? null : new String[] {mt.getCc()});
        i.putExtra(Intent.EXTRA_TEXT, mt.getBody());

        try {
            ElmeDorApp.getInstance().startActivity(i);
        }
        catch (Exception e) {
            ElmeDorApp.getInstance().logMessage(Log.DEBUG, EmailLauncher.class.getSimpleName() + ": problem sending email: " + e.getMessage());
        }
    }
}
