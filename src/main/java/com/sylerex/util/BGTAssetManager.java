package com.sylerex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies files out of an asset bundle to a writable location and hands back their absolute paths.
 */
public class BGTAssetManager {
	private File mDirPath;
	private AssetManager mAssets;
	private Context mContext;

	public BGTAssetManager(Context context){
		this.mContext = context;
		mAssets = mContext.getAssets();
	}

	/**
	 * Throws a RuntimeException if the package is not installed.
	 */
	public BGTAssetManager(Context context, String packageName) {
		
		try {
			Resources res = context.getPackageManager().getResourcesForApplication(packageName);
			mAssets = res.getAssets();
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("package not found : " + packageName, e);
		}
		this.mContext = context;
	}

	/**
	 * The directory must already exist and be writable, otherwise this throws. mContext stays
	 * null, so prepareAssetFile writes under dirPath.
	 */
	public BGTAssetManager(File dirPath, AssetManager assets) {
		if(!(dirPath.isDirectory() && dirPath.canWrite())){
			throw new RuntimeException("output path is directory : " + dirPath.isDirectory() +", can write : " + dirPath.canWrite());
		}
		this.mDirPath = dirPath;
		this.mAssets = assets;
	}

	/**
	 * Returns the path of the copy, or null if the copy fails (a partial copy is deleted). A file
	 * that already exists is never overwritten, even if the asset has changed.
	 */
	public String prepareAssetFile(String fileName) {
		File filePath;
		if(mContext != null){
			filePath = mContext.getFileStreamPath(fileName);
		}else{
			filePath = new File(mDirPath.getAbsolutePath() + File.separator + fileName);
		}
		
		if(!filePath.exists()){
			try (InputStream ins = mAssets.open(fileName);
					FileOutputStream ous = mContext != null ? mContext.openFileOutput(fileName, Context.MODE_PRIVATE)
							: new FileOutputStream(filePath)) {

				byte[] buffer = new byte[8192];
				int len = 0;
				while((len = ins.read(buffer)) != -1){
					ous.write(buffer, 0, len);
				}

			} catch (IOException e) {
				e.printStackTrace();
				filePath.delete();
				return null;
			}
		}

		return filePath.getAbsolutePath();
	}
}
