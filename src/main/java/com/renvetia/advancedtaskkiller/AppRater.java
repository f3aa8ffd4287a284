package com.renvetia.advancedtaskkiller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * The rate prompt, shown as a dialog. "Rate now" opens this app's store page, and either button
 * closes the prompt.
 */
public class AppRater {
	public static void showRateDialog(final Context mContext) {
		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle("Rate " + Project_Application.app_Name);
		dialog.setContentView(R.layout.rateactivity_layout);

		dialog.findViewById(R.id.rateNowBtn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Project_Application.app_PackageName)));
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.ratelaterBtn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
