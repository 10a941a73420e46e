/*
 * Wraps the greenDAO tables for artists, app users, naats and radio streams behind insert, update,
 * read and delete-all methods. The constructor opens a writable SQLite database through
 * DatabaseOpenHelper and builds a DaoMaster and DaoSession on it, which every method uses for its
 * one operation. Each method ends by closing that shared database, so one instance serves one call
 * and the next call goes through a new instance from getInstance. Update methods look up the row
 * by its domain id and replace it under the same key, while insert methods always add a row under
 * a fresh key.
 */
package com.beldatra.zikrehussain.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.greenrobot.dao.query.QueryBuilder;
import de.starkling.islamicradio.AppUser;
import de.starkling.islamicradio.AppUserDao;
import de.starkling.islamicradio.Artist;
import de.starkling.islamicradio.ArtistDao;
import de.starkling.islamicradio.DaoMaster;
import de.starkling.islamicradio.DaoSession;
import de.starkling.islamicradio.Naats;
import de.starkling.islamicradio.NaatsDao;
import de.starkling.islamicradio.RadioStream;
import de.starkling.islamicradio.RadioStreamDao;

import java.util.List;

public class DatabaseHepler {
	Context context;
	private static String DB_NAME = "ZikreRasool";

	private static String DB_PATH = "";

	public DatabaseHepler(Context _context) {
		this.context = _context;

		// DatabaseOpenHelper creates the schema of a new file and runs its upgrade on an existing
		// one whose schema version is older.
		DatabaseOpenHelper helper = new DatabaseOpenHelper(_context,
				DB_NAME, null);
		db = helper.getWritableDatabase();
		daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();

	}

	/**
	 * Builds a new helper on every call rather than reusing one, which matches each method closing
	 * the database when it finishes.
	 */
	public static DatabaseHepler getInstance(Context ctx) {
		return new DatabaseHepler(ctx);
	}

	private SQLiteDatabase mDataBase;
	private SQLiteDatabase db;
	private DaoMaster daoMaster;
	private DaoSession daoSession;

	String tag = "Corvin";

	// ***********************************Queries for Artist***********************************************
	public void insertArtist(long artist_id, String artist_name,
			String artist_image) {
		// The Artist key is null, so the database assigns a new row id, returned as l. Calling
		// this twice with artist_id 5 leaves two rows with ArtistId 5.
		Long l = daoSession
				.getArtistDao()
				.insert(new Artist(null, artist_id, artist_name, artist_image));
		Log.v(tag, "artist" + l);
		// Closing here ends this instance's use of the database, so a later call must go through a
		// new instance.
		db.close();
	}

	public void UpdateArtist(long artist_id, String artist_name,
			String artist_image) {
		// The key of the row with this artist_id is reused, so the replace overwrites that row; a
		// null key, when there is none, adds a new row.
		Artist old = daoSession.getArtistDao().queryBuilder().where(ArtistDao.Properties.ArtistId.eq(artist_id)).limit(1).unique();
		// limit(1) keeps unique() to at most one row. With two rows holding ArtistId 5, only the
		// first one found is replaced and the other stays. The one-element array is written in its
		// own transaction.
		daoSession.getArtistDao().insertOrReplaceInTx(
				new Artist[] { new Artist(old == null ? null : old.getId(), artist_id, artist_name,
						artist_image) });
		db.close();
	}

	public List<Artist> readArtists() {
		QueryBuilder<Artist> qb = daoSession.getArtistDao().queryBuilder();
		// Returns every Artist row, or an empty list when the table has none.
		List<Artist> artist_list = qb.list();
		db.close();
		return artist_list;
	}

	public List<Artist> readArtistByID(long artist_id) {
		QueryBuilder<Artist> qb = daoSession.getArtistDao().queryBuilder();
		// Matches on ArtistId, not the row key. The list can hold several rows, since insertArtist
		// does not check for an existing ArtistId.
		qb = qb.where(ArtistDao.Properties.ArtistId.eq(artist_id));
		List<Artist> artist_list = qb.list();
		db.close();
		return artist_list;
	}

	// ******************************************************************************************
	// ***********************************Queries for APP_USER***********************************************
	public void insertAppUser(long appUser_id, String newDate) {
		// Same null key as insertArtist, so each call adds a row with a new key even for an
		// AppUserId already stored.
		Long l = daoSession.getAppUserDao().insert(
				new AppUser(null, appUser_id, newDate));
		Log.v(tag, "artist" + l);
		db.close();
	}

	public void UpdateAppUser(long appUser_id, String newDate) {
		// Finds the row with this AppUserId so that the replace below keeps its key. When none
		// exists, the key is null and a new row is added.
		AppUser old = daoSession.getAppUserDao().queryBuilder().where(AppUserDao.Properties.AppUserId.eq(appUser_id)).limit(1).unique();
		daoSession.getAppUserDao().insertOrReplaceInTx(
				new AppUser[] { new AppUser(old == null ? null : old.getId(), appUser_id, newDate) });
		db.close();
	}

	public List<AppUser> readAppUser() {
		QueryBuilder<AppUser> qb = daoSession.getAppUserDao().queryBuilder();
		List<AppUser> user_list = qb.list();
		db.close();
		return user_list;
	}

	public List<AppUser> readAppUserByAppUserID(long appUser_id) {
		QueryBuilder<AppUser> qb = daoSession.getAppUserDao().queryBuilder();
		// Filters by AppUserId, and an empty list means no row matches.
		qb = qb.where(AppUserDao.Properties.AppUserId.eq(appUser_id));
		List<AppUser> user_list = qb.list();
		db.close();
		return user_list;
	}

	public void deleteAllAppUser() {
		// Removes every AppUser row, leaving the empty table in place.
		daoSession.getAppUserDao().deleteAll();
		db.close();
	}

	// ******************************************************************************************
	// ***********************************Queries for Naats***********************************************
	public void insertNaat(long naat_id, long artist_id, String naat_name,
			String url, boolean isDownloadAble, boolean isFav, String url1) {
		Long l = daoSession.getNaatsDao().insert(
				new Naats(null, naat_id, artist_id, naat_name, url,
						isDownloadAble, isFav, url1));
		Log.v(tag, "naaats" + l);
		db.close();
	}

	public void UpdateNaat(long naat_id, long artist_id, String naat_name,
			String url, boolean isDownloadAble, boolean isFav, String url1) {
		// Matches on NaatId. With no match the key is null, and the replace adds a new row
		// carrying all the passed values.
		Naats old = daoSession.getNaatsDao().queryBuilder().where(NaatsDao.Properties.NaatId.eq(naat_id)).limit(1).unique();
		daoSession.getNaatsDao().insertOrReplaceInTx(
				new Naats[] { new Naats(old == null ? null : old.getId(), naat_id, artist_id, naat_name,
						url, isDownloadAble, isFav, url1) });
		db.close();
	}

	public List<Naats> readNaat() {
		QueryBuilder<Naats> qb = daoSession.getNaatsDao().queryBuilder();
		List<Naats> naat_list = qb.list();
		db.close();
		return naat_list;
	}

	public List<Naats> readNaatByArtistID(long artist_id) {
		QueryBuilder<Naats> qb = daoSession.getNaatsDao().queryBuilder();
		// Selects naats whose ArtistId equals artist_id. The Artist table is not read, so the
		// artist need not exist.
		qb = qb.where(NaatsDao.Properties.ArtistId.eq(artist_id));
		List<Naats> naat_list = qb.list();
		db.close();
		return naat_list;
	}

	public void deleteAllNaat() {
		// Deletes every naat row.
		daoSession.getNaatsDao().deleteAll();
		db.close();
	}

	// ******************************************************************************************
	// ***********************************Queries for RadioStream***********************************************
	public void insertRadioStream(long radio_id, String name, String url1,
			String url2, byte[] image) {
		// The image bytes go into the row as given, with a null key, so a new row is added.
		Long l = daoSession.getRadioStreamDao().insert(
				new RadioStream(null, radio_id, name, url1, url2, image));
		Log.v(tag, "Stream" + l);
		db.close();
	}

	public void UpdateRadioStream(long radio_id, String name, String url1,
			String url2, byte[] image) {
		// Matches on RadioId. An existing row keeps its key and has all its columns overwritten,
		// image included.
		RadioStream old = daoSession.getRadioStreamDao().queryBuilder().where(RadioStreamDao.Properties.RadioId.eq(radio_id)).limit(1).unique();
		daoSession.getRadioStreamDao().insertOrReplaceInTx(
				new RadioStream[] { new RadioStream(old == null ? null : old.getId(), radio_id, name, url1,
						url2, image) });
		db.close();
	}

	public List<RadioStream> readRadioStream() {
		QueryBuilder<RadioStream> qb = daoSession.getRadioStreamDao()
				.queryBuilder();
		List<RadioStream> stream_list = qb.list();
		db.close();
		return stream_list;
	}

	public List<RadioStream> readRadioStreamByID(long id) {
		QueryBuilder<RadioStream> qb = daoSession.getRadioStreamDao()
				.queryBuilder();
		// Filters on RadioId, the value passed as radio_id to the insert and update methods, not
		// the row key.
		qb = qb.where(RadioStreamDao.Properties.RadioId.eq(id));
		List<RadioStream> stream_list = qb.list();
		db.close();
		return stream_list;
	}

	public void deleteAllRadioStream() {
		// Deletes every RadioStream row.
		daoSession.getRadioStreamDao().deleteAll();
		db.close();
	}
}
