/*
 * Shows the tracks of one artist from the local database, drives a bound player service through
 * play, next, previous and a seek bar, and lets each row download or share its audio file.
 * prepareList builds the list in onCreate and again in onResume, taking the artist id from the
 * launching intent or, failing that, from saved preferences. onStart binds to the service without
 * creating it. Once connected, a UiRefresher thread waits on the service object's monitor and
 * refreshes labels, list and buttons each time it is woken, while a Timer moves the progress
 * display between wake-ups. Playback state is mirrored in the "prefName" preferences, which
 * SaveinPreferences writes and prepareList and refreshTrack read. Downloads go through
 * DownloadManager, with the latest id kept in default preferences for a completion receiver that
 * is registered from onResume until onPause.
 */
package com.beldatra.zikrehussain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.beldatra.common.DialogManager;
import com.beldatra.common.Utilities;
import com.beldatra.zikrehussain.database.DatabaseHepler;

import de.starkling.islamicradio.Artist;
import de.starkling.islamicradio.Naats;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StreamListActivity extends MediaManager implements OnClickListener,
		MediaPlayer.OnBufferingUpdateListener, Animation.AnimationListener {


	/**
	 * Artist rows returned by readArtistByID; only element 0 is ever read, for the name label and
	 * the icon.
	 */
	private List<Artist> artistList;
	/**
	 * Tracks of the shown artist; the first adapter and every adapter rebuilt in refreshTracklist
	 * wrap this same list.
	 */
	private List<Naats> listStream;
	ListView listView;
	private StreamListAdapter mAdapter;
	private ImageView Img_play, Img_Previous, Img_Next, Img_Artist;
	private UiRefresher uiRefresher;
	public SharedPreferences preferenceManager;
	public DownloadManager downloadManager;
	TextView txt_CurrentlyPlaying, txt_buffering, txt_artistName;
	SeekBar trackSeek;
	static TextView txt_currentPositon;
	TextView txt_totalDuration;
	public View row;
	SharedPreferences.Editor editor;
	SharedPreferences prefs;
	SharedPreferences prefs1;
	DialogManager dial;
	private Timer progressRefresher;
	boolean[] booleanArray;
	View currentView;
	ViewGroup parent1;
	AdapterView<?> parentNext;
	boolean isSetparent = false;

	/**
	 * Last status copied from the service by the UiRefresher thread; the timer thread, onClick,
	 * getView and refreshButtons read it.
	 */
	int playerStatus;
	public boolean isLocal;
	Animation animation, animation1;
	public static boolean isplaying;
	String prefName = "prefName";
	/**
	 * List index of the track the service is playing, restored from preferences; getView
	 * highlights the row at this index only when artistId equals ArtistID.
	 */
	int playingStreamPosition = -1;
	long streamID;
	boolean itemClicked = false;
	int totalDuration = 0;
	/**
	 * Key under which startDownloading stores the latest DownloadManager id in default shared
	 * preferences; the receiver and CheckDwnloadStatus read it back.
	 */
	final String strPref_Download_ID = "PREF_DOWNLOAD_ID";

	public InterstitialAd interstitialAd;
	public AdView adView;

	/**
	 * Artist whose tracks this screen lists: the "ArtistId" intent extra, or the saved ArtistID
	 * when the extra is missing or 0.
	 */
	long artistId = 0;
	/**
	 * stream_link and StreamNameforShareing are overwritten by a row's download click and then
	 * read by startDownloading to build the request URL and the file name.
	 */
	String stream_name = "Stream", stream_link = "NoLink", ArtistName = " ",
			StreamNameforShareing = "";
	int previousposition = -1;

	/**
	 * Artist of the playing track as last read from preferences; comparing it with artistId
	 * decides whether next, previous and the row highlight apply to this list.
	 */
	long ArtistID;

	int pos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stream_list);
		// Android ads

		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

		// AdMob

		adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Interstitial Ad
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		AdRequest adRequest2 = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest2);

		// XmlViews must run first, because RegisterListeners attaches to the views it finds and
		// prepareList writes into listView, Img_Artist and txt_CurrentlyPlaying.
		XmlViews();
		RegisterListeners();
		progressRefresher = new Timer();

		// With no extras, artistId stays 0 and prepareList falls back to the saved artist id.
		Bundle b = getIntent().getExtras();
		if (b != null) {

			artistId = b.getLong("ArtistId");

		}
		prepareList();

		if (artistList.size() != 0) {
			ArtistName = artistList.get(0).getName();
			txt_artistName.setText(artistList.get(0).getName());
		}

		// Fires at once and then every 1000 ms on the Timer's own thread. It only moves the
		// progress display while playerStatus is PLAYING. Between service notifications this
		// is the only source of seek bar updates.
		progressRefresher.schedule(new TimerTask() {

			@Override
			public void run() {
				if (playerStatus == PlayMediaService.PLAYING) {
					refreshTrack();
				}

			}
		}, 0L, 1000L);

		// startDownloading and the download receiver use this field, so it has to be set before
		// any row's download dialog can be used.
		preferenceManager = PreferenceManager.getDefaultSharedPreferences(StreamListActivity.this);

	}

	@SuppressLint("NewApi")
	private void XmlViews() {
		listView = findViewById(R.id.myNaatList_list);

		Img_Artist = findViewById(R.id.Img_ArtistPic);
		txt_artistName = findViewById(R.id.NaatActivity_text_bar);
		Img_play = findViewById(R.id.btnPlay);
		txt_buffering = findViewById(R.id.txt_buffering);
		txt_CurrentlyPlaying = findViewById(R.id.txt_CurrentlyStreaming);
		Img_Next = findViewById(R.id.btnForward);
		Img_Previous = findViewById(R.id.btnBackward);
		trackSeek = findViewById(R.id.track_seek);
		txt_currentPositon = findViewById(R.id.txt_currentPosition);
		txt_totalDuration = findViewById(R.id.txt_totalTime);

		// The first animation scrolls the now-playing label from the start; animation1 is applied
		// in getView to the title of the playing row.
		animation = AnimationUtils.loadAnimation(this, R.anim.movetext);
		animation1 = AnimationUtils
				.loadAnimation(this, R.anim.movetext_adapter);
		animation.setAnimationListener(this);
		txt_CurrentlyPlaying.startAnimation(animation);

	}

	private void RegisterListeners() {
		Img_play.setOnClickListener(this);
		Img_Previous.setOnClickListener(this);
		Img_Next.setOnClickListener(this);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {


				// The artist id is taken from the tapped track and handed to the service together
				// with the position. Before the service connects, playerService is null, the
				// NullPointerException is swallowed and the tap does nothing.
				try {

					ArtistID = mAdapter.getItem(position).getArtistId();
					playerService.play(position, ArtistID);

				} catch (NullPointerException npe) {

				}

			}
		});

		trackSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
					}
				});
				// Only drags by the user seek. refreshTrack's own setProgress calls arrive with
				// fromUser false, so they are not sent back to the service.
				if (fromUser && playerService != null)
					playerService.seekTrack(progress);
			}
		});
	}

	public void prepareList() {
		prefs = getSharedPreferences(prefName, MODE_PRIVATE);
		// The saved id of the playing track's artist, 0 when nothing has been saved.
		ArtistID = (prefs.getLong("ArtistID", 0));

		if (artistId == 0) {
			artistId = ArtistID;
		}


		 // Both queries use artistId, so the artist row and its tracks always refer to the same
		 // artist.
		 artistList = DatabaseHepler.getInstance(getBaseContext())
				.readArtistByID(artistId);
		 listStream = DatabaseHepler.getInstance(getBaseContext())
				.readNaatByArtistID(artistId);

		// setArtistProfilePic reads artistList.get(0), so at this point the query is expected to
		// have returned at least one row.
		setArtistProfilePic(artistId);

		// One flag per track, sized anew whenever the list is rebuilt.
		booleanArray = new boolean[listStream.size()];
		mAdapter = new StreamListAdapter(StreamListActivity.this, listStream);

		listView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

			// Restores the last saved playback state; absent keys give defaults, such as "No
			// recent media" for the name and 0 for the playing position.
			prefs = this.getSharedPreferences(prefName, Context.MODE_PRIVATE);

			stream_name = prefs.getString("StreamName", "No recent media");
			stream_link = prefs.getString("Stream_link", "No recent media");
			streamID = prefs.getLong("StreamID", 0);
			ArtistID = prefs.getLong("ArtistID", 0);
			totalDuration = prefs.getInt("totalDuration", 0);
			playingStreamPosition = prefs.getInt("playingStreamPosition", 0);
			previousposition = prefs.getInt("previousPosition",
					previousposition);
			isLocal = prefs.getBoolean("islocal", false);

			txt_CurrentlyPlaying.setText(stream_name);

		



	}

	private void setArtistProfilePic(long artistid) {

		// The asset path is built from the first artist row's icon name under "artists_images/".
		String path = "artists_images/"
				+ artistList.get(0).getIcon();

		Bitmap bp = Utilities.getInstance(getBaseContext()).getBitmapFromAsset(
				path);

		// ImageHelper receives 50 as the corner argument before the bitmap is shown.
		Bitmap bnew = ImageHelper.getRoundedCornerBitmap(bp, 50);

		Img_Artist.setImageBitmap(bnew);

	}

	@Override
	public void onClick(View v) {
		// Without a connected player service, for example when none runs, the buttons do nothing.
		if (playerService == null)
			return;
		switch (v.getId()) {
			case R.id.btnPlay:

				// Play toggles for PLAYING, PAUSED or STOPED. Next and previous below also require
				// PLAYING or PAUSED.
				if (playerStatus == PlayMediaService.PLAYING || playerStatus == PlayMediaService.PAUSED
						|| playerStatus == PlayMediaService.STOPED) {
					playerService.play();
				}

				break;
			case R.id.btnForward:

				// Next and previous act only when this screen lists the artist of the playing
				// track, because the service's positions then refer to the rows shown here.
				if (artistId == ArtistID)

				{

					if (playerStatus == PlayMediaService.PLAYING || playerStatus == PlayMediaService.PAUSED) {
						playerService.nextTrack();
					}
				}
				break;

			case R.id.btnBackward:


				if (artistId == ArtistID)

				{
					if (playerStatus == PlayMediaService.PLAYING || playerStatus == PlayMediaService.PAUSED) {
						playerService.prevTrack();
					}
				}
				break;

			default:
				break;

		}

	}

	/**
	 * Background loop tied to the service's monitor. Each pass copies the status, refreshes track
	 * labels, list and play button, calls take(), and then blocks in wait() until the service
	 * object is notified. onStop and StopService end it by calling notifyAll and done() under that
	 * same lock.
	 */
	private class UiRefresher implements Runnable {

		/**
		 * Set only through done(), which onStop and StopService call while holding the service
		 * lock, so the woken loop sees true when it next checks.
		 */
		private boolean done = false;

		public void done() {
			done = true;
		}

		@Override
		public void run() {

			while (!done) {
				// The monitor must be held for wait(). The refresh methods only post UI work
				// through runOnUiThread, so the lock is not held while views change.
				synchronized (playerService) {
					playerStatus = playerService.getStatus();
					refreshTrack();
					refreshTracklist();
					refreshButtons();
					playerService.take();
					try {
						playerService.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// State is saved and the progress timer stopped before MainActivity is started explicitly.
		super.onBackPressed();
		SaveinPreferences();
		progressRefresher.cancel();
		Intent i;

		i = new Intent(this, MainActivity.class);
		startActivity(i);

	}

	/**
	 * Null until the binding connects; onClick and the seek listener check for null, and the item
	 * click catches the resulting exception.
	 */
	protected PlayMediaService playerService;

	/**
	 * Service connection to just bind to an already running player service if
	 * any.
	 */
	private ServiceConnection playerServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// The binder is the service's own PlayerBinder, which hands back the running instance.
			PlayMediaService.PlayerBinder binder = (PlayMediaService.PlayerBinder) service;
			playerService = binder.getService();

			// A new refresher thread starts on every connection; the matching done() call comes in
			// onStop or StopService.
			uiRefresher = new UiRefresher();
			new Thread(uiRefresher).start();
		}

		// Nothing is reset on disconnect, so playerService keeps its last instance.
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	@Override
	protected void onStart() {
		super.onStart();

		Intent service = new Intent(this, PlayMediaService.class);

		// Flag 0 omits BIND_AUTO_CREATE, so the connection only completes if the service is
		// already running. Binding goes through the application context, and onStop unbinds
		// through the same context.
		getApplicationContext().bindService(service, playerServiceConnection,
				0);

	}

	@Override
	protected void onStop() {

		super.onStop();
		if (playerService != null) {
			// notifyAll and done() run together under the lock. The woken refresher cannot leave
			// wait() until the lock is released, and by then done is already true, so it exits
			// instead of waiting again.
			synchronized (playerService) {
				playerService.notifyAll();
				uiRefresher.done();
			}
		}

		if (playerService != null) {
			// The track list is stored before unbinding, while the service reference is still
			// usable.
			playerService.storeTracklist();
		}

		getApplicationContext().unbindService(playerServiceConnection);

	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Enqueues the link and name chosen by the last row download click. The target is "<name>.mp3"
	 * in the artist's folder, the same path getView checks, so once the download completes the row
	 * shows share instead of download.
	 */
	final void startDownloading() {
		String link = stream_link;
		Request request = new Request(Uri.parse(link));
		request.setAllowedNetworkTypes(Request.NETWORK_WIFI
				| Request.NETWORK_MOBILE);
		request.setTitle("Download");
		request.setDescription("Downloading files...");
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		String folder = Utilities.getInstance(StreamListActivity.this)
				.getFolderName(ArtistName);
		// For example a track named "Salam" by the shown artist is written to that artist's folder
		// as "Salam.mp3".
		request.setDestinationUri(Uri.fromFile(new File(folder,
				StreamNameforShareing + ".mp3")));
		DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		// Only the newest id is kept: a second enqueue overwrites the preference, so the receiver
		// and the status toast follow the latest download only.
		final long downloadId = manager.enqueue(request);

		Editor PrefEditor = preferenceManager.edit();
		PrefEditor.putLong(strPref_Download_ID, downloadId).commit();

	}

	/**
	 * Registered for ACTION_DOWNLOAD_COMPLETE in onResume and unregistered in onPause; whichever
	 * download finished, it queries the stored id.
	 */
	public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// This call must come first, because it assigns the downloadManager field that the
			// query below uses.
			CheckDwnloadStatus();
			DownloadManager.Query query = new DownloadManager.Query();
			// With no stored id, the filter uses 0 as the id.
			query.setFilterById(preferenceManager.getLong(strPref_Download_ID,
					0));
			Cursor c = downloadManager.query(query);
			if (c.moveToFirst()) {
				int columnIndex = c
						.getColumnIndex(DownloadManager.COLUMN_STATUS);
				if (c.getInt(columnIndex) == (DownloadManager.STATUS_SUCCESSFUL)) {
					long downloadId = preferenceManager.getLong(
							strPref_Download_ID, 0);
					ParcelFileDescriptor mInputPFD;
					// The file is opened through DownloadManager and decoded with BitmapFactory;
					// an IOException is printed and the receiver continues to close the cursor.
					try {
						mInputPFD = downloadManager.openDownloadedFile(downloadId);

						BitmapFactory
								.decodeStream(new ParcelFileDescriptor.AutoCloseInputStream(
										mInputPFD));
						mInputPFD.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
			c.close();

		}
	};

	/**
	 * Writes the keys that prepareList and refreshTrack read back.
	 */
	public void SaveinPreferences() {

		prefs = this.getSharedPreferences(prefName, Context.MODE_PRIVATE);

		editor = prefs.edit();

		editor.putBoolean("isplaying", isplaying);
		editor.putString("StreamName", stream_name);
		editor.putString("Stream_link", stream_link);
		editor.putLong("StreamID", streamID);
		editor.putLong("ArtistID", ArtistID);
		editor.putInt("playingStreamPosition", playingStreamPosition);
		editor.putInt("previousPosition", previousposition);
		editor.putInt("totalDuration", totalDuration);

		// commit writes synchronously, so the values are stored before onBackPressed starts
		// MainActivity.
		editor.commit();

	}

	/**
	 * Adapter over a track list; getView inflates a fresh row on every call and ignores
	 * convertView, so no row state carries over between calls.
	 */
	public class StreamListAdapter extends ArrayAdapter<Naats> {

		Activity activity;
		List<Naats> naatList = null;
		Context context;

		public StreamListAdapter(Activity aActivity, List<Naats> naatList) {

			super(aActivity, R.layout.streamlist_row, naatList);

			this.activity = aActivity;
			this.naatList = naatList;

		}

		@Override
		public int getCount() {
			return naatList.size();
		}

		@Override
		public Naats getItem(int position) {

			return naatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {

			 // Each row render replaces the activity's interstitialAd with a new ad and request.
			 // The share and download listeners read the field when clicked, so they use the ad
			 // created by the most recent getView.
			 interstitialAd = new InterstitialAd(
					StreamListActivity.this);
			interstitialAd
					.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);

			LayoutInflater inflater = activity.getLayoutInflater();

			ViewHolder holder;

			// The holder is filled and attached as the tag, but each call still looks up its own
			// views.
			holder = new ViewHolder();
			View view = inflater
					.inflate(R.layout.streamlist_row, parent, false);

			holder.txt_streamName = view
					.findViewById(R.id.txt_NaatName);

			holder.txt_streamName
					.setTextColor(getResources().getColor(R.color.White));

			holder.Img_playingstream = view
					.findViewById(R.id.Img_playingNaat);
			holder.Img_download = view.findViewById(R.id.Img_download);

			holder.Img_share = view.findViewById(R.id.Img_share);

			// Same folder and name rule as startDownloading; when the file exists, download is
			// hidden and share shown, otherwise both keep their layout visibility.
			String folder = Utilities.getInstance(activity).getFolderName(
					ArtistName);
			final String StreamName = naatList.get(position).getName();
			final File file = new File(folder, StreamName + ".mp3");

			if (file.exists()) {
				holder.Img_download.setVisibility(View.GONE);
				holder.Img_share.setVisibility(View.VISIBLE);

			}

			holder.Img_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The authority is the package name plus ".fileprovider", which has to match a
					// FileProvider declared for this app.
					final Uri contentUri = FileProvider.getUriForFile(StreamListActivity.this,
							getPackageName() + ".fileprovider", file);
					// A loaded ad is shown first and sharing waits for the onAdClosed listener
					// attached below; without a loaded ad the share chooser opens at once.
					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
					}

					else {
						Intent i = new Intent(Intent.ACTION_SEND);
						i.setType("audio/*");
						// The read grant lets the receiving app open the content URI given as
						// EXTRA_STREAM.
						i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						i.putExtra(Intent.EXTRA_TEXT, "I am listening this" +
								" beautiful noha * " + StreamName + " on"
								+ StreamListActivity.this.getResources()
								.getString(R.string.app_name)
								+ "* you can download it here http://play.google.com/store/apps/details?id="
								+ StreamListActivity.this.getPackageName()
								+ " and enjoy beautiful nohas.");
						i.putExtra(Intent.EXTRA_STREAM, contentUri);
						startActivity(Intent.createChooser(i, "Share With..."));
					}
					// The listener is attached after show() returns and runs when the user closes
					// the ad.
					interstitialAd.setAdListener(new AdListener() {
						public void onAdClosed() {
							Intent i = new Intent(Intent.ACTION_SEND);
							i.setType("audio/*");
							i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							i.putExtra(
									Intent.EXTRA_TEXT,
									"I am listening this"
											+ " beautiful noha *" + StreamName + "on"
											+ StreamListActivity.this
											.getResources().getString(
													R.string.app_name)
											+ "* you can download it here http://play.google.com/store/apps/details?id="
											+ StreamListActivity.this.getPackageName()
											+ " and enjoy beautiful nohas.");
							i.putExtra(Intent.EXTRA_STREAM, contentUri);
							startActivity(Intent.createChooser(i,
									"Share With..."));

						}
					});
				}
			});

			holder.Img_download.setOnClickListener(new OnClickListener() {

				String StreamName, StreamLink, ArtistName;

				@Override
				public void onClick(View v) {

					if (interstitialAd.isLoaded()) {
						interstitialAd.show();
					}

					else {

						try {

							// The position comes from the clicked view's place in listView, not
							// from the position this row was built for.
							int position = listView.getPositionForView(v);
							// Spaces are encoded for the URL: "my track.mp3" becomes
							// "my%20track.mp3".
							stream_link = naatList.get(position)
									.getFile().replace(" ", "%20");
							StreamNameforShareing = naatList.get(
									position).getName();

							StreamLink = stream_link;

							// From API 9 on, the thread policy of the calling thread, here the UI
							// thread, is set to permit everything.
							int osVersion = android.os.Build.VERSION.SDK_INT;
							if (osVersion >= android.os.Build.VERSION_CODES.GINGERBREAD) {
								StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
										.permitAll().build();
								StrictMode.setThreadPolicy(policy);
							}

							final Dialog dialog = new Dialog(activity);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.dialog_share);
							dialog.getWindow().setGravity(Gravity.CENTER);
							dialog.getWindow().setLayout(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT);
							dialog.getWindow().setBackgroundDrawable(
									new ColorDrawable(Color.TRANSPARENT));
							// Not cancelable, so only the dialog's buttons close it.
							dialog.setCancelable(false);
							dialog.show();

							Button btn_download = dialog
									.findViewById(R.id.Dialog_btn_Download);
							Button btn_share = dialog
									.findViewById(R.id.Dialog_btn_share);
							// The dialog's share button is always hidden, leaving download and
							// cancel, and below API 9 only cancel.
							btn_share.setVisibility(View.GONE);
							Button btn_cancel = dialog
									.findViewById(R.id.Dialog_Btn_Cancel);

							// Here osVersion is below GINGERBREAD only on API levels before 9.
							if (osVersion < android.os.Build.VERSION_CODES.GINGERBREAD) {
								btn_download.setVisibility(View.GONE);

							}
							btn_share.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									Intent sendIntent = new Intent();
									sendIntent.setAction(Intent.ACTION_SEND);
									sendIntent
											.putExtra(
													Intent.EXTRA_TEXT,
													"I am listening this"
															+ " beautiful noha *" + StreamName + "on"

															+ StreamListActivity.this
															.getResources()
															.getString(
																	R.string.app_name)
															+ "* please download this app http://play.google.com/store/apps/details?id="
															+ StreamListActivity.this
															.getPackageName()
															+ " and enjoy beautiful nohas.");
									sendIntent.setType("text/plain");
									startActivity(Intent.createChooser(
											sendIntent, "Share with....."));

								}
							});

							btn_download.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {


									// startDownloading reads the stream_link and
									// StreamNameforShareing set earlier in this click.
									startDownloading();
									dialog.dismiss();
								}
							});

							btn_cancel.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});

						} catch (NullPointerException NPE) {

						}

					}

					// After the ad closes, the same steps as the no-ad branch run: pick the track
					// from the clicked view's position, then show the download dialog.
					interstitialAd.setAdListener(new AdListener() {
						public void onAdClosed() {

							try {

								// v is the clicked download icon, so the position is looked up
								// again at the time the ad closes.
								int position = listView.getPositionForView(v);
								stream_link = naatList.get(position)
										.getFile().replace(" ", "%20");
								StreamNameforShareing = naatList.get(
										position).getName();

								int osVersion = android.os.Build.VERSION.SDK_INT;
								if (osVersion >= android.os.Build.VERSION_CODES.GINGERBREAD) {
									StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
											.permitAll().build();
									StrictMode.setThreadPolicy(policy);
								}

								final Dialog dialog = new Dialog(activity);
								dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								dialog.setContentView(R.layout.dialog_share);
								dialog.getWindow().setGravity(Gravity.CENTER);
								dialog.getWindow().setLayout(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT);
								dialog.getWindow().setBackgroundDrawable(
										new ColorDrawable(Color.TRANSPARENT));
								dialog.setCancelable(false);
								dialog.show();

								Button btn_download = dialog
										.findViewById(R.id.Dialog_btn_Download);
								Button btn_share = dialog
										.findViewById(R.id.Dialog_btn_share);
								btn_share.setVisibility(View.GONE);

								Button btn_cancel = dialog
										.findViewById(R.id.Dialog_Btn_Cancel);

								if (osVersion < android.os.Build.VERSION_CODES.GINGERBREAD) {
									btn_download.setVisibility(View.GONE);

								}
								btn_share
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
												Intent sendIntent = new Intent();
												sendIntent
														.setAction(Intent.ACTION_SEND);
												sendIntent
														.putExtra(
																Intent.EXTRA_TEXT,
																"I am listening this"
																		+ " beautiful noha *" + StreamName + "on"
																		+ StreamListActivity.this
																		.getResources()
																		.getString(
																				R.string.app_name)
																		+ "* please download this app http://play.google.com/store/apps/details?id="
																		+ StreamListActivity.this
																		.getPackageName()
																		+ " and enjoy beautiful nohas.");
												sendIntent.setType("text/plain");
												startActivity(Intent
														.createChooser(
																sendIntent,
																"Share with....."));

											}
										});

								btn_download
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {


												startDownloading();
												dialog.dismiss();
											}
										});

								btn_cancel
										.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});

							} catch (NullPointerException NPE) {

							}

						}
					});

				}
			});
			view.setTag(holder);

			holder.txt_streamName.setText(naatList.get(position)
					.getName());

			// Only the row at the saved playing position gets an icon, and only when this list
			// belongs to the playing artist; other rows have their icon cleared.
			if (position == playingStreamPosition && artistId == ArtistID) {
				try {
					// PLAYING shows pause and scrolls the title, PAUSED shows play. Any other
					// status leaves the row's icon as inflated.
					if (playerStatus == PlayMediaService.PLAYING) {
						holder.Img_playingstream
								.setImageResource(R.drawable.ic_pause);
						holder.txt_streamName.setTextColor(getResources()
								.getColor(R.color.White));
						holder.txt_streamName.startAnimation(animation1);
					}

					if (playerStatus == PlayMediaService.PAUSED) {
						holder.Img_playingstream
								.setImageResource(R.drawable.ic_play);
					}
				} catch (Resources.NotFoundException NFE) {
					NFE.printStackTrace();
				}
			}

			else
				holder.Img_playingstream.setImageDrawable(null);

			return view;
		}

		public class ViewHolder {

			TextView txt_streamName;
			ImageView Img_playingstream, Img_download, Img_share;

		}

	}

	@Override
	protected void onResume() {

		super.onResume();
		// Rebuilding here picks up files that finished downloading and state saved while the
		// screen was away.
		prepareList();
		IntentFilter intentFilter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Paired with unregisterReceiver in onPause.
		registerReceiver(downloadReceiver, intentFilter);

	}

	private void refreshTracklist() {
		// Runs on the UI thread each time UiRefresher wakes: it builds a new adapter over the same
		// list, so every visible row is inflated again, then scrolls to the service's current
		// track.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mAdapter = new StreamListAdapter(StreamListActivity.this,
						listStream);

				// The position is also stored in the pos field.
				int pos = playerService.getCurrentTrackPosition();

				StreamListActivity.this.pos = pos;


				listView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// setSelection scrolls so that the current track is visible.
				listView.setSelection(pos);
			}
		});
	}

	/**
	 * Whole seconds, split into minutes and zero-padded seconds: 125500 ms gives 125 s and "2:05",
	 * and 3723000 ms gives "62:03" since minutes are not wrapped into hours.
	 */
	public static String formatTrackDuration(int milliseconds) {
		String songTime = "";
		int finalDurationInSeconds = (milliseconds / 1000);
		String min = Integer.toString(finalDurationInSeconds / 60);
		String sec = Integer.toString(finalDurationInSeconds % 60);
		if (sec.length() == 1)
			sec = "0" + sec;
		songTime = min + ":" + sec;

		return songTime;

	}

	private void refreshTrack() {

		// The progress and duration are read on the calling thread, the timer or UiRefresher, and
		// only view updates are posted to the UI thread. The seek bar's maximum is the duration in
		// the service's units, and a dragged value goes back to seekTrack in those same units.
		final int progress = playerService.getCurrentTrackProgress();
		final int max = playerService.getCurrentTrackDuration();
		final String CurrentDurationLabel = formatTrackDuration(playerService
				.getCurrentTrackDuration());
		final String currentProgressLabel = formatTrackDuration(playerService
				.getCurrentTrackProgress());

		// Re-reading the preferences on every refresh keeps the name and the playing position in
		// step with what has been saved.
		prefs = this.getSharedPreferences(prefName, Context.MODE_PRIVATE);

		stream_name = prefs.getString("StreamName", "No recent media");
		streamID = prefs.getLong("StreamID", 0);
		ArtistID = prefs.getLong("ArtistID", 0);
		playingStreamPosition = prefs.getInt("playingStreamPosition", 0);
		isLocal = prefs.getBoolean("islocal", false);

		final int BufferPercentage = playerService.getBufferPercenttage();

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				txt_totalDuration.setText(CurrentDurationLabel);
				txt_currentPositon.setText(currentProgressLabel);
				// The maximum is set before the progress, so the progress is checked against the
				// current track's duration.
				trackSeek.setMax(max);
				trackSeek.setProgress(progress);
				txt_CurrentlyPlaying.setText(stream_name);
				// buffering effect
				txt_buffering.setText("Buffer: " + BufferPercentage + "%");

				// Local files hide the buffer label; streams show it.
				if (isLocal) {

					txt_buffering.setVisibility(View.INVISIBLE);

				} else {

					txt_buffering.setVisibility(View.VISIBLE);

				}

			}

		});
	}

	private void refreshButtons() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Any status other than PLAYING, such as PAUSED or STOPED, shows the play icon.
				if (playerStatus != PlayMediaService.PLAYING) {
					Img_play.setImageResource(R.drawable.ic_play);
				} else {
					Img_play.setImageResource(R.drawable.ic_pause);
				}
			}
		});
	}

	/**
	 * Same shutdown steps as onStop: wake and stop the refresher, store the track list, then
	 * unbind.
	 */
	public void StopService() {
		if (playerService != null) {
			synchronized (playerService) {
				playerService.notifyAll();
				uiRefresher.done();
			}
		}

		if (playerService != null) {
			playerService.storeTracklist();
		}

		getApplicationContext().unbindService(playerServiceConnection);

	}

	@Override
	protected void onPause() {

		super.onPause();
		// Balances the registerReceiver call in onResume.
		unregisterReceiver(downloadReceiver);
	}

	/**
	 * The progress timer is cancelled here too, since a screen that ends without back, for example
	 * on rotation, would otherwise leave its thread running.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressRefresher.cancel();
	}

	/**
	 * Toasts the status of the stored download. It also assigns preferenceManager and
	 * downloadManager, which the download receiver uses right after calling it.
	 */
	private void CheckDwnloadStatus() {
		preferenceManager = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The same key that startDownloading writes; 0 when nothing has been enqueued.
		long downloadId = preferenceManager.getLong(strPref_Download_ID, 0);

		downloadManager = (DownloadManager) this
				.getSystemService(Context.DOWNLOAD_SERVICE);

		Query query = new Query();

		query.setFilterById(downloadId);

		Cursor c = downloadManager.query(query);

		// If no row matches the id, nothing is shown and the cursor is still closed.
		if (c.moveToFirst()) {
			int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
			int status = c.getInt(columnIndex);
			int columnReason = c.getColumnIndex(DownloadManager.COLUMN_REASON);
			int reason = c.getInt(columnReason);

			switch (status) {
				case DownloadManager.STATUS_PAUSED:
					String sPaused = "";

					// A reason not listed leaves the text empty, so the toast reads "PAUSED: ".
					switch (reason) {
						case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
							sPaused = "PAUSED_QUEUED_FOR_WIFI";
							break;
						case DownloadManager.PAUSED_UNKNOWN:
							sPaused = "PAUSED_UNKNOWN";
							break;
						case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
							sPaused = "PAUSED_WAITING_FOR_NETWORK";
							break;
						case DownloadManager.PAUSED_WAITING_TO_RETRY:
							sPaused = "PAUSED_WAITING_TO_RETRY";
							break;
					}

					Toast.makeText(StreamListActivity.this, "PAUSED: " + sPaused,
							Toast.LENGTH_LONG).show();
					break;
				case DownloadManager.STATUS_PENDING:
					String sPending = "PENDING";

					Toast.makeText(StreamListActivity.this, sPending,
							Toast.LENGTH_LONG).show();

					break;
				case DownloadManager.STATUS_RUNNING:
					String sRunning = "RUNNING";

					Toast.makeText(StreamListActivity.this, sRunning,
							Toast.LENGTH_LONG).show();

					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					String sDone = "SUCCESSFUL";

					Toast.makeText(StreamListActivity.this, sDone,
							Toast.LENGTH_LONG).show();

					break;
				case DownloadManager.STATUS_FAILED:

					String sFailed = "";
					// As with paused downloads, an unlisted reason gives the toast "FAILED: " with
					// no reason.
					switch (reason) {
						case DownloadManager.ERROR_UNKNOWN:
							sFailed = "ERROR_UNKNOWN";
							break;
						case DownloadManager.ERROR_FILE_ERROR:
							sFailed = "ERROR_FILE_ERROR";
							break;
						case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
							sFailed = "ERROR_UNHANDLED_HTTP_CODE";
							break;
						case DownloadManager.ERROR_HTTP_DATA_ERROR:
							sFailed = "ERROR_HTTP_DATA_ERROR";
							break;
						case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
							sFailed = "ERROR_TOO_MANY_REDIRECTS";
							break;
						case DownloadManager.ERROR_INSUFFICIENT_SPACE:
							sFailed = "ERROR_INSUFFICIENT_SPACE";
							break;
						case DownloadManager.ERROR_DEVICE_NOT_FOUND:
							sFailed = "ERROR_DEVICE_NOT_FOUND";
							break;
						case DownloadManager.ERROR_CANNOT_RESUME:
							sFailed = "ERROR_CANNOT_RESUME";
							break;
						case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
							sFailed = "ERROR_FILE_ALREADY_EXISTS";
							break;
					}

					Toast.makeText(StreamListActivity.this, "FAILED: " + sFailed,
							Toast.LENGTH_LONG).show();
					break;
			}

		}
		// The cursor is closed whether or not a row was found.
		c.close();

	}

}
