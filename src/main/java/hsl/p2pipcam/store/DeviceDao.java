/*
 * Stores camera device records in the device table and reads them back as DeviceModel objects.
 * Each call asks the shared DatabaseHelper for a database and builds ContentValues from the
 * model's getters. Rows are written by _id or by did. queryDevices maps every row back through the
 * cursor helpers at the end of the class. The row id assigned on insert is written into the model,
 * so a later updateDevice call can find the row.
 */
package hsl.p2pipcam.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hsl.p2pipcam.bean.DeviceModel;
import hsl.p2pipcam.store.DatabaseHelper.TABLE;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao {  
	
    private DatabaseHelper helper;
    private Context context;
      
    /**
     * Built lazily on the first getInstance call and then reused, so later context arguments are
     * ignored; the constructor is public, and any extra instance still shares the helper
     * singleton.
     */
    private static DeviceDao instance;  
    
    public static DeviceDao getInstance(Context context) {  
        if (instance == null) {
            instance = new DeviceDao(context);
        }
        return instance;
    }  
  
    public DeviceDao(Context con) {  
    	helper = DatabaseHelper.getInstance(con);
        context = con;  
    }  
    
    /**
     * 保存设备
     * @param device
     */
    public void saveDevice(DeviceModel device) {
    	
    	// Keys must match the column names in CREATE_DEVICE_TABLE_SQL; port and type are stored as
    	// text because those columns are declared TEXT.
    	ContentValues values = new ContentValues();
    	values.put("did", device.getDevID());
    	values.put("name", device.getDevName());
    	values.put("mac", device.getDevMac());
    	values.put("passwd", device.getPassword());
    	values.put("username", device.getUsername());
    	values.put("ip", device.getDevIP());
    	values.put("type", device.getDeviceType());
    	values.put("port", device.getPort());
    	
    	SQLiteDatabase db = helper.getWritableDatabase();
    	// insert returns the new row id, or -1 when the row cannot be written, and that value
    	// becomes the model's id.
    	int id = (int) db.insert(TABLE.DEVICE_TABLE, null, values);
    	device.setId(id);
    }  
    
    /**
     * 更新设备
     * @param device
     */
    public void updateDevice(DeviceModel device){
    	
    	ContentValues values = new ContentValues();
    	values.put("did", device.getDevID());
    	values.put("name", device.getDevName());
    	values.put("mac", device.getDevMac());
    	values.put("passwd", device.getPassword());
    	values.put("username", device.getUsername());
    	values.put("ip", device.getDevIP());
    	values.put("type", device.getDeviceType());
    	values.put("port", device.getPort());  
    	
    	SQLiteDatabase db = helper.getWritableDatabase();
    	
    	String whereClause = "_id = ?";
    	// Keyed by _id, so the model must carry the id set by saveDevice or queryDevices; an id
    	// that matches no row updates nothing.
    	String[] whereArgs = {String.valueOf(device.getId())};
    	db.update(TABLE.DEVICE_TABLE, values, whereClause, whereArgs);
    }  
    
    /**
     * 更新设备名称
     * 
     */
    public void updateDeviceName(String did,String name) {  
    	
    	ContentValues values = new ContentValues();
    	values.put("name", name);
    	
    	SQLiteDatabase db = helper.getWritableDatabase();
    	
    	// Matching by did changes every row with that did, because the table does not make did
    	// unique.
    	String whereClause = "did = ?";
    	String[] whereArgs = {did};
    	db.update(TABLE.DEVICE_TABLE, values, whereClause, whereArgs);
    }  
    
    /**
     * 更新设备用户名和密码
     * 
     */
    public void updateDevicePasswd(String did,String username,String passwd) {  
    	
    	ContentValues values = new ContentValues();
    	values.put("username", username);
    	values.put("passwd", passwd);
    	
    	SQLiteDatabase db = helper.getWritableDatabase();
    	
    	// Only the two credential columns change; every other column keeps its value.
    	String whereClause = "did = ?";
    	String[] whereArgs = {did};
    	db.update(TABLE.DEVICE_TABLE, values, whereClause, whereArgs);
    } 
    
    /**
     * 查询设备列表
     */
    public List<DeviceModel> queryDevices() {
    	
    	List<DeviceModel> devices = new ArrayList<DeviceModel>();
    	SQLiteDatabase db = helper.getReadableDatabase();
    	
    	// There is no ORDER BY, so rows come back in whatever order SQLite returns them.
    	String sql = "select * from " + TABLE.DEVICE_TABLE;
    	Cursor cursor = db.rawQuery(sql, null);
    	
    	 while(cursor.moveToNext()){
    		 
    		 DeviceModel device = new DeviceModel();
    		 device.setId(getInt(cursor, "_id"));
    		 // type and port are TEXT columns read with getInt; SQLite converts the stored text to
    		 // a number, so "554" becomes 554.
    		 device.setDeviceType(getInt(cursor, "type"));
    		 device.setDevID(getString(cursor, "did"));
    		 device.setDevName(getString(cursor, "name"));
    		 
    		 device.setDevIP(getString(cursor, "ip"));
    		 device.setDevMac(getString(cursor, "mac"));
    		 device.setPort(getInt(cursor, "port"));
    		 device.setUsername(getString(cursor, "username"));
    		 device.setPassword(getString(cursor, "passwd"));
    		 
    		 devices.add(device);
    	 }
    	 
    	 // Closed once every row has been copied into a model, which releases the query's
    	 // resources.
    	 cursor.close();
    	
    	 return devices;
    }
    
    /**
     * 删除设备
     * @param did
     */
    public void deleteDevice(String did) {
    	
    	SQLiteDatabase db = helper.getWritableDatabase();
    	
    	String whereClause = "did = ?";
    	String[] whereArgs = {did};
    	
    	// Removes every row with this did; the device's messages live in the message table and are
    	// not touched here.
    	db.delete(TABLE.DEVICE_TABLE, whereClause, whereArgs);
    } 
    
    
    /**
     * 检查设备 是否存在
     * @param did
     */
    public boolean isExistDevice(String did) {
    	
    	SQLiteDatabase db = helper.getReadableDatabase();
    	
    	String sql = "select * from " + TABLE.DEVICE_TABLE + " where did = ?";
    	Cursor cursor = db.rawQuery(sql, new String[]{did});
    	
    	// Any matching row makes this true, duplicates included; an empty cursor gives false.
    	boolean exist = cursor.getCount() > 0 ? true : false;
    	
    	cursor.close();
    	
    	return exist;
    	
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
