/*
 * Loads an ad's icon, title and link from a remote page on background threads and separately
 * fetches an integer ad version from that page. Both use Jsoup and read elements under
 * "div[class=cont group]". Results go into static fields shared by every user of the class.
 * parsePage pushes the icon and title onto the given views with View.post, because it runs off the
 * UI thread. Whenever the page, a field or the version cannot be read, a bundled resource or the
 * last seen version stands in.
 */
package com.valnevo.gs5sumhd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class AdLoader {

	/**
	 * Created lazily by getInstance on first use.
	 */
	private static AdLoader instance = null;

	final private String baseUrl = "http://ads.example/wallpaper";

	/**
	 * Static: each holds the last value parsed by parsePage, kept across calls and instances.
	 */
	static String iconUrl = "";
	
	static String titleText = "";

	static String linkUrl = "";

	private Document versionDoc;
	
	private Document pageDoc;

	/**
	 * Written by the version thread, so readers see 0 or the previous value until that thread sets
	 * it.
	 */
	static int adVersion;

	public Thread loaderThread;
	
	public Thread versionThread;

	public static AdLoader getInstance() {
		if (instance == null)
			instance = new AdLoader();
		return instance;
	}

	/**
	 * Each call starts a new thread and replaces loaderThread. The log line runs only after
	 * parsePage has returned on that thread.
	 */
	public void loadAd(final Context context, final TextView title, final ImageView icon) {
		loaderThread = new Thread() {
			public void run() {
				parsePage(context, baseUrl, title, icon);
				AppLog.getInstance().log("Start loading data...");
			}
		};
		loaderThread.start();
	}

	public void fetchAdVersion() {
		versionThread = new Thread() {
			public void run() {
				try {
					// Blocking fetch with a 10000 ms timeout; it is fine here only because it runs
					// on versionThread.
					versionDoc = Jsoup.connect(baseUrl).timeout(10000).get();

					// the last matching heading wins
					for (Element link : versionDoc.select("div[class=cont group] h1")) {
						// parseInt throws NumberFormatException on non-numeric heading text, which
						// the catch below turns into the fallback.
						adVersion = Integer.parseInt(link.text());
						AppLog.getInstance().log("getAddVersion() " + adVersion);
					}
					// Zero means no heading was found, so the last seen version is used.
					if (adVersion == 0) {
						AppLog.getInstance().log("Can not get Ad version!");
						adVersion = Globals.getInstance().seenAdVersion;
					}

				} catch (IOException | NumberFormatException e) {
					e.printStackTrace();
					AppLog.getInstance().log("Problems read data from webpage!");
					// A failed fetch or a heading that is no number also falls back, so a network error
					// still leaves a version to compare against.
					adVersion = Globals.getInstance().seenAdVersion;
				}
			}
		};
		versionThread.start();
	}

	/**
	 * Runs on the loader thread. The three fallback strings are read before the network call so
	 * that the catch branch can use them too.
	 */
	private void parsePage(final Context context, String url, final TextView title, final ImageView icon) {
		final String customAd_icon = context.getString(R.string.customAd_icon);
		final String customAd_title = context.getString(R.string.customAd_title);
		final String customAd_url = context.getString(R.string.customAd_url);

		try {
			this.pageDoc = Jsoup.connect(url).timeout(10000).get();

			// Only the last matching image's src is kept, since each match overwrites iconUrl.
			for (Element link : pageDoc.select("div[class=cont group] img[src]")) {
				iconUrl = link.attr("src");
				AppLog.getInstance().log("mStringIconURL " + link.attr("src"));
			}

			final Drawable image;
			// loadIcon returns null on any failure. In that case the drawable whose name is the
			// customAd_icon string is looked up by getIdentifier instead.
			if (iconUrl != null && loadIcon(iconUrl) != null) {
				image = loadIcon(iconUrl);
			} else {
				AppLog.getInstance().log("Can not load icon!");
				image = context.getResources().getDrawable(
						context.getResources().getIdentifier(customAd_icon, "drawable", context.getPackageName()));
			}
			// Views may only be changed on the UI thread, so the update is queued there. image is
			// final so that the Runnable can capture it.
			icon.post(new Runnable() {
				@Override
				public void run() {
					icon.setImageDrawable(image);
				}
			});
			for (Element link : pageDoc.select("div[class=cont group] h5")) {
				titleText = link.text();
				AppLog.getInstance().log("mStringTitle " + link.text());
			}

			// An empty title, for example when no h5 matched on the first load, falls back to the
			// bundled title.
			if (titleText == null || titleText.length() < 1) {
				AppLog.getInstance().log("Can not load title!");
				titleText = customAd_title;
			}

			// The Runnable reads the static titleText when it runs, not when it is posted.
			title.post(new Runnable() {
				@Override
				public void run() {
					title.setText(titleText);
				}
			});
			for (Element link : pageDoc.select("div[class=cont group] p a")) {
				linkUrl = link.attr("href");
				AppLog.getInstance().log("mStringAddress " + link.attr("href"));
			}

			// linkUrl only goes into the static field and is not shown in any view here.
			if (linkUrl == null || linkUrl.length() < 1) {
				AppLog.getInstance().log("Can not load url!");
				linkUrl = customAd_url;
			}

		} catch (IOException e) {
			e.printStackTrace();
			AppLog.getInstance().log("Problems read data from webpage!");
			// Without the page the bundled icon, title and link stand in.
			titleText = customAd_title;
			linkUrl = customAd_url;
			// In the failure case a single posted Runnable sets both the fallback icon and the
			// title.
			icon.post(new Runnable() {
				@Override
				public void run() {
					icon.setImageResource(
							context.getResources().getIdentifier(customAd_icon, "drawable", context.getPackageName()));
					title.setText(titleText);
				}
			});
		}
	}

	/**
	 * Downloads the URL's content as a stream and decodes it. Any exception, from a bad URL to a
	 * failed decode, yields null.
	 */
	private Drawable loadIcon(String url) {
		try {
			return Drawable.createFromStream((InputStream) new URL(url).getContent(), "src name");
		} catch (Exception e) {
			System.out.println("Exc=" + e);
			return null;
		}
	}
}
