/*
 * Builds file paths under the app's external storage and fetches gateway videos on demand. Video
 * and message files live in folders beside the external cache directory, created on first use.
 * getVideoFile combines the naming scheme, the path lookup and a download when the file is not
 * there yet.
 */
package com.brinonix.homesys.data.storage;

import android.content.Context;

import com.brinonix.homesys.download.VideoDownloadRequest;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Centralize all file path generation
 */
public class StorageUtils {
	
	public static final String VIDEO_EXTENSION = ".mp4";
	public static final String AUDIO_EXTENSION = ".3gp";
	public static final String VIDEO_TYPE = "MP4";

	private static final String VIDEO_DIR = "videos";

	/**
	 * 
	 * @param context
	 * @param videoFileName
	 * @return absolute path of the file
	 */
	public static String getFilePath(Context context, String videoFileName) {

		// The base is the parent of the external cache directory, so "videos" sits next to the
		// cache folder rather than inside it.
		File folderTemp = context.getExternalCacheDir();
		folderTemp = new File(folderTemp.getParent());
		File folderVideo = new File(folderTemp.getPath()+"/"+VIDEO_DIR);

		if (!folderVideo.exists()) {
			// Created only when missing; later calls reuse the folder.
			folderVideo.mkdir();
			folderVideo.setWritable(true);
		}

		// The file name is appended with "/" as given; the file itself is not checked.
		return folderVideo.getPath()+"/"+videoFileName;
	}

	public static String getVideoFilePath(Context context, int gatewayId, String videoDate) {
		return getFilePath(context, getVideoFileName(gatewayId, videoDate));
	}

	public static String getVideoFileName(int gatewayId, String videoDate) {
		// For example, gateway 7 with videoDate "123" gives "g7-v123.mp4".
		return "g"+gatewayId+"-v"+videoDate+VIDEO_EXTENSION;
	}

	/**
	 * Returns the local path of the video, downloading it first if it is absent.
	 */
	public static String getVideoFile(Context context, String videoUrl, int gatewayId, String videoDate) throws FileNotFoundException {

        // A null or empty URL fails before any file access.
        if (videoUrl == null || videoUrl.equals("")) {
            throw new FileNotFoundException("No video url found : "+videoUrl);
        }

		String videoFileName = getVideoFileName(gatewayId, videoDate);
		String filePath = getFilePath(context, videoFileName);
		File videoFile = new File(filePath);
		if (!videoFile.exists()) {
			VideoDownloadRequest.downloadFile(context, videoUrl, videoFile);
		}
		// Checked again after the download call, so a download that left no file ends in
		// FileNotFoundException.
		if (!videoFile.exists()) {
			throw new FileNotFoundException("No video file found with the name : "+videoFileName);
		}
		return filePath;
	}

	/**
	 * Same layout as getFilePath, with the folder named by type and the file named messageId plus
	 * ".3gp", the same suffix as AUDIO_EXTENSION.
	 */
	public static String getFileMessagePath(Context context, String type, String messageId) {
		File folderTemp = context.getExternalCacheDir();
		folderTemp = new File(folderTemp.getParent());
		File folderVideo = new File(folderTemp.getPath()+"/"+type);

		if (!folderVideo.exists()) {
			folderVideo.mkdir();
			folderVideo.setWritable(true);
		}

		return folderVideo.getPath()+"/"+messageId+".3gp";
	}
}
