/*
 * Runs as a started background service that keeps the bundled summary and full-text epubs
 * installed and up to date in the app's private files directory. Each start request becomes a
 * message for ServiceHandler, which asks the server for the latest summary version and then either
 * downloads the summary, copies it from assets, or keeps the installed copy. Unpacking is handed
 * to an Unzipper, and the handler observes it, so update() continues the chain: first the summary,
 * then the full text. Installed versions and the last check time live in SharedPreferences, and
 * every path ends with stopSelf on the start id of the current message.
 */
package com.oblevan.nhg.android.data;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.WindowManager;

import com.oblevan.nhg.android.webservice.CheckVersionWSCallTask;
import com.oblevan.nhg.android.webservice.WebServiceCallTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import nl.siegmann.epublib.util.IOUtil;

public class UpdateEpubService extends Service {

	/**
	 * Keys of the preference file: the two versions are stored as ints, and the timestamp as
	 * milliseconds since the epoch.
	 */
	public static final String PREFS_NAME = "VERSION_PREFS";
	public static final String CURRENT_SUMMARY_VERSION = "Current_summary_version";
	public static final String CURRENT_FULLTEXT_VERSION = "Current_fulltext_version";
	public static final String LAST_UPDATE_TIMESTAMP = "Last_update_timestamp";
	public static final String BROADCAST_ACTION = "com.oblevan.nhg.android.EPUB_UPDATED";
	/**
	 * Version of the summary epub shipped in assets; it acts as a floor, because an installed
	 * summary older than this is always replaced.
	 */
	public static final int INAPP_SUMMARY_VERSION = 11;
	public static final String SUMMARY_EPUB = "NHG-Samenvattingen-2018-02.epub";
	public static final int INAPP_FULLBOOK_VERSION = 2;
	public static final String FULLTEXT_EPUB = "NHG-standaarden-2018-02.epub";

	private Looper mServiceLooper;
	private ServiceHandler mServiceHandler;

	@Override
	public void onCreate() {

		// Every handleMessage call runs on this background looper, not on the main thread.
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		Log.i("EPUB", "Service created");

		// Get the HandlerThread's Looper and use it for our Handler
		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.i("", "service started");
		// For each start request, send a message to start a job and deliver

		// the start ID so we know which request we're stopping when we finish

		// the job

		Message msg = mServiceHandler.obtainMessage();

		// The start id travels in arg1 so that stopSelf(startId) only stops the service if no
		// newer start request has arrived since.
		msg.arg1 = startId;

		mServiceHandler.sendMessage(msg);

		// If we get killed, after returning from here, restart

		return START_STICKY;

	}

	@Override
	public IBinder onBind(Intent intent) {

		// We don't provide binding, so return null

		return null;

	}

	@Override
	public void onDestroy() {
		// Ends the background thread; any message still queued is dropped.
		mServiceLooper.quit();
	}

	/**
	 * One instance handles start messages, the version call's callbacks and the Unzipper
	 * notifications. The fields below carry state from one of these callbacks to the next within a
	 * single update run.
	 */
	private final class ServiceHandler extends Handler implements WebServiceCallTask.WebServiceCallListener, Observer {

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		/**
		 * _fullText tells update() which unzip just finished. _newVersion is the summary version
		 * being installed, and stays -1 until one is chosen.
		 */
		private boolean _fullText = false;
		private int _newVersion = -1;
		private Message _message;

		@Override
		public void handleMessage(Message msg) {
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// If the content holds no standaards, the stored versions are wiped so that every
			// later check reads -1 and reinstalls both epubs.
			if (new StandaardenContent(getApplicationContext()).getNumberOfStandaards() == 0) {
				SharedPreferences.Editor editor = settings.edit();
				editor.remove(CURRENT_FULLTEXT_VERSION);
				editor.remove(CURRENT_SUMMARY_VERSION);
				editor.remove(LAST_UPDATE_TIMESTAMP);
				editor.commit();
			}
			// Stored before the call starts, because every completion path reads _message.arg1 for
			// stopSelf.
			_message = msg;
			CheckVersionWSCallTask check = new CheckVersionWSCallTask(this);
			check.execute();
		}

		@Override
		public void onRemoteCallComplete(List<?> responseObjects) {
			// An empty response is handled exactly like a failed call.
			if (responseObjects.size() == 0) {
				onError(null);
			} else {
				CheckVersionWSCallTask.VersionResponse responseObj = (CheckVersionWSCallTask.VersionResponse) responseObjects.get(0);
				SharedPreferences settings = getSharedPreferences(UpdateEpubService.PREFS_NAME, Context.MODE_PRIVATE);
				int currentVersion = settings.getInt(CURRENT_SUMMARY_VERSION, -1);
				// The installed summary is kept only when it is at least as new as both the
				// server's version and the bundled version. With stored 11 and server 11 it is
				// kept; with stored 10 and server 9 it is not, because the bundled 11 is newer.
				if (currentVersion >= responseObj.version() && UpdateEpubService.INAPP_SUMMARY_VERSION <= currentVersion) {
					// current downloaded version is as recent as the new version on the server
					Log.i("Service", "Current downloaded version is recent enough");
					SharedPreferences.Editor editor = settings.edit();
					int currentFullTextVersion = settings.getInt(CURRENT_FULLTEXT_VERSION, -1);
					// A missing full text (-1) or one older than the bundled version gets
					// installed, even when the summary needs no update.
					if (currentFullTextVersion < UpdateEpubService.INAPP_FULLBOOK_VERSION) {
						_fullText = true;
						updateFullText();
					} else {
						// update timestamp because we now it was checked as it brought us here
						editor.putLong(UpdateEpubService.LAST_UPDATE_TIMESTAMP, new java.util.Date().getTime());
						editor.commit();
						UpdateEpubService.this.stopSelf(_message.arg1);
					}
				} else {
					// Uses the bundled copy when it is at least as new as the server's; for
					// example, server 10 against bundled 11 picks assets.
					if (UpdateEpubService.INAPP_SUMMARY_VERSION >= responseObj.version()) {
						Log.i("Service", "Start unzipping local version:" + UpdateEpubService.INAPP_SUMMARY_VERSION);
						copyFromAssets(SUMMARY_EPUB);
						_newVersion = UpdateEpubService.INAPP_SUMMARY_VERSION;
					} else {
						Log.i("Service", "Start download version:" + responseObj.version() + " from url:" + responseObj.link());
						try {
							URL url = new URL(responseObj.link());
							HttpURLConnection connection = (HttpURLConnection) url.openConnection();
							connection.setRequestMethod("GET");
							connection.setDoOutput(false);

							connection.connect();

							// Written under the same name and directory that copyFromAssets uses,
							// so the Unzipper below reads one path whichever source supplied the
							// file.
							FileOutputStream fileOutput = new FileOutputStream(new File(getFilesDir().getAbsolutePath(), SUMMARY_EPUB));
							InputStream inputStream = connection.getInputStream();
							// Read bytes to the Buffer when there is data to
							// read
							int bufferLength = 0;
							byte[] buffer = new byte[1024];
							while ((bufferLength = inputStream.read(buffer)) != -1) {
								fileOutput.write(buffer, 0, bufferLength);
							}

							fileOutput.close();
							_newVersion = responseObj.version();
						} catch (Exception e) {
							Log.e("Service", "Download problem", e);
							copyFromAssets(SUMMARY_EPUB);
							_newVersion = UpdateEpubService.INAPP_SUMMARY_VERSION;
						}
					}
					// Each summary version unpacks into its own directory, such as epub/v12/. If
					// the download fails and falls back to 11 while 11 is already stored, nothing
					// is unzipped and the service stops.
					if (_newVersion > currentVersion) {
						Unzipper unZipper = new Unzipper(SUMMARY_EPUB, getFilesDir().getAbsolutePath(), getFilesDir().getAbsolutePath() + "/epub/v" + _newVersion + "/",
								new WeakReference<Context>(getApplicationContext()));
						unZipper.addObserver(this);
						unZipper.unzipAndParse(false);
					} else {
						UpdateEpubService.this.stopSelf(_message.arg1);
					}
				}
			}

		}

		@Override
		public void onError(Exception exception) {
			Log.e("Service", "Webcall Exception", exception);
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			int currentVersion = settings.getInt(CURRENT_SUMMARY_VERSION, -1);
			// With the server unreachable, the bundled summary is installed only when the stored
			// version is lower, which includes a missing one (-1).
			if (UpdateEpubService.INAPP_SUMMARY_VERSION > currentVersion) {
				Log.i("Service", "Start unzipping local version:" + UpdateEpubService.INAPP_SUMMARY_VERSION);
				copyFromAssets(SUMMARY_EPUB);
				_newVersion = UpdateEpubService.INAPP_SUMMARY_VERSION;
				Unzipper unZipper = new Unzipper(SUMMARY_EPUB, getFilesDir().getAbsolutePath(), getFilesDir().getAbsolutePath() + "/epub/v" + UpdateEpubService.INAPP_SUMMARY_VERSION + "/",
						new WeakReference<Context>(getApplicationContext()));
				unZipper.addObserver(this);
				unZipper.unzipAndParse(false);
			} else {
				UpdateEpubService.this.stopSelf(_message.arg1);
			}
		}

		@Override
		public void update(Observable observable, Object data) {
			SharedPreferences settings = getSharedPreferences(UpdateEpubService.PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Full-text unzip finished: the version is recorded, listeners are notified by
			// broadcast, the copied epub is removed and the service stops.
			if (_fullText) {
				Log.i("Service", "update completed");
				editor.putInt(CURRENT_FULLTEXT_VERSION, INAPP_FULLBOOK_VERSION);
				Intent intent = new Intent(BROADCAST_ACTION);
				UpdateEpubService.this.sendBroadcast(intent);
				_fullText = false;
				File epubFile = new File(getFilesDir().getAbsoluteFile(), FULLTEXT_EPUB);
				epubFile.delete();
				editor.putLong(LAST_UPDATE_TIMESTAMP, new java.util.Date().getTime());
				editor.commit();
				UpdateEpubService.this.stopSelf(_message.arg1);
			} else {
				Log.i("Service", "summary update completed, check full text");
				// Read before the new version is written at the next step, so the directory of the
				// replaced version can be found; going from 11 to 12 deletes epub/v11/.
				int currentVersion = settings.getInt(CURRENT_SUMMARY_VERSION, -1);
				// delete the directory of the summary version that is replaced
				if (currentVersion != -1)
					deleteFiles(getFilesDir().getAbsolutePath() + "/epub/v" + currentVersion + "/");
				editor.putInt(CURRENT_SUMMARY_VERSION, _newVersion);
				File epubFile = new File(getFilesDir().getAbsoluteFile(), SUMMARY_EPUB);
				epubFile.delete();

				// Set before the next unzip starts, so that its completion takes the full-text
				// branch above.
				_fullText = true;
				int currentFullTextVersion = settings.getInt(CURRENT_FULLTEXT_VERSION, -1);
				if (currentFullTextVersion < INAPP_FULLBOOK_VERSION)
					updateFullText();
				else {
					// The full text is already current, so the existing epub/fulltext/ directory
					// is only parsed, not unzipped again.
					Unzipper unZipper = new Unzipper(FULLTEXT_EPUB, getFilesDir().getAbsolutePath(), getFilesDir().getAbsolutePath() + "/epub/fulltext/",
							new WeakReference<Context>(getApplicationContext()));
					unZipper.addObserver(this);
					unZipper.parse(true);
				}
			}
			// Commits the summary version written in the else branch. This happens after the next
			// unzip or updateFullText has already been started.
			editor.commit();
		}

		/**
		 * Deletes recursively through a shell rm -r and waits for it to finish. A missing path is
		 * skipped, and errors are ignored.
		 */
		private void deleteFiles(String path) {
			Log.i("service", "deleting file at path:" + path);
			File dir = new File(path);
			if (dir.exists()) {
				String deleteCmd = "rm -r " + path;
				Runtime runtime = Runtime.getRuntime();
				try {
					runtime.exec(deleteCmd).waitFor();
				} catch (IOException e) {
				} catch (InterruptedException e) {
				}
			}
		}

		/**
		 * Copies the asset of the same name into the private files directory, overwriting any
		 * earlier file. IO errors are only logged, so the Unzipper then works on whatever file is
		 * present.
		 */
		private void copyFromAssets(String assetsLocation) {
			AssetManager assetManager = getAssets();
			try {
				BufferedInputStream fis = new BufferedInputStream(assetManager.open(assetsLocation));
				BufferedOutputStream bos = new BufferedOutputStream(openFileOutput(assetsLocation, Context.MODE_PRIVATE));
				try {
					IOUtil.copy(fis, bos);
				} finally {
					bos.close();
					fis.close();
				}
			} catch (IOException e) {
				Log.e("Service", "Error while copying assets ", e);
			}
		}

		/**
		 * Installs the full text only on displays of at least 960x720 in either orientation;
		 * 1280x800 qualifies, 800x480 does not.
		 */
		private void updateFullText() {
			final WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

			@SuppressWarnings("deprecation")
			int width = window.getDefaultDisplay().getWidth();

			@SuppressWarnings("deprecation")
			int height = window.getDefaultDisplay().getHeight();

			Log.i("CHECK", "In Update Full Text");
			// Check if the screen size is large, if yes, then show the full book else dont.
			if ((width >= 960 && height >= 720) || (width >= 720 && height >= 960)) {
				// The old unpacked full text is removed first, so no files from the previous
				// version remain.
				deleteFiles(getFilesDir().getAbsolutePath() + "/epub/fulltext/");
				copyFromAssets(FULLTEXT_EPUB);
				Unzipper unZipper = new Unzipper(FULLTEXT_EPUB, getFilesDir().getAbsolutePath(), getFilesDir().getAbsolutePath() + "/epub/fulltext/", new WeakReference<Context>(
						getApplicationContext()));
				unZipper.addObserver(this);
				unZipper.unzipAndParse(true);
			} else {
				// On small screens only the timestamp is saved. CURRENT_FULLTEXT_VERSION stays
				// unset, so the next run checks again.
				Log.i("CHECK", "In Small Screen Detected Full Text");
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				Log.i("CHECK", "Small, editor found " + editor);
				editor.putLong(LAST_UPDATE_TIMESTAMP, new java.util.Date().getTime());
				editor.commit();
				Log.i("CHECK", "The error because " + _message);
				Log.i("CHECK", "The error because " + _message.arg1);
				UpdateEpubService.this.stopSelf(_message.arg1);
			}
		}
	}

}
