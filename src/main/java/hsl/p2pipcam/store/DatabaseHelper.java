/*
 * Opens the local SQLite file netcam.db through one shared helper and creates the device and
 * message tables the first time the file is created. DeviceDao and MessageDao obtain the helper
 * through getInstance and open readable or writable databases from it.
 */
package hsl.p2pipcam.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {  
	
	 //表
	public interface TABLE{
		String DEVICE_TABLE = "device";
		String MESSAGE_TABLE ="message";
	}
	
    //表升级时需手动加入操作方法
    private static final int DB_VERSION = 1;            
    private static final String DB_NAME = "netcam.db";

    // Singleton  
    private static DatabaseHelper mInstance;
    /**
     * Synchronized so two threads cannot each build a helper; the first caller's context is the
     * one kept, and later context arguments are ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {  
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context);
        }
        return mInstance;
    }  
    
    //创建表语句
    private static final String CREATE_DEVICE_TABLE_SQL
    	= "CREATE TABLE " + TABLE.DEVICE_TABLE 
    	  + "(_id INTEGER PRIMARY KEY,"
    	  + "did TEXT,"
    	  + "name TEXT,"
    	  + "passwd TEXT,"
    	  + "username TEXT,"
    	  + "ip TEXT,"
    	  + "port TEXT,"
    	  + "type TEXT,"
    	  + "mac TEXT )";
    
    /**
     * Every column except _id is TEXT, so numeric fields such as msg_type, alarm_type and time are
     * stored as text and converted back when read.
     */
    private static final String CREATE_MESSAGE_TABLE_SQL
    	= "CREATE TABLE " + TABLE.MESSAGE_TABLE
    	  + "(_id INTEGER PRIMARY KEY,"
    	  + "did TEXT,"
    	  + "message TEXT,"
    	  + "msg_type TEXT,"
    	  + "path TEXT,"
    	  + "device_name TEXT,"
    	  + "alarm_type TEXT,"
    	  + "time TEXT )";
    
    private DatabaseHelper(Context ctx) {
        super(ctx, DB_NAME, null, DB_VERSION);
    }  

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表SQL语句
    	db.execSQL(CREATE_DEVICE_TABLE_SQL);
    	db.execSQL(CREATE_MESSAGE_TABLE_SQL);
        
    }

    /**
     * Runs when DB_VERSION is raised above the version stored in the file; with this empty body
     * the existing tables keep the columns they were created with.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    
    }
}
