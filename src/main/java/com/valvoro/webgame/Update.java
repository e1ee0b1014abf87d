/*
 * Keeps the downloaded client files in step with the copy bundled in the app. The constructor and
 * update() load the local version from the on-disk filesign.dz through Utils. isClear compares
 * that version with the one in the app's assets to decide whether the base copy must be restored.
 * updateToNext downloads every entry in the MD5 file list and stops at the first failure. A
 * successful update swaps in the temp build, then re-reads the version and the script info.
 */
package com.valvoro.webgame;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class Update {
	public static final String LOG_TAG = "Update";
	public static final boolean DEBUG = false;
	
	private Context mContext = null;
	private ArrayList<String> updateFiles = new ArrayList<String>();
	
	public static int updated = 0;
	
	public Update(Context ctx){
		mContext = ctx;
				
		Utils.getLocalVersion("/data/data/com.galberix/files/client/filesign.dz");
	}
	
	public boolean update(){
		boolean ret = false;
		
		// Version and script info are re-read only after the temp build has replaced the live one,
		// so they describe the new files.
		if (updateToNext()){
			//Change the cached build
			Utils.cutTempToBuild();
			
			//Reset local verion info
			Utils.getLocalVersion("/data/data/com.galberix/files/client/filesign.dz");
			
			//Update cached js info
			Utils.updateJsInfomation();
			ret = true;
		}
		
		
		return ret;
	}
	
	public  boolean isClear(String pathLocalVer){
		boolean needReset = false;
		File f = new File(pathLocalVer);
		if(f.exists()){			
			// Refreshes GameActivity.localVer from the on-disk file before the comparison.
			Utils.getLocalVersion(pathLocalVer);
			
	        try{
	            InputStream is = mContext.getResources().getAssets().open("client/filesign.dz");
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            while(true){
	                int ch = is.read();
	                if(ch ==-1)
	                    break;
	                baos.write(ch);
	            }
	            byte[] buff = baos.toByteArray();
	            baos.close();
	            is.close();
	            String temp = new String(buff,"UTF-8");
	                    	    	
	            // The decoded asset text holds a sign and a version separated by commas, and only
	            // the sign is compared. An asset sign of 12 against a local 10 gives true and
	            // forces a reset.
	            String[] datas = Utils.decodeString(temp).split(",");
	            String sign = datas[0];
	            String ver = datas[1];
	            needReset = Integer.parseInt(sign) > Integer.parseInt(GameActivity.localVer);
	        }catch(Exception ex) 
	        {
	        	// On any read or parse error needReset stays false, so no reset happens.
	        	ex.printStackTrace();
	        }
			
		}else{
        	// With no local version file, the base copy must always be laid down.
        	needReset = true;
		}

		return needReset;
		
	}	
	
	public boolean updateToNext() {
		boolean updateResult = false;

		// An empty list leaves updateResult false, so update() reports failure when there is
		// nothing to download.
		Map<URL, File> fileList = Utils.getMD5FileList();

		Iterator<Entry<URL, File>> iterator = fileList.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<URL, File> entry = iterator.next();
			updateResult = Utils.downloadFile(entry.getKey(),
					entry.getValue(), false);
			if (!updateResult) {
				Log.e(LOG_TAG, "Fail to update to Version.");
				break;
			}
		}
		
		return updateResult;		
	}	

	public void clearUpdateFiles(){
        updateFiles.clear();
	}
}
