/*
 * A web view dialog that adds a cancel button and a button that drafts a support email. The email
 * carries a fixed recipient, a subject built from the app name, and body text with the app name,
 * version, device maker and model, and Android release. The draft goes through a chooser,
 * restricted to apps that handle mailto links.
 */
package com.garlano.ituner.preference;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.garlano.ituner.BaseApplication;
import com.garlano.itunerlib.R;

import java.util.Locale;

public class HelpDialogFragment extends WebViewDialogFragment {
    public static HelpDialogFragment newInstance(String key) {
        HelpDialogFragment fragment = new HelpDialogFragment();

        Bundle b = new Bundle();
        b.putString("key", key);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The parent sets up the web view dialog first, and the two buttons are then added to the
        // same builder.
        super.onPrepareDialogBuilder(builder);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.send_email, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] recipients = new String[]{"support@mail.example"};
                String appName = getString(R.string.app_name) + " Help";
                // Locale.US keeps the formatting fixed whatever the device language; this text
                // becomes the email body through EXTRA_TEXT, and appName becomes the subject.
                String subject = String.format(Locale.US, "Application: %s\nVersion: %s\nDevice: %s\nAndroid version: %s\n\n",
                        getString(R.string.app_name),
                        BaseApplication.getInstance().getVersionName(),
                        Build.MANUFACTURER + " " + Build.MODEL,
                        Build.VERSION.RELEASE);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                intent.putExtra(Intent.EXTRA_TEXT, subject);
                // The selector with mailto: data limits which apps can take the intent to email
                // apps, while the ACTION_SEND intent still carries the recipients, subject and
                // text.
                Intent selectorIntent = new Intent(Intent.ACTION_SENDTO);
                selectorIntent.setData(Uri.parse("mailto:"));
                intent.setSelector(selectorIntent);
                // The chooser title reuses the subject text.
                startActivity(Intent.createChooser(intent, appName));
            }
        });
    }
}
