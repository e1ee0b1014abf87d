/*
 * Handles the device side of a file-based game updater: it finds the download server, compares
 * version records, downloads changed files into a staging folder and moves them into the installed
 * client folder, with helpers for device ID, hashing, HTTP and file copying. State travels through
 * static fields on Constance and GameActivity rather than return values, so call order matters.
 * getServerURL sets Constance.SERVER_VALUE and PATH_SERVER_VER; getServerVersion, called from
 * compVersion, reads them and sets GameActivity.serverVer and serverURL; getMD5FileList builds its
 * URLs from serverURL. Server and local payloads go through decodeString, which Base64-decodes
 * them and passes them to Security.init, before being parsed as comma lists or JSON. Most methods
 * catch their own exceptions and signal failure by null, an empty string, false or fields left
 * unset.
 */
package com.valvoro.webgame;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	public static final String LOG_TAG = "Utils";
	public static final boolean DEBUG = false;// This is just for debug
	public static final String ANDOIRD_DEVICE_ID = "android-0000000000000000";
	public static final String ANDOIRD_DEVICE_REFERER = "YOUR_DEVICE_REFERER";
	/**
	 * get Device id
	 * 
	 * @return
	 */
	public static String getDeviceId(Context mContext) {
		// Falls back in three steps: the telephony device ID, then the Wi-Fi MAC address with ':'
		// and '.' removed, then the current time in milliseconds. For example, "00:11:22:33:44:55"
		// becomes "001122334455". The last step can give a different value on each call, so the
		// result is repeatable only when one of the first two sources is available.
		String device_id = null;
		TelephonyManager phone_manager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (phone_manager != null) {
			device_id = phone_manager.getDeviceId();
		}
		if (device_id == null) {
			String mac = null;
			WifiManager wifi_manager = (WifiManager) mContext
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifi_info = wifi_manager.getConnectionInfo();
			if (wifi_info != null && wifi_info.getMacAddress() != null) {
				mac = wifi_info.getMacAddress().replace(":", "")
						.replace(".", "");
			}
			if (mac != null) {
				device_id = mac;
			} else {
				Date date = new Date();
				device_id = String.valueOf(date.getTime());
			}
		}
		return device_id;
	}

	/**
	 * 获取版本号
	 */
	public static void getLocalVersion(String verFile) {
		// Loads the installed version record into GameActivity. The text is Base64-decoded and
		// passed through Security.init, then split on commas: the first field goes to localVer and
		// localVerInfoString, the second to localVerString, so "12,1.2.0" yields "12" and "1.2.0".
		// A record with one field sets the first two and then throws on the second index. Every
		// failure is caught and printed.
		InputStream instream = null;
		try {
			File file = new File(verFile);
			instream = new FileInputStream(file);
			int length = instream.available();
			byte[] buffer = new byte[length];
			instream.read(buffer);
			EncodingUtils.getString(buffer, "UTF-8");
			byte[] js_data = null;
			try {
				byte[] b64_data = Base64.decode(readFileData(verFile),
						Base64.DEFAULT);
				// Decode errors are swallowed here and leave js_data null. The String constructor
				// below then throws, and the outer catch handles it.
				js_data = Security.init(b64_data);
			} catch (Exception e) {
			}
			String verInfo = new String(js_data);
			String[] verInfoSplit = verInfo.split(",");
			if (verInfoSplit[0] != null) {
				GameActivity.localVerInfoString = verInfoSplit[0];
				GameActivity.localVer = verInfoSplit[0];
				GameActivity.localVerString = verInfoSplit[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (instream != null) {
				try {
					instream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Runs only when the server version equals the local one. It overwrites verFile with the
	 * decimal text of compare. It then reloads the local version from the installed filesign.dz,
	 * so GameActivity picks up the new content when verFile is that file. Inside this branch,
	 * Update.updated is set to 1 in finally even if the write fails; when the versions differ it
	 * is never set.
	 */
	public static void updateVersionFile(String verFile, int compare) {
		if (GameActivity.serverVer.equals(GameActivity.localVer)) {
			OutputStream outstream = null;
			try {
				File file = new File(verFile);
				outstream = new FileOutputStream(file);
				if (outstream != null){
					outstream.write(String.valueOf(compare).getBytes());
					outstream.flush();
					getLocalVersion("/data/data/com.galberix/files/client/filesign.dz");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (outstream != null) {
					try {
						outstream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Update.updated = 1;
			}
		}
	}

	/**
	 * Fetches the version record from Constance.PATH_SERVER_VER, so getServerURL must have set
	 * that first. The decoded text is split on commas into serverVer and serverVerString.
	 * GameActivity.serverURL is copied from Constance.SERVER_VALUE only when every earlier step
	 * succeeds. A network or decode failure is printed and skips the remaining assignments.
	 */
	public static void getServerVersion() {
		BufferedReader bufin = null;
		try {
			URL url = new URL(Constance.PATH_SERVER_VER);
			URLConnection urlConnection = url.openConnection();
			// The timeout bounds only the connect step; reading the stream afterwards is not
			// limited by it.
			urlConnection.setConnectTimeout(30 * 1000);
			urlConnection.connect();
			InputStream in = urlConnection.getInputStream();
			bufin = new BufferedReader(new InputStreamReader(in));
			// Lines are joined with no separator, and reading stops at end of stream or at the
			// first blank line, so anything after a blank line is ignored.
			String inputLine = bufin.readLine();
			GameActivity.versionInfo = new StringBuffer();
			while (inputLine != null) {
				if (!inputLine.equals("")) {
					GameActivity.versionInfo.append(inputLine);
					inputLine = bufin.readLine();
				} else {
					break;
				}
			}
			final String verInfoStringServer = decodeString(GameActivity.versionInfo
					.toString());
			String[] serverVerInfoSplit = verInfoStringServer.split(",");
			if (serverVerInfoSplit[0] != null) {
				GameActivity.serverVer = serverVerInfoSplit[0];
				GameActivity.serverVerString = serverVerInfoSplit[1];
			}
			GameActivity.serverURL = Constance.SERVER_VALUE;
		} catch (Exception e) {
			 e.printStackTrace();
		} finally {
			if (bufin != null) {
				try {
					bufin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 下载文件
	 * @param ori
	 * @param dest
	 * @param destIsDir 目标路径是否为文件夹
	 * @return
	 */
	public static boolean downloadFile(URL ori, File dest, boolean destIsDir) {
		// Streams ori into dest in 1 KB chunks and returns true only after the whole body is
		// copied. A null stream from getInputStream, or any I/O error, gives false. The parent
		// folder comes from the last '/' in the path, so "a/b/c.js" gives "a/b", and it is created
		// if missing. When destIsDir is true, dest itself is created instead.
		FileOutputStream out = null;
		InputStream in = null;
		try {
			in = getInputStream(ori);
			if (in == null)
				return false;
			String path = dest.getPath();
			String filedir = "";
			if (path != null) {
				int i = path.lastIndexOf("/");
				if (i != -1)
					filedir = path.substring(0, i);
			}
			File filedirFile = new File(filedir);
			if (destIsDir) {
				filedirFile = dest;
			}
			if (!filedirFile.exists()) {
				filedirFile.mkdirs();
			}

			out = new FileOutputStream(path);

			byte[] temp = new byte[1024];
			int len;
			if (in != null) {
				while ((len = in.read(temp)) > 0) {
					out.write(temp, 0, len);
				}
			}
			// The finally block still runs after this return, flushing and closing both streams
			// before the caller sees true.
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 使用URL建立InputStream
	 * @param url
	 * @return
	 */
	public static InputStream getInputStream(URL url) {
		// Opens a connection with a 30-second connect timeout and returns its stream. Returns null
		// when url is null or connecting fails. The caller owns the returned stream and closes it.
		InputStream in = null;
		if (url == null) {
			return in;
		}
		try {
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(30 * 1000);
			urlConnection.connect();
			in = urlConnection.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}

	/**
	 * 读取文件
	 * 
	 * @param url
	 * @return
	 */
	public static String readServerFile(String _url) {
		// Replaces every "%@" in the URL with Constance.SERVER_VALUE. It then reads the response
		// line by line, stopping at end of stream or the first empty line, and joins the lines
		// without separators. Returns null when the URL is null or malformed or the request fails,
		// so callers can tell failure apart from an empty body.
		if (_url != null) {
			_url = _url.replace("%@", Constance.SERVER_VALUE);
		}
		StringBuffer content = new StringBuffer();
		BufferedReader bufin = null;
		try {
			URL url = new URL(_url);
			if (url == null) {
				return null;
			}
			URLConnection urlConnection = url.openConnection();
			urlConnection.setConnectTimeout(30 * 1000);
			urlConnection.connect();
			InputStream in = urlConnection.getInputStream();
			bufin = new BufferedReader(new InputStreamReader(in));
			String inputLine = bufin.readLine();
			while (inputLine != null) {
				if (!inputLine.equals("")) {
					content.append(inputLine);
					inputLine = bufin.readLine();
				} else {
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (bufin != null) {
					bufin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content.toString();
	}

	/**
	 * Overwrites boot.js in the client data folder with a script that sets window._l to
	 * Constance.LANGUAGE and window._p to Constance.PRODUCT, each placed as raw text between
	 * single quotes. Update.updated is set to 1 in finally whether or not the write succeeded.
	 */
	public static void updateJsInfomation() {
		OutputStream outstream = null;
		try {
			File file = new File(
					"/data/data/com.galberix/files/client/data/boot.js");
			outstream = new FileOutputStream(file);
			if (outstream != null) {
				String js = "window._l='" + Constance.LANGUAGE + "';window._p='"
						+ Constance.PRODUCT + "';";
				outstream.write(js.getBytes());
				outstream.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outstream != null) {
				try {
					outstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Update.updated = 1;
		}
	}

	/**
	 * @return true表示需要更新版本
	 */
	public static boolean compVersion() {
		// Refreshes the server version first, so every call makes a network request. An empty
		// server version or version string gives false. Otherwise the result is true when either
		// local field differs from its server field. For example, local "12","1.2.0" against
		// server "12","1.2.1" gives true.
		Utils.getServerVersion();
		if (GameActivity.serverVer.equals("")
				|| GameActivity.serverVerString.equals(""))
			return false;
		// 版本号不同时说明需要更新了
		return !GameActivity.localVer.equals(GameActivity.serverVer)
				|| !GameActivity.localVerString.equals(GameActivity.serverVerString);
	}

	/**
	 * Sends param as a UTF-8 form body and returns the response body only for status 200. Any
	 * other status or an I/O error returns the marker "FAILED,", so callers recognise failure by
	 * that text, not by null.
	 */
	public static String httpPost(String url, List<NameValuePair> param) {
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200)
				return EntityUtils.toString(httpResponse.getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "FAILED,";
	}

	/**
	 * Returns the body decoded as UTF-8 for status 200, and an empty string for any other status
	 * or I/O error. In getServerURL, an empty result makes JSON parsing throw, which leads into
	 * its catch branch.
	 */
	public static String httpGet(String url) {
		HttpGet http = new HttpGet(url);
		try {
			HttpResponse httpResponse = new DefaultHttpClient().execute(http);
			if (httpResponse.getStatusLine().getStatusCode() == 200)
				return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		}
		return "";
	}

	/**
	 * Builds the map of files to download. It fetches the server's filelist.dz, config.cfg and
	 * version record and saves them undecoded into update_tmp. It then decodes the server list as
	 * a JSON object mapping relative paths to hashes. Entries whose hash matches the installed
	 * filelist.dz are dropped, and each remaining one maps a server URL to a staging file. If the
	 * server list can't be read, the map is empty.
	 */
	public static Map<URL, File> getMD5FileList() {
		Map<URL, File> fileList = new HashMap<URL, File>();
		String fileString = readServerFile(GameActivity.serverURL
				+ "filelist.dz");
		if (fileString != null) {
			String configString = readServerFile(GameActivity.serverURL
					+ "config.cfg");// 读取config.cfg
			// These metadata files are only staged here; cutTempToBuild moves them into the client
			// folder after the content files copy successfully.
			writeFileData("/data/data/com.galberix/files/client/update_tmp/config.cfg", configString);
			writeFileData("/data/data/com.galberix/files/client/update_tmp/filelist.dz", fileString);
			String fileSignString = readServerFile(GameActivity.serverURL
					+ Constance.PATH_LOCAL_SERVER_VER);
			writeFileData("/data/data/com.galberix/files/client/update_tmp/"
					+ Constance.PATH_LOCAL_SERVER_VER, fileSignString);

			String local_fileString = readFileData("/data/data/com.galberix/files/client/filelist.dz");
			String server_fileString = decodeString(fileString);

			Map<String, String> md5List = new HashMap<String, String>();
			try {
				JSONObject serverListJson = new JSONObject(server_fileString);
				Iterator<?> it = serverListJson.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					// The three metadata files are staged above and installed separately, so they
					// are kept out of the download list.
					if (!key.equals("filesign.dz") 
							&& !key.equals("filelist.dz")
							&& !key.equals("config.cfg")) {
						md5List.put(key, serverListJson.getString(key));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// readFileData returns null when no installed list exists; that skips this pruning and
			// leaves every server entry to be downloaded.
			if (local_fileString != null) {
				String local_filelist = decodeString(local_fileString);
				try {
					JSONObject localListJson = new JSONObject(local_filelist);
					Iterator<?> it = localListJson.keys();
					while (it.hasNext()) {
						String key = it.next().toString();
						// Only keys present on both sides are compared: local-only keys are
						// ignored and server-only keys stay in the list.
						if (md5List.containsKey(key)) {
							// md5匹配的就不需要更新
							if (localListJson.getString(key).equals(
									md5List.get(key))) {
								md5List.remove(key);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			for (Map.Entry<String, String> entry : md5List.entrySet()) {
				String file_path = entry.getKey();
				String url = GameActivity.serverURL + file_path;
				String filepath = "/data/data/com.galberix/files/client/update_tmp/"
						+ file_path;
				try {
					File file = new File(filepath);
					// Keys come from the server list, so any path that resolves outside
					// update_tmp, such as one containing "../", is skipped rather than written
					// elsewhere.
					if (!isInsideDir(new File("/data/data/com.galberix/files/client/update_tmp/"), file)) {
						continue;
					}
					fileList.put(new URL(url), file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return fileList;
		}
		return fileList;
	}

	/**
	 * Compares canonical paths so that "." and ".." segments are resolved first. Appending the
	 * separator stops a sibling such as "update_tmp2" from matching the prefix "update_tmp".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(dirPath);
	}

	/**
	 * Returns the lowercase hex MD5 of the file's bytes, 32 characters long. Returns null when the
	 * path is not a regular file or reading fails. Each digest byte prints as two hex digits, so
	 * 10 gives "0a" and -1 gives "ff".
	 */
	public static String getFileMD5(File file) {
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Formatter f = new Formatter();
		for (byte b : digest.digest()){
			f.format("%02x", b);
		}
		return f.toString();
	}
	
	/**
     * 把字符串写入文件，目录不存在就新建
     * @param fileName
     * @param message
     */
	public static void writeFileData(String fileName, String message){ 
		// Overwrites fileName with message in the platform default charset, creating missing
		// parent folders first. Errors are printed and swallowed; a null message leaves the file
		// truncated to empty.
		OutputStream outstream = null;
		try { 
			File file = new File(fileName);
			if (!file.exists()) {
				File dir = new File(file.getParent());
				if (!dir.exists()) {
					dir.mkdirs();
				}
			}
			outstream = new FileOutputStream(file);
			if (outstream != null) {
				outstream.write(message.getBytes());
				outstream.flush();
			}
		} 
		catch (Exception e) {
			e.printStackTrace(); 
		} finally {
			if (outstream != null){
				try {
					outstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
    /**
     * 读取文件内容
     * @param fileName
     * @return
     */
	public static String readFileData(String filename) {
        // Reads the whole file as UTF-8 text, or returns null when it is missing or unreadable.
        // The buffer is sized from available(), which for a local file stream is its remaining
        // length, and is filled by one read call.
        InputStream instream = null;
        try {
            File file = new File(filename);
            instream = new FileInputStream(file);
            int length = instream.available();
            byte[] buffer = new byte[length];
            instream.read(buffer);
            String res = EncodingUtils.getString(buffer, "UTF-8");
            return res;
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            try {
                if(instream != null){
                    instream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return null;
    }
	
    /**
     * 把一个临时文件夹的所有文件拷贝到版本文件夹
     */
	public static void cutTempToBuild() {
		// Content files are copied first, and the metadata files only if that succeeds. A failed
		// copy therefore keeps the old filelist.dz and filesign.dz, and the same files still
		// differ on the next check. Files in the staging folder are deleted whatever the outcome.
		if (copyFiles("/data/data/com.galberix/files/client/update_tmp/", "/data/data/com.galberix/files/client/")) {
			copyFile("/data/data/com.galberix/files/client/update_tmp/filelist.dz", "/data/data/com.galberix/files/client/filelist.dz");
			copyFile("/data/data/com.galberix/files/client/update_tmp/config.cfg", "/data/data/com.galberix/files/client/config.cfg");
			copyFile("/data/data/com.galberix/files/client/update_tmp/filesign.dz", "/data/data/com.galberix/files/client/filesign.dz");
		}
		deleteFiles("/data/data/com.galberix/files/client/update_tmp/");
	}
    
    /**
     * 递归复制所有文件到另一个文件夹
     * @param oldPath
     * @param newPath
     * @return
     */
    public static boolean copyFiles(String oldPath, String newPath) {
        // Recursively copies oldPath into newPath; both must end in '/' because names are appended
        // directly. Target folders are created as needed, and the version and file-list metadata
        // files are skipped. Returns false when the source is missing and stops at the first
        // failed copy; an empty folder counts as success.
        boolean copyResult = false;
        File root = new File(oldPath);
        // 如果不存在该文件夹和文件则返回false
        if(! root.exists()){
            return copyResult;
        }else{
            File[] currentFiles;
            currentFiles = root.listFiles();
            File targetDir = new File(newPath);
            if(!targetDir.exists()){
                targetDir.mkdirs();
            }
            copyResult = true;
            for(int i = 0; i < currentFiles.length; i++){
                if(currentFiles[i].isDirectory()){
                    copyResult = copyFiles( currentFiles[i].getPath() + "/", newPath + currentFiles[i].getName() + "/");
                }else{
                    // 不复制文件签名文件
                    if (currentFiles[i].getName().equals("filesign.dz") 
                            || currentFiles[i].getName().equals(Constance.PATH_LOCAL_SERVER_VER)
                            || currentFiles[i].getName().equals("filelist.dz")) {
                        continue;
                    }
                    copyResult = copyFile(currentFiles[i].getPath(), newPath + currentFiles[i].getName());
                }
                if (!copyResult) {
                    // 如果复制失败就可以认为剩余的文件也会复制失败
                    break;
                }
            }
        }
        return copyResult;
    }
    
    /**
     * 复制单个文件
     * @param oldPath
     * @param newPath
     * @return
     */
    public static boolean copyFile(String oldPath, String newPath) {  
        // Copies one file byte for byte, replacing any existing target, and returns true only when
        // the whole copy completed. The target's folder must already exist.
        boolean copyResult = false;
        InputStream inStream = null; // 读入原文件  
        FileOutputStream fs = null;  
        try {
            inStream = new FileInputStream(oldPath);  
            fs = new FileOutputStream(newPath);  
            byte[] buffer = new byte[1024];  
            int byteread = 0; // 读取的字节数  
            while ((byteread = inStream.read(buffer)) > 0) {  
                fs.write(buffer, 0, byteread);  
            }
            copyResult = true;
        } catch (Exception e) {
            e.printStackTrace(); 
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fs != null) {
                try {
                    fs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return copyResult;
    }
    
    /**
     * 删除所有文件
     * @param oldPath
     */
    public static void deleteFiles(String oldPath){
        // Deletes files recursively under oldPath but leaves every folder, including oldPath
        // itself, in place.
        File root = new File(oldPath);
        File[] currentFiles;
        currentFiles = root.listFiles();
        if(root.exists()){
            for(int i = 0; i < currentFiles.length; i++){
                if(currentFiles[i].isDirectory()){
                    deleteFiles( currentFiles[i].getPath() );
                }else{
                    currentFiles[i].delete();
                }
            }
        }
    }
    
    /**
     * 复制base版本到版本文件夹
     * @param mContext
     */
    public static void copyBaseVersion(Context mContext, String targetPath, String fromAsset){
        // The base files must be on disk before the version record is read from the copied
        // filesign.dz; boot.js is written last.
        copyBaseVersionRecursive(mContext, targetPath, fromAsset);
        // 读取版本文件
        getLocalVersion("/data/data/com.galberix/files/client/filesign.dz");
        updateJsInfomation();
    }
    
    /**
     * 递归复制base版本到版本文件夹
     * @param mContext
     * @param targetPath
     * @param fromAsset
     */
    public static void copyBaseVersionRecursive(Context mContext, String targetPath, String fromAsset){
        // Copies an asset folder tree into targetPath, which should end in '/' because child paths
        // are appended directly. An empty fromAsset means the asset root, so no leading '/' is
        // added. Each entry is first opened as a file; if that fails, it is treated as a folder
        // and copied recursively. Existing target files are deleted and replaced.
        InputStream in = null;
        OutputStream out = null;
        String[] files = null; 
        try {
            files = mContext.getResources().getAssets().list(fromAsset);
        } catch (IOException e) {
        	return;
        }
        File mWorkingPath = new File(targetPath);
        // if this directory does not exists, make one.
        if (!mWorkingPath.exists()) {
            if (!mWorkingPath.mkdirs()) {
            }
        }
        for (int i = 0; i < files.length; i++) {
            String fileName = files[i];
            try {  
            	if (fromAsset.length() != 0) {  
                    in = mContext.getAssets().open(fromAsset + "/" + fileName);  
                } else {  
                    in = mContext.getAssets().open(fileName);  
                }
            } catch (IOException e) { 
            	// 无法作为文件打开时按文件夹递归复制
            	e.printStackTrace();
            	if (fromAsset.length() == 0) {
            		copyBaseVersionRecursive(mContext, targetPath + fileName + "/", fileName);
            	}else {
            		copyBaseVersionRecursive(mContext, targetPath + fileName + "/", fromAsset + "/" + fileName);
            	}
                continue;  
            }
            try {
                String outFileName = fileName;
                File outFile = new File(mWorkingPath, outFileName);
                // if file exists, delete first
                if (outFile.exists()) {
                    outFile.delete();
                }
                outFile.getParentFile().mkdirs();
                out = new FileOutputStream(outFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /*
     * 获取请求版本地址的方法
     */
    public static void getServerURL(Context mContext) {
        // 读取config.cfg
        InputStream instream = null;
        // Reads the bundled client/config.cfg asset, decodes it, and stores downURL and
        // productName_droid in Constance. It then requests SERVER_REQUEST_URL with _p and _x query
        // parameters. The reply's "downurl" becomes SERVER_VALUE, and PATH_SERVER_VER is that
        // value plus PATH_LOCAL_SERVER_VER. On any failure it requests SERVER_REQUEST_URL bare,
        // using whatever value it holds then.
        try {
            instream = mContext.getResources().getAssets().open("client/config.cfg");
            int length = instream.available();
            byte[] buffer = new byte[length];
            instream.read(buffer);
            String res = EncodingUtils.getString(buffer, "UTF-8");
            final String decodedConfigInfo = Utils.decodeString(res);
            JSONObject jsonObject = new JSONObject(decodedConfigInfo);
            
            String configURL = jsonObject.getString("downURL");
            if(configURL != null){
                Constance.SERVER_REQUEST_URL = configURL;
            }
            String productName = jsonObject.getString("productName_droid");
            if(productName != null){
                Constance.REQUEST_P = productName;
            }
            
            String requrl = Constance.SERVER_REQUEST_URL+"?_p="+Constance.REQUEST_P+"&_x="+Constance.REQUEST_X;
            String requestAnswer = httpGet(requrl);    //请求 
            JSONObject answerJson = new JSONObject(requestAnswer);
            String answerURL = answerJson.getString("downurl");

            Constance.SERVER_VALUE = answerURL;
            Constance.PATH_SERVER_VER = Constance.SERVER_VALUE+Constance.PATH_LOCAL_SERVER_VER;
        } catch (Exception e) {
            e.printStackTrace();
            // 出错时直接请求SERVER_REQUEST_URL获取服务器地址
            String requestAnswer = httpGet(Constance.SERVER_REQUEST_URL);    //请求 
            JSONObject answerJson;
            try {
                answerJson = new JSONObject(requestAnswer);
                String answerURL = answerJson.getString("downurl");
                Constance.SERVER_VALUE = answerURL;
                Constance.PATH_SERVER_VER = Constance.SERVER_VALUE+Constance.PATH_LOCAL_SERVER_VER;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } finally{
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * 解码Base64
     * @param s
     * @return
     */
    public static String decodeString(String s){
        // Base64-decodes s, passes the bytes through Security.init and returns them as text in the
        // default charset. Any failure, including null input, returns an empty string rather than
        // null, so JSON parsing of the result throws JSONException instead of
        // NullPointerException.
        byte[] js_data = null; 
        try { 
            byte[] b64_data = Base64.decode(s, Base64.DEFAULT); 
            js_data = Security.init(b64_data);
        } catch (Exception e){
        }
        return js_data == null ? "" : new String(js_data);
    }
    
    /**
     * 获取解码后的内容
     * @param fileName
     * @return
     */
    public static String getEncodeFileContent(String fileName) {
    	// Maps a logical file name to its stored file under the etc folder. The name is padded
    	// with '_' to a multiple of 16 characters: 10 characters gain 6, 20 gain 12, 16 gain none.
    	// It is then passed through init_. Any '/' in the Base64 result becomes '_' so the name
    	// stays one path segment, and trim drops the trailing newline that Base64.DEFAULT adds.
    	// Returns the decoded content, or null when the file doesn't exist.
    	int len = fileName.length();
    	if (len % 16 != 0) {
    		int needAdd = (1 + len / 16) * 16 - len;
    		for (int i = 0; i < needAdd; i ++) {
    			fileName = fileName.concat("_");
    		}
    	}
    	String encodeFileName = init_(fileName).replaceAll("/", "_");
    	String filePath = "/data/data/com.galberix/files/client/etc/"+encodeFileName.trim();
    	
        String indexInfo = readFileData(filePath);
        if (indexInfo != null) {
            indexInfo = decodeString(indexInfo);
        }
		return indexInfo;
    }
    
    /**
     * 查找文件所在路径
     * @param file
     * @param filename
     * @return
     */
    public static String searchMyFile(File file ,String filename){ 
        // Depth-first search that returns the absolute path of the first file named filename, in
        // listFiles order, or null when none matches. Folders themselves never match.
        File[] allfile = file.listFiles(); 
        for (File keyfile : allfile) {
            if (keyfile.isDirectory()) {
                String found = searchMyFile(keyfile, filename);
                if (found != null)
                    return found;
            }else {
                if(keyfile.getName().equals(filename))
                    return keyfile.getAbsolutePath(); 
            }
        }
        return null; 
    }
    
    /**
     * Same decoding as decodeString, but it prints the stack trace on failure before returning an
     * empty string.
     */
    public static String init(String data) {
		byte[] js_data = null;
		try {
			byte[] b64_data = Base64.decode(data, Base64.DEFAULT);
		    js_data = Security.init(b64_data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return js_data == null ? "" : new String(js_data);
	}
    
    /**
     * Works in the opposite direction to init: it passes the raw bytes through Security.init_ and
     * Base64-encodes the result with DEFAULT flags. The text may therefore be wrapped and ends
     * with a newline.
     */
    public static String init_(String data) {
		byte[] js_data = null;
		try {
		    js_data = Base64.encode(Security.init_(data.getBytes()), Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new String(js_data);
	}
    
    
    /**
     * 游戏开始时获取config文件的跑游戏的重要信息
     */
    public static void getConfigCfgInfo() {
        // 读取config.cfg
        String configInfo = Utils.readFileData("/data/data/com.galberix/files/client/config.cfg");
        // Loads runtime settings from the installed config.cfg into Constance. getString throws on
        // a missing key, so fields before that key are set and the rest keep their old values.
        String decodedConfigInfo = Utils.decodeString(configInfo);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(decodedConfigInfo);
            Constance.GAME_NAME = jsonObject.getString("gameName");
            Constance.RUN_LIST = jsonObject.getString("runList_droid");
            Constance.INIT_RUN = jsonObject.getString("initRun");
            Constance.RUN_PARAMS = jsonObject.getString("runParams");
            Constance.shopKey = jsonObject.getString("shoplist");
            Constance.PRODUCT_NAME = jsonObject.getString("productName_droid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
