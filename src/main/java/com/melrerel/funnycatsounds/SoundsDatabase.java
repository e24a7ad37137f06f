/*
 * Stores a catalog of sounds and a small message table in an SQLite database. DbHelper builds both
 * tables on first open or on a version change, seeding message rows 1 to 3 and loading sound rows
 * from a raw comma-separated resource. Callers must call open() before any query method, because
 * ourDatabase stays null until then, and close() when finished. The sound queries list, count or
 * randomly pick rows by their free value, while the message queries keep an open counter in row 1
 * and a show flag for each id.
 */
package com.melrerel.funnycatsounds;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class SoundsDatabase {
	private static final String database_name = "db_catSounds";
	private static final String database_table = "tbl_SoundsTable";
	private static final String database_table_message = "tbl_message";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which rebuilds both tables and
	 * resets the open counter and every show flag.
	 */
	private static final int database_version = 2;
	
	private static final String key_id = "id";
	private static final String key_title = "title";
	private static final String key_free = "free";
	private static final String key_resource = "resource";
	private static final String key_type = "type";
	
	private static final String key_show = "show_again";
	private static final String key_times = "times_opened";
	/**
	 * Both tables name their key column "id", so key_open_id and key_id hold the same string.
	 */
	private static final String key_open_id = "id";
	
	private final Context ourContext;
	private DbHelper ourHelper;
	private SQLiteDatabase ourDatabase;
	/**
	 * getSounds appends to this list and returns it, and nothing here clears it, so a second call
	 * returns the earlier rows followed by the new ones.
	 */
	public ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
	
	private class DbHelper extends SQLiteOpenHelper{

		public DbHelper(Context context) {
			super(context, database_name, null, database_version);
			
			}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Dropping first lets onUpgrade reuse onCreate as a full reset without failing on
			// tables that already exist.
			db.execSQL("DROP TABLE IF EXISTS " + database_table);
			db.execSQL("DROP TABLE IF EXISTS " + database_table_message);
			db.execSQL("CREATE TABLE " + database_table + " (" +
					key_id + " INTEGER PRIMARY KEY  NOT NULL  UNIQUE, " +
					key_title + " TEXT, " +
					key_resource + " TEXT, " +
					key_type + " TEXT, " +
					key_free + " TEXT);"
					);
			db.execSQL("CREATE TABLE " + database_table_message + " (" +
					key_open_id + " INTEGER PRIMARY KEY  NOT NULL  UNIQUE, " +
					key_times + " INTEGER, " +
					key_show + " TEXT);"
					);
			// Message rows 1, 2 and 3 start with a count of 0 and show set to 'y'. getOpened and
			// updateTimes use only row 1, while checkShow and updateShow take any id.
			db.execSQL("INSERT INTO " + database_table_message + " (" + 
					key_open_id + ", " + key_times + ", " + key_show +
					") VALUES ('1', '0', 'y');");
			db.execSQL("INSERT INTO " + database_table_message + " (" + 
					key_open_id + ", " + key_times + ", " + key_show +
					") VALUES ('2', '0', 'y');");	
			db.execSQL("INSERT INTO " + database_table_message + " (" + 
					key_open_id + ", " + key_times + ", " + key_show +
					") VALUES ('3', '0', 'y');");	
			// Now Let's populate the info in the database.
			// Comma-separated rows: id, title, resource, type, free
			InputStream is = ourContext.getResources().openRawResource(R.raw.sounds);
			try {
				BufferedReader br;
				String data;
				String InsertString1;
				String InsertString2;
			
				br = new BufferedReader(new InputStreamReader(is));
			
				String columns = key_id + ", " + key_title+ ", " + key_resource + ", " + 
						key_type + ", " + key_free;
				
				InsertString1 = "INSERT INTO " +
						database_table + " (" + columns + ") values(";
				InsertString2 = ")";

				String[] sarray;
				StringBuilder sb;
				while ((data = br.readLine()) != null) {
					sb = new StringBuilder(InsertString1);
					// Each resource line needs at least five comma-separated fields, and each is
					// quoted as-is. For example, "3,Meow,meow1,short,unlocked" becomes
					// values('3','Meow','meow1','short','unlocked').
					sarray = data.split(",");
					sb.append("'" + sarray[0] + "','");
					sb.append(sarray[1] + "','");
					sb.append(sarray[2] + "','");
					sb.append(sarray[3] + "','");
					sb.append(sarray[4] + "'");
					sb.append(InsertString2);
					db.execSQL(sb.toString());

				}	

			} catch (IOException e) {
				// A read error stops the loop, but rows inserted before it stay in the table.
				e.printStackTrace();
				Log.w("Error", "Biulding string not worked.v.");
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
	
	
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Upgrade", "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data.");
			
			db.execSQL("DROP TABLE IF EXISTS " + database_table);
			db.execSQL("DROP TABLE IF EXISTS " + database_table_message);
			// Version numbers are ignored, so every upgrade path rebuilds from scratch.
			onCreate(db);
			
		}
		
		
	}

	public SoundsDatabase(Context c){
		ourContext = c;
	}
	
	//Open database
	public SoundsDatabase open() throws SQLException{
		ourHelper = new DbHelper(ourContext);
		// The first getWritableDatabase call is what runs onCreate or onUpgrade, so the CSV import
		// happens here.
		ourDatabase = ourHelper.getWritableDatabase();
		return this;
		};
	
	//close database
	public void close(){
		ourHelper.close();
	};
	
	//Get the Sound information from the database
	public ArrayList<HashMap<String, String>> getSounds(int lim, int offset){
		// Pages through unlocked sounds sorted by title, ignoring case. For example, lim 10 and
		// offset 20 yields the 21st to 30th titles.
		String query = "select * from " + database_table + " WHERE " + key_free 
				+ " = 'unlocked'" + " ORDER BY "+ key_title + " COLLATE NOCASE "
				+ "ASC LIMIT " + lim + " OFFSET " + offset;

		Cursor c = ourDatabase.rawQuery(query, null);
		// Column indexes are looked up once and reused for every row.
		int ititle = c.getColumnIndex(key_title);
		int iresource = c.getColumnIndex(key_resource);
		int itype = c.getColumnIndex(key_type);
		int ifree = c.getColumnIndex(key_free);

			if(c != null && c.moveToFirst()){
				do {
					HashMap<String, String> temp = new  HashMap<String, String>();
					temp.put(key_title, c.getString(ititle));
					temp.put(key_resource, c.getString(iresource));
					temp.put(key_type, c.getString(itype));
					temp.put(key_free, c.getString(ifree));
					
					result.add(temp);
				} while(c.moveToNext());
			}
			c.close();
		
		return result;
	
	}
	
	public int getCount(){
		// The count covers the same unlocked rows that getSounds pages through, so callers can
		// work out how many pages exist.
		String query = "select * from " + database_table + " where " +
				key_free + " = 'unlocked'";
		
		Cursor c = ourDatabase.rawQuery(query, null);
		int count = c.getCount();
		c.close();
		return count;
		
	}
	/**
	 * Picks a random row whose free value equals freeValue. For "unlocked" it returns that row's
	 * resource, for any other value its title, and "Sorry" when no row matches.
	 */
	public String getRandomRes(String freeValue){
		String res = null;
		String title = null;
		int ci = 0;
		String query = "select * from " + database_table + " where " + 
				key_free + " = ?";
		Cursor c = ourDatabase.rawQuery(query, new String[] { String.valueOf(freeValue) });
		// The array is sized to the match count and filled with each matching row's id in cursor
		// order.
		String[] items = new String[c.getCount()];
		if(c != null && c.moveToFirst()){
			do{
				items[ci] = c.getString(c.getColumnIndex(key_id));
				ci ++;
			}while(c.moveToNext());
		}
		if(c.getCount() != 0){
			int min = 0;
			int max = c.getCount();
			c.close();
			Random r = new Random();
			// With min 0 this is nextInt(max). For example, with 4 matches, ranId falls in 0 to 3
			// and indexes items directly.
			int ranId = (r.nextInt(max - min)) + min;
			// The second query fetches the full row for the chosen id.
			String queryTwo = "select * from " + database_table + " where " + 
					key_id + " = '" + items[ranId] + "'";
			Cursor c2 = ourDatabase.rawQuery(queryTwo, null);
			if(c2.moveToFirst()){			
				res = c2.getString(c2.getColumnIndex(key_resource));
				title = c2.getString(c2.getColumnIndex(key_title));
			}
			c2.close();
			if(freeValue.equals("unlocked")){
				return res;
			} else {
				return title;
			}
			
		} else {
			c.close();
			// "Sorry" comes back whenever no row has the requested free value.
			return "Sorry";
		}
		
	}
	
	public int getOpened(){
		// Only row 1 holds the open counter. The method returns 0 if that row is missing.
		String query = "select * from " +  database_table_message + " where " + 
				key_open_id + " = '" + 1 + "'";
		int times = 0;
		
			Cursor c = ourDatabase.rawQuery(query, null);
			if(c.moveToFirst()){
				times = c.getInt(c.getColumnIndex(key_times));
			}
			c.close();
		
		return times;
	}
	
	public int updateTimes(){
		int times;
		times = getOpened();
		// The count is read, incremented and written back. For example, a stored 4 becomes 5, and
		// 5 is returned.
		times += 1;
		ourDatabase.execSQL("UPDATE "+ database_table_message +
				" SET " + key_times +" = '" + times + "'" +
				" WHERE " + key_open_id + " = '1';");
		return times;
		
	}
	
	/**
	 * Returns the stored show flag ('y' or 'n') for the id, or null if no such row exists.
	 */
	public String checkShow(int id){
		String query = "select * from " + database_table_message +
				" where " + key_open_id + " = '" + id + "'";
		String check = null;
		
		Cursor c = ourDatabase.rawQuery(query, null);
		if(c.moveToFirst()){
			check = c.getString(c.getColumnIndex(key_show));
		}
		c.close();
		
		return check;
		
	}
	
	public void updateShow(int id){
		// Only sets the flag to 'n'. Nothing in this class sets it back to 'y' except rebuilding
		// the tables.
		ourDatabase.execSQL("UPDATE " + database_table_message + 
				" SET " + key_show + " = 'n'" + " WHERE " + key_open_id +
				 " = '" + id + "';");
	}

}
