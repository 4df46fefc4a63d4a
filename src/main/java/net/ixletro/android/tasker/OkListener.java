package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK of Kid's notice dialog: opens the url that tells where to get the missing app.
 */
public class OkListener implements DialogInterface.OnClickListener {

    private final Kid kid;
    private final String url;

    public OkListener(Kid kid, String url) {
        this.kid = kid;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Started from kid; an url that no installed app can open makes startActivity throw
        // ActivityNotFoundException.
        kid.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
