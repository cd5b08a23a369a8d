/*
 * Sends an ACTION_SEND plain-text intent with the title as subject and the text and url joined by
 * one space, through a chooser headed by the title.
 */
package com.meltetec.rush2.util;

import android.content.Context;
import android.content.Intent;

/**
 * Shares a link through the apps the device offers.
 */
public class ShareUtils {

    public static void showShare(Context context, String title, String text, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, String.format("%s %s", text, url));
        context.startActivity(Intent.createChooser(send, title));
    }
}
