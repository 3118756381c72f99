/*
 * Stores leaderboard rows in a local SQLite table keyed by user ID. SQLiteOpenHelper creates the
 * table on first use and recreates it on a version change. Every method except deleteDB opens the
 * writable database, runs one statement and closes it in finally, so calls need no setup order.
 * Rows are written through insertDB or updateDB and read back by selectDB as RListData, highest
 * overall score first.
 */
package com.draroren.fruits.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class RankingSQL extends SQLiteOpenHelper {

	private static final String DB_NAME = "FRUITS_DB";						// 데이터 베이스 명
	private static final String TABLE_NAME = "FRUITS_TABLE";				// 테이블 명
	private static final int DATABASE_VERSION = 1;							// DB version
	
	// CreateTable을 위한 생성자
	public RankingSQL(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DB_NAME, factory, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// fbID is the primary key, so a second insertDB with the same ID is rejected and existing
		// users must go through updateDB.
		String str = "CREATE TABLE "
				+ TABLE_NAME + " "
				+ "(fbID INTEGER PRIMARY KEY NOT NULL UNIQUE, "
				+ "fbNick TEXT, "
				+ "fbImageUrl TEXT, "
				+ "maxScore INTEGER, "
				+ "maxScore1W INTEGER, "
				+ "maxScore2W INTEGER, "
				+ "maxScore3W INTEGER, "
				+ "maxScore4W INTEGER "
				+ ")";
		
		db.execSQL(str);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all stored rankings before recreating the empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	
	/** 기존의 데이터를 삭제 */
	public void deleteDB()
	{
		// A null whereClause and null arguments remove every row while keeping the table.
		getWritableDatabase().delete(TABLE_NAME, null, null);
	}
	
	/** DB에 insert 새로운 데이터 입력 */
	public long insertDB(long _lfbID, String _szNickname, String _szImageURL, 
								long _lMaxScore, 
								long _lMaxScore1W, 
								long _lMaxScore2W, 
								long _lMaxScore3W, 
								long _lMaxScore4W )
	{	
		SQLiteDatabase db = null;
		// Stays -1 if an exception occurs; SQLiteDatabase.insert also returns -1 when the row is
		// rejected, for example on a duplicate fbID.
		long newID = -1;
		try{
			
			db = getWritableDatabase();
					
			ContentValues row = new ContentValues();
			row.put("fbID", _lfbID);
			row.put("fbNick", _szNickname);
			row.put("fbImageUrl", _szImageURL);
			row.put("maxScore", _lMaxScore);
			row.put("maxScore1W", _lMaxScore1W);
			row.put("maxScore2W", _lMaxScore2W);
			row.put("maxScore3W", _lMaxScore3W);
			row.put("maxScore4W", _lMaxScore4W);
			newID = db.insert(TABLE_NAME, null, row);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			db.close();
		}
	
		return newID;
	}
	
	/** whereClause에 해당하는 값을 수정한다. */
	public int updateDB(String _szNickname, String _szImageURL, 
			long _lMaxScore, 
			long _lMaxScore1W, 
			long _lMaxScore2W, 
			long _lMaxScore3W, 
			long _lMaxScore4W, String whereClause )
	{
						
		SQLiteDatabase db = null;
		int nResult = -1;
		try{
					db = getWritableDatabase();
		
						
					ContentValues row = new ContentValues();
					row.put("fbNick", _szNickname);
					row.put("fbImageUrl", _szImageURL);
					row.put("maxScore", _lMaxScore);
					row.put("maxScore1W", _lMaxScore1W);
					row.put("maxScore2W", _lMaxScore2W);
					row.put("maxScore3W", _lMaxScore3W);
					row.put("maxScore4W", _lMaxScore4W);
		
					// whereClause is passed verbatim with no bound arguments, so it must be a
					// complete SQL condition such as "fbID = 123"; a null clause updates every
					// row. The return value is the count of rows changed.
					nResult = db.update(TABLE_NAME, row, whereClause , null);
									
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			db.close();
		}
		
		return nResult;
	}
	
	/** LastScore update */
	public int updateMaxScore(long _lMaxScore, String whereClause){
		SQLiteDatabase db = null;
		// Starts at 0, not -1 as in updateDB, so a failure here looks the same as matching no
		// rows.
		int nResultValue = 0;
		try{
			db = getWritableDatabase();
			
			ContentValues row = new ContentValues();
			row.put("maxScore", _lMaxScore);
			nResultValue = db.update(TABLE_NAME, row, whereClause, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			db.close();
		}
		
		return nResultValue;
	}
	
	/** user ID에 해당하는 값의 유무 체크 */
	public boolean IfExists( Long userID ) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getWritableDatabase();
			// fbID is unique, so the count can only be 0 or 1.
			cursor = db.rawQuery("SELECT fbID FROM FRUITS_TABLE WHERE fbID = " + userID.toString() , null);
			// 내 user ID 와 일치 하는 행이 있는지 확인한다.
			
			if ( cursor.getCount() > 0 ) {
				  return true;
			} else {
				 return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		
		// Reached only when the query threw.
		return false;
	}
	
	/** 데이터를 반환 */
	public ArrayList<RListData> selectDB( ArrayList<RListData> rData )
	{
		SQLiteDatabase db = null;
		Cursor cursor = null;
		RListData rdt = null;
		
		// Descending order means index 0 of the result holds the top score.
		String szQuery = "SELECT fbID, fbNick, fbImageUrl, maxScore, maxScore1W, maxScore2W, maxScore3W, maxScore4W FROM FRUITS_TABLE ORDER BY maxScore DESC";
		try {
			db = getWritableDatabase();
			cursor = db.rawQuery(szQuery, null);
			while (cursor.moveToNext()) {
				
				rdt = new RListData( cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3), 
																					 cursor.getLong(4), cursor.getLong(5), cursor.getLong(6), cursor.getLong(7));
				
				// Appends to the caller's list without clearing it, so a reused list keeps its
				// earlier entries ahead of these.
				rData.add(rdt);//rdt를 ArrayList에 set.
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}
		return rData;
	}

}
