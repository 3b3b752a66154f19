package com.cytario.prontoforms.ui;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cytario.prontoforms.common.utils.LogUtils;

import org.slf4j.event.Level;

public final class Intents {

    private Intents() {
    }

    /**
     * The URIs of a picker result: every clip item, else the intent's data, else none.
     */
    public static Uri[] extractUris(Intent data) {
        if (data == null) {
            return new Uri[0];
        }
        ClipData clipData = data.getClipData();
        if (clipData != null && clipData.getItemCount() > 0) {
            Uri[] uris = new Uri[clipData.getItemCount()];
            for (int i = 0; i < uris.length; i++) {
                uris[i] = clipData.getItemAt(i).getUri();
            }
            return uris;
        }
        return data.getData() != null ? new Uri[]{data.getData()} : new Uri[0];
    }

    /**
     * Opens the URI in whichever app handles it (e.g. an inter-app callback).
     */
    public static void launchUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.log(Intents.class, Level.WARN, "No activity for " + uri, e);
        }
    }
}
