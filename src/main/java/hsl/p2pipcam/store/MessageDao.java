/*
 * Records device messages in the message table and reads them back as MessageModel objects,
 * filtered by did and optionally by msg_type. Reads decode the image at each row's path through
 * FileHelper unless the row's msg_type is 2, so a query does file work per row on the calling
 * thread. The counts for msg_type 1 and 2 come from the number of rows a query returns.
 * setPicturePaht fills in a row's path afterwards, using the id that saveMessage returned.
 */
package hsl.p2pipcam.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hsl.p2pipcam.bean.MessageModel;
import hsl.p2pipcam.store.DatabaseHelper.TABLE;
import hsl.p2pipcam.util.FileHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {  
	
    private DatabaseHelper helper;
    private Context context;
      
    private static MessageDao instance;  
    
    /**
     * Built lazily on the first call and then reused; later calls ignore their context argument.
     */
    public static MessageDao getInstance(Context context) {  
        if (instance == null) {
            instance = new MessageDao(context);
        }
        return instance;
    }  
  
    public MessageDao(Context con) {  
    	helper = DatabaseHelper.getInstance(con);
        context = con;  
    } 
    
    /**
     * 保存消息
     * @param message
     */
    public int saveMessage(MessageModel message) {
    	
    	ContentValues values = new ContentValues();
    	values.put("did", message.getDid());
    	values.put("message", message.getMessage());
    	values.put("msg_type", message.getMsgType());
    	values.put("path", message.getPath());
    	values.put("time", message.getTime());
    	values.put("alarm_type", message.getAlarmType());
    	values.put("device_name", message.getDeviceName());
    	
    	SQLiteDatabase db = helper.getWritableDatabase();
    	
    	// Returns the new row id for later deleteMessage or setPicturePaht calls, or -1 when the
    	// insert fails.
    	return (int) db.insert(TABLE.MESSAGE_TABLE, null, values);
    }
    
    /**
     * 删除消息
     * @param id
     */
    public boolean deleteMessage(int id) {
    	
    	SQLiteDatabase db = helper.getWritableDatabase();
    	
    	String whereClause = "_id = ?";
    	String[] whereArgs = {String.valueOf(id)};
    	
    	// delete returns the number of rows removed. Because _id is the primary key, that number
    	// is 0 or 1, so true means the row existed.
    	return db.delete(TABLE.MESSAGE_TABLE, whereClause, whereArgs) > 0;
    }
    
    /**
     * 删除所有
     * @param did
     */
    public void deleteDeviceMessage(String did) {
    	
    	SQLiteDatabase db = helper.getWritableDatabase();
    	
    	String whereClause = "did = ?";
    	String[] whereArgs = {did};
    	
    	// Only database rows are removed; this method does not delete the files named in their
    	// path column.
    	db.delete(TABLE.MESSAGE_TABLE, whereClause, whereArgs);
    }
    
    /**
     * 查询消息列表
     * @param did
     */
    public List<MessageModel> queryMessage(String did) {
    	
    	List<MessageModel> listMsgs = new ArrayList<MessageModel>();
    	SQLiteDatabase db = helper.getReadableDatabase();
    	
    	String sql = "select * from " + TABLE.MESSAGE_TABLE + " where did = ?";
    	// did is bound as an argument rather than concatenated, so its text is matched literally.
    	Cursor cursor = db.rawQuery(sql, new String[]{did});
    	
    	 while(cursor.moveToNext()){
    		 
    		 MessageModel message = new MessageModel();
    		 message.setId(getInt(cursor, "_id"));
    		 // alarm_type and msg_type are TEXT columns read as int; SQLite converts stored text
    		 // such as "1" to 1.
    		 message.setAlarmType(getInt(cursor, "alarm_type"));
    		 message.setDeviceName(getString(cursor, "device_name"));
    		 message.setDid(getString(cursor, "did"));
    		 // time is read back as a long, matching the numeric value passed to saveMessage.
    		 message.setTime(getLong(cursor, "time"));
    		 message.setMsgType(getInt(cursor, "msg_type"));
    		 message.setMessage(getString(cursor, "message"));
    		 
    		 String path = getString(cursor, "path");
    		 message.setPath(path);
    		 // 录像消息(msg_type 2)不加载图片
    		 if(message.getMsgType() != 2){
    			 // Decodes one image file for each row that is not type 2 while the list is built,
    			 // so longer lists cost proportionally more file reads.
    			 message.setBitmap(FileHelper.decodeImage(path));
    		 }
    		 
    		 listMsgs.add(message);
    	 }
    	 
    	 cursor.close();
    	
    	 return listMsgs;
    }
    
    
    /**
     * 查询消息列表
     * @param did
     * @param msgType
     */
    public List<MessageModel> queryMessage(String did, int msgType) {
    	
    	List<MessageModel> listMsgs = new ArrayList<MessageModel>();
    	SQLiteDatabase db = helper.getReadableDatabase();
    	
    	String sql = "select * from " + TABLE.MESSAGE_TABLE + " where did = ? and msg_type = ?";
    	// msgType is bound as text; for example, 1 becomes "1" and matches rows whose msg_type was
    	// stored as 1 in the TEXT column.
    	Cursor cursor = db.rawQuery(sql, new String[]{did, String.valueOf(msgType)});
    	
    	 while(cursor.moveToNext()){
    		 
    		 MessageModel message = new MessageModel();
    		 message.setId(getInt(cursor, "_id"));
    		 message.setAlarmType(getInt(cursor, "alarm_type"));
    		 message.setDeviceName(getString(cursor, "device_name"));
    		 message.setDid(getString(cursor, "did"));
    		 message.setTime(getLong(cursor, "time"));
    		 message.setMsgType(getInt(cursor, "msg_type"));
    		 message.setMessage(getString(cursor, "message"));
    		 
    		 String path = getString(cursor, "path");
    		 message.setPath(path);
    		 // 录像消息(msg_type 2)不加载图片
    		 if(message.getMsgType() != 2){
    			 message.setBitmap(FileHelper.decodeImage(path));
    		 }
    		 
    		 listMsgs.add(message);
    	 }
    	 
    	 cursor.close();
    	
    	 return listMsgs;
    } 
    
    /**
     * 检查设备图片数量
     * @param did
     */
    public int getPictureCount(String did) {
    	
    	
    	SQLiteDatabase db = helper.getReadableDatabase();
    	
    	// msg_type 1 rows are counted by running the full query and reading the cursor's row
    	// count; the 1 is appended to the SQL text while did is bound.
    	String sql = "select * from " + TABLE.MESSAGE_TABLE + " where did = ? and msg_type = " + 1;
    	Cursor cursor = db.rawQuery(sql, new String[]{did});
    	
    	int count = cursor.getCount();
    	
    	cursor.close();
    	
    	return count;
    }
    
	public void setPicturePaht(int id, String path) {  
    	
    	ContentValues values = new ContentValues();
    	values.put("path", path);
    	
    	SQLiteDatabase db = helper.getWritableDatabase();
    	String whereClause = "_id = ?";
    	String[] whereArgs = {String.valueOf(id)};
    	// Keyed by _id, so id must come from saveMessage or a query; passing a null path sets the
    	// column to NULL.
    	db.update(TABLE.MESSAGE_TABLE, values, whereClause, whereArgs);
    }
    
    public int getVideoCount(String did) {
    	
    	SQLiteDatabase db = helper.getReadableDatabase();
    	
    	// Same as getPictureCount but for msg_type 2, the type whose images queryMessage skips.
    	String sql = "select * from " + TABLE.MESSAGE_TABLE + " where did = ? and msg_type = " + 2;
    	Cursor cursor = db.rawQuery(sql, new String[]{did});
    	
    	int count = cursor.getCount();
    	
    	cursor.close();
    	
    	return count;
    }
    
    public String getString(Cursor cursor, String columnName) {  
        // The column index is looked up by name on each call, and the cursor must already be
        // positioned on a row.
        int index = cursor.getColumnIndex(columnName);  
        return cursor.getString(index);  
    }  
  
    public int getInt(Cursor cursor, String columnName) {  
        int index = cursor.getColumnIndex(columnName);  
        return cursor.getInt(index);  
    }  
  
    public long getLong(Cursor cursor, String columnName) {  
        int index = cursor.getColumnIndex(columnName);  
        return cursor.getLong(index);  
    }  
    
}
