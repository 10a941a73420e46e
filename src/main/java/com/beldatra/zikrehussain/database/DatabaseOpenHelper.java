/*
 * Lets the generated helper create the tables, then reads the bundled UTF-8 catalogue one line at
 * a time into the same database. Each line is split on "|": lines tagged A become Artist rows and
 * lines tagged N become Naats rows.
 */
package com.beldatra.zikrehussain.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import de.starkling.islamicradio.Artist;
import de.starkling.islamicradio.DaoMaster;
import de.starkling.islamicradio.DaoSession;
import de.starkling.islamicradio.Naats;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Creates the schema of a new database and fills Artist and Naats from the catalogue bundled in
 * assets, so the first start already has artists to show.
 */
public class DatabaseOpenHelper extends DaoMaster.DevOpenHelper {
	private static final String CATALOGUE = "catalogue.txt";
	private Context context;

	public DatabaseOpenHelper(Context context, String name, CursorFactory factory) {
		super(context, name, factory);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		// The session wraps the db being created, so the inserts land in the new database.
		DaoSession session = new DaoMaster(db).newSession();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(CATALOGUE), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// A limit of -1 keeps trailing empty fields, so a line ending in "|" still yields
				// an empty f[7] and not an index error.
				String[] f = line.split("\\|", -1);
				// Lines with any other first field, blank lines included, are skipped.
				if (f[0].equals("A")) {
					session.getArtistDao().insert(new Artist(null,
							Long.parseLong(f[1]), f[2], f[3]));
				} else if (f[0].equals("N")) {
					session.getNaatsDao().insert(new Naats(null,
							Long.parseLong(f[1]), Long.parseLong(f[2]), f[3], f[4],
							Boolean.parseBoolean(f[5]), Boolean.parseBoolean(f[6]), f[7]));
				}
			}
			reader.close();
		} catch (IOException e) {
			// onCreate cannot throw IOException, so the failure is rethrown unchecked.
			throw new RuntimeException("Cannot read " + CATALOGUE, e);
		}
	}
}
