/*
 * Builds a share chooser for product details in three steps: with(ctx), then populateDefaults or
 * populateCustom, then createChooser. Null subject, text or URL fall back to string resources, and
 * the default text is formatted around the URL. The chooser wraps a generic email intent. Apps
 * found for plain-text sharing whose package names contain certain substrings get their own
 * intents with app-specific extras, shown as extra entries.
 */
package uk.co.galravo.homebaseapp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

import uk.co.galravo.homebaseapp.R;

/**
 * Helper class which prepares text and chooser for sharing information about product.
 */
public class ShareIntentProvider {

    /**
     * Each call makes a new provider bound to the given context; nothing is shared between calls.
     */
    public static ShareIntentProviderWithContext with(Context ctx) {
        return new ShareIntentProviderWithContext(ctx);
    }

    public static class ShareIntentProviderWithContext {

        /**
         * Context used to read the sharing strings.
         */
        private final Context ctx;

        private ShareIntentProviderWithContext(Context context) {
            this.ctx = context;
        }


        /**
         * Populates the text to the default one for product details, which includes the product details
         * web site link.
         * @param productUrl The URL of the product details web site. Can be null in case product URL is not existing
         * @return A provider holding the data for sharing product details.
         */
        public ShareIntentProviderWithContextAndData populateDefaults(String productUrl) {

            String subject = ctx.getString(R.string.product_detail_sharing_subject);
            // A missing URL is replaced by the default URL resource before the sharing text is
            // formatted, so the text always contains a URL.
            if(productUrl == null){
                productUrl = ctx.getString(R.string.product_detail_sharing_default_url);
            }

            String sharingText = ctx.getString(R.string.product_detail_sharing_text, productUrl);
            return new ShareIntentProviderWithContextAndData(ctx, subject, sharingText, productUrl);

        }

        /**
         * Null arguments get the same defaults as populateDefaults, applied in the constructor
         * below.
         */
        public ShareIntentProviderWithContextAndData populateCustom(String subject, String text,
                                                                    String url) {
            return new ShareIntentProviderWithContextAndData(ctx, subject, text, url);
        }

        public static class ShareIntentProviderWithContextAndData {
            private final Context ctx;
            private final String subject;
            private final String text;
            private final String url;

            private ShareIntentProviderWithContextAndData(Context ctx, String subject, String text,
                                                          String url) {
                this.ctx = ctx;
                // The URL default is resolved before the text default, because the default text is
                // formatted with the URL.
                this.subject = subject == null ? ctx.getString(R.string
                        .product_detail_sharing_subject) : subject;

                if (url == null) {
                    url = ctx.getString(R.string.product_detail_sharing_default_url);
                }
                this.url = url;

                this.text = text == null ? ctx.getString(R.string.product_detail_sharing_text, url) : text;
            }

            /**
             * Creates a share dialog via chooser.
             * @return The chooser intent.
             *
             */
            public Intent createChooser() {
                Intent emailIntent = new Intent();
                emailIntent.setAction(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, text);
                // The message/rfc822 type limits the chooser's main targets to apps that handle
                // email messages.
                emailIntent.setType("message/rfc822");

                PackageManager pm = ctx.getPackageManager();
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                Intent openInChooser = Intent.createChooser(emailIntent, ctx.getString(R.string
                        .product_detail_sharing_chooser_title));

                // Activities are looked up for a plain-text send, not the email type, so non-email
                // apps can be found and added as extra entries.
                List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);

                List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

                for (int i = 0; i < resInfo.size(); i++) {

                    ResolveInfo ri = resInfo.get(i);

                    String packageName = ri.activityInfo.packageName;

                    // Packages are matched by substring in this order, so a name matching several
                    // substrings takes the first branch. A name containing "android.email" only
                    // has the email intent's package set to it and gets no extra entry.
                    if (packageName.contains("android.email")) {
                        emailIntent.setPackage(packageName);
                        // Selected apps get their own intent with app specific extras.
                    } else if (packageName.contains("twitter") || packageName.contains("facebook") ||
                            packageName.contains("mms") || packageName.contains("android.gm")) {
                        // The explicit component targets exactly the resolved activity, so the
                        // extra entry opens that app directly.
                        Intent targetIntent = new Intent();
                        targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                        targetIntent.setAction(Intent.ACTION_SEND);
                        targetIntent.setType("text/plain");
                        if (packageName.contains("twitter")) {
                            targetIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else if (packageName.contains("facebook")) {
                            // Facebook gets only the link
                            targetIntent.putExtra(Intent.EXTRA_TEXT, url);
                        } else if (packageName.contains("mms")) {
                            targetIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else if (packageName.contains("android.gm")) {
                            targetIntent.putExtra(Intent.EXTRA_TEXT, text);
                            targetIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            targetIntent.setType("message/rfc822");
                        }

                        // The label and icon come from the resolved activity, so each extra entry
                        // shows that app's own name and icon.
                        intentList.add(new LabeledIntent(targetIntent, packageName, ri.loadLabel(pm), ri.icon));
                    }
                }

                LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList
                        .size()]);

                // Extra intents are listed in the chooser ahead of its own matches; packages that
                // match none of the substrings get no extra entry.
                openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

                return openInChooser;

            }
        }
    }
}
