package com.ralratra.weather;

import android.content.Context;
import android.os.Environment;

import com.ralratra.News.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @ClassName: DBManager
 * @Description: 加载所有城市的数据库到data
 * 
 */
public class DBManager {
	private final int BUFFER_SIZE = 400000;
	public static final String PACKAGE_NAME = "com.ralratra.News";
	public static final String DB_NAME = "city.db";
	public static final String DB_PATH = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/"
			+ PACKAGE_NAME + "/databases";
	private Context context;
	public DBManager(Context context) {
		this.context=context;
	}
	/**
	 * Copies the bundled city database from a raw resource into the databases folder; errors are
	 * printed, and a failed copy deletes its partial file so the next call copies again.
	 */
	public void copyDatabase() {		
		File databasesDir = new File(DB_PATH);	
		// mkdir creates only the last folder, so this fails quietly if the parent path does not
		// exist.
		if(!databasesDir.isDirectory()){
			databasesDir.mkdir();
		}
		String filename=DB_PATH + "/" + DB_NAME;
		try {
			File f = new File(filename);
			// A missing file also reports length 0, so the copy runs on first launch and after an
			// empty or failed copy, but never overwrites a non-empty database.
			if (f.length() == 0) {
				FileOutputStream fos = new FileOutputStream(filename);
				byte[] bByte = new byte[BUFFER_SIZE];
				try {
					readDB(fos, bByte, R.drawable.citychina);				
				} finally {
					fos.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			new File(filename).delete();
		}
	}
	/**
	 * Streams the resource into fos in chunks of bByte's size; the caller closes fos.
	 */
	private void readDB(FileOutputStream fos, byte[] bByte, int rawID)
			throws IOException {
		InputStream myInput = context.getResources().openRawResource(rawID);
		int count;			
		// read returns -1 at the end; a 0 result would also end the loop early.
		try {
			while ((count = myInput.read(bByte)) > 0) {				
			    fos.write(bByte, 0, count);  		
			}
		} finally {
			myInput.close();
		}
	}
}
