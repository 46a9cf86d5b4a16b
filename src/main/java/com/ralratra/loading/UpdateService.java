/*
 * Downloads a new apk in a started service and then opens the package installer on it.
 * onStartCommand reads the app name, sets up the channel and a 0% notification, and runs download
 * on a worker thread. download writes the file and calls showProgress as the percentage grows,
 * replacing the same notification each time. On success the notification is removed and the
 * installer is started; on failure a dismissible message is left. In both cases the service stops
 * for this start id.
 */
package com.ralratra.loading;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;

import com.ralratra.News.R;
import com.ralratra.imageloader.UILApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads the new apk with a progress notification, then hands it to the package installer. */
public class UpdateService extends Service {
	/**
	 * Channel id used both to create the channel and to build each notification on Android O and
	 * later.
	 */
	private static final String CHANNEL = "update";
	/**
	 * One fixed id, so every showProgress call replaces the previous notification and cancel
	 * removes it.
	 */
	private static final int NOTIFY_ID = 1;
	private NotificationManager manager;
	private String appName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The app name is the notification title, the channel name and the base of both the remote
		// and the local file names.
		appName = intent.getStringExtra("app_name");
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Channels exist only from Android O; older versions build the notification without one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, appName, NotificationManager.IMPORTANCE_LOW));
		}
		// The URL is the base string resource followed by the name and ".apk", so a name of "News"
		// requests base + "News.apk".
		final String url = getString(R.string.news_nenurl) + appName + ".apk";
		// The apk is saved under external storage, in the app's download directory, with the same
		// name as on the server.
		final File file = new File(Environment.getExternalStorageDirectory(), UILApplication.downloadDir + appName + ".apk");
		showProgress("0%", 0, true);
		// Android does not allow network I/O on the main thread, so the download and the installer
		// launch run on this worker.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (download(url, file)) {
					manager.cancel(NOTIFY_ID);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// A service has no task of its own, so starting an activity from it needs
					// FLAG_ACTIVITY_NEW_TASK.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} else {
					// The value -1 skips the progress bar, and false lets the user swipe the
					// message away.
					showProgress("下载失败", -1, false);
				}
				// stopSelf with this start id stops the service only if no later start command has
				// arrived in the meantime.
				stopSelf(startId);
			}
		}).start();
		// If the process is killed, the download is not restarted.
		return START_NOT_STICKY;
	}

	private boolean download(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 fails before a file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			// The length is -1 when the server sends none, and the loop then writes without
			// progress updates.
			int total = conn.getContentLength();
			// Creates the download directory if it is missing, since opening the output stream
			// needs it.
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len, done = 0, percent = 0;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				// The notification is updated only when the whole percentage rises, so about 100
				// times at most. With a total of 1,000,000, done first reaches 1% at 10,000 bytes.
				// The long multiply keeps done * 100 from overflowing int past about 21 MB.
				if (total > 0 && done * 100L / total > percent) {
					percent = (int) (done * 100L / total);
					showProgress(percent + "%", percent, true);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	private void showProgress(String text, int percent, boolean ongoing) {
		// The builder without a channel is deprecated, which the annotation silences for the pre-O
		// branch.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(this, CHANNEL) : new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.notification_logo).setContentTitle(appName).setContentText(text).setOngoing(ongoing);
		// A negative percent gives a text-only notification with no bar.
		if (percent >= 0) {
			builder.setProgress(100, percent, false);
		}
		manager.notify(NOTIFY_ID, builder.build());
	}
}
