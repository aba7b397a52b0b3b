package com.pelrelio.myutil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.pelrelio.R;

import java.io.File;

public class ShareFileUtil {

    /**
     * Opens the system share sheet for the file: a picture as image/*, anything else as video/*.
     * A file:// uri is handed on; PelrelioApplication lifts the VM policy that would forbid it.
     */
    public static void shareFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String name = file.getName().toLowerCase();
        intent.setType(name.endsWith(".jpg") || name.endsWith(".png") ? "image/*" : "video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }
}
