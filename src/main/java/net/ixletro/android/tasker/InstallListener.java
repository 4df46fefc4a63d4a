package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK of Kid's missing-package dialog: opens the market page of the package when a market exists.
 */
public class InstallListener implements DialogInterface.OnClickListener {

    private final Kid kid;
    private final boolean haveMarket;
    private final String packageName;

    public InstallListener(Kid kid, boolean haveMarket, String packageName) {
        this.kid = kid;
        this.haveMarket = haveMarket;
        this.packageName = packageName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // haveMarket comes from the caller. Without a market app, a market: URI may have no
        // activity to handle it.
        if (haveMarket)
            kid.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        else
            AppLog.warn("Kid", "no market to install " + packageName);
    }
}
