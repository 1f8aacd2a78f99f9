/*
 * Each method builds one intent and starts it from the stored activity. The stored context
 * supplies the package name, string resources and package manager. The three follow methods open
 * fixed web pages. Rating and sharing build a store link from the Constants prefix and the package
 * name, and feedback and share let the user pick the receiving app through a chooser.
 */
package com.meltafen.pro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import com.meltafen.pro.MoreAppsActivity;
import com.meltafen.pro.R;

/**
 * The actions of the side menu (MainActivity's drawer) and of SettingsFragment rows 0 to 6, in
 * that order.
 */
public class MainMenuItems {

    private Context context;
    private Activity activity;

    public MainMenuItems(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void likeUsOnFacebook() {
        String facebook = "https://www.facebook.com/ExampleStudio";
        // ACTION_VIEW on a web address goes to whatever app handles links. There is no catch here,
        // so a device without such an app gets the exception.
        Intent iFacebook = new Intent(Intent.ACTION_VIEW);
        iFacebook.setData(Uri.parse(facebook));
        activity.startActivity(iFacebook);
    }

    public void followUsOnTwitter() {
        String twitter = "https://twitter.com/ExampleStudio";
        Intent iTwitter = new Intent(Intent.ACTION_VIEW);
        iTwitter.setData(Uri.parse(twitter));
        activity.startActivity(iTwitter);
    }

    public void followUsOnInstagram() {
        String instagram = "https://instagram.com/examplestudio";
        Intent iInstagram = new Intent(Intent.ACTION_VIEW);
        iInstagram.setData(Uri.parse(instagram));
        activity.startActivity(iInstagram);
    }

    public void rateOurApp() {
        try {
            // Constants.STORE picks which store prefix is used, and the package name
            // is appended to it, so the same link format is used by share().
            String rateUrl = Constants.store_url[Constants.STORE] + context.getPackageName();
            Intent iRate = new Intent(Intent.ACTION_VIEW);
            iRate.setData(Uri.parse(rateUrl));
            activity.startActivity(iRate);
        }
        catch (Throwable e) {
            Toast.makeText(context, "No activity was find to handle this event!", Toast.LENGTH_LONG).show();
        }
    }

    public void sendFeedback() {
        PackageInfo pinfo = null;

        try {
            // The package info supplies the version name written into the mail body below.
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // The mail carries a support subject from resources, one fixed recipient, and a body
        // listing the app name, version, device model, manufacturer and Android release.
        final Intent intentt = new Intent(android.content.Intent.ACTION_SEND);
        intentt.setType("plain/text");
        intentt.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.text_support));
        intentt.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@studio.example"});
        intentt.putExtra(android.content.Intent.EXTRA_TEXT, "App Name: "+context.getResources().getString(R.string.app_name)+"\n" + "App Version: "+pinfo.versionName+"\n" + "Device Model: "+android.os.Build.MODEL+" "+android.os.Build.MANUFACTURER+"\n" + "OS Version: "+"Android "+android.os.Build.VERSION.RELEASE);
        activity.startActivity(Intent.createChooser(intentt, "Select application."));
    }

    public void moreApps() {
        // An explicit intent that opens the app's own more-apps screen.
        activity.startActivity(new Intent(context, MoreAppsActivity.class));
    }

    public void share() {
        Intent intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.setType("text/html");
        // Built the same way as in rateOurApp, so the shared link points to the same store page.
        String storeUrl = Constants.store_url[Constants.STORE]+context.getPackageName();
        intentShare.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.text_mail_extra_subject));
        // Html.fromHtml turns the anchor into styled text, so apps that keep spans show the app's
        // name as a link to the store page.
        intentShare.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("Check out  <a href=\""+storeUrl+"\"> "+context.getResources().getString(R.string.text_meltafen)+" </a>"+"app, it's great for making video and photo collages!"));
        activity.startActivity(Intent.createChooser(intentShare, "Select application."));
    }
}
