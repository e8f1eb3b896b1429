package com.telsator.reader;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.telsator.mainframe.MainFrame;
import com.telsator.sharedlibrary.ErrorDialog;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Every file access has two modes: bundled assets under "magazine/" while opening the last issue,
 * otherwise the file system relative to the reader's issue path.
 */
public final class IssueFiles {
	
	private static Closeable descriptorOwner;

	/**
	 * Load a bitmap from the issue and scale it.
	 * @param imgPath Path of the image relative to the issue.
	 * @param widthScale Scale factor for the width.
	 * @param heightScale Scale factor for the height.
	 * @return The scaled bitmap.
	 */
	public static Bitmap loadScaledBitmap(String imgPath, float widthScale, float heightScale) {

		ErrorDialog.logDebug("getBitmapFromFile","trying to get bitmap: "+imgPath + " scale: "+widthScale+"x"+heightScale);
		Bitmap bm;

		try {
			
			// Use the framework to decode from the file.
			bm = decodeBitmap(imgPath);

			// Scale the bitmap
			if ((widthScale != 1 || heightScale != 1) && bm != null) { 
				// The int cast truncates: an 800x600 bitmap scaled by 0.5 and 0.5 becomes 400x300,
				// and 0.333 times 100 gives 33.
				bm = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth() * widthScale), (int)(bm.getHeight() * heightScale), true);
			}
			
		} catch (OutOfMemoryError e) {
			
			ErrorDialog.logDebug("getBitmapFromFile","***** OutOfMemoryError for image: ["+imgPath+"] -> run garbage collector *****");
			System.gc(); // Collect the memory without showing error to the user.
			ErrorDialog.logDebug("getBitmapFromFile","load bitmap again...");
			
			// One retry after a garbage collection; a second OutOfMemoryError is not caught and
			// reaches the caller.
			bm = decodeBitmap(imgPath);
			
			if ((widthScale != 1 || heightScale != 1) && bm != null) { 
				bm = Bitmap.createScaledBitmap(bm, (int)(bm.getWidth() * widthScale), (int)(bm.getHeight() * heightScale), true);
			}
			
			ErrorDialog.logDebug("getBitmapFromFile","... result is success");
		}
		
		return bm;
	}
	
	private static Bitmap decodeBitmap(String path) {
		InputStream stream = null;
		try {
			if (MainFrame.getInstance().isOpeningLastIssue()) {
				stream = IssueFiles.openInputStream(path);
			}
			else {
				// Reads the issue path from the reader instance, so it only works once
				// ReaderActivity has been created.
				String fullPath = ReaderActivity.getInstance().getIssuePath() + path;
				stream = new FileInputStream(fullPath);
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			return BitmapFactory.decodeStream(stream);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Open an inputstream.
	 * @param path The file path relative to the issue.
	 * @return Handle on an file inputstream.
	 */
	public static InputStream openInputStream(String path) {
		// Kept outside the try so the failure log shows the full path that was attempted.
		String fullPath = path;
		try{
			if (MainFrame.getInstance().isOpeningLastIssue()) {
				// Read the file from the bundled assets.
				AssetManager am = MainFrame.getInstance().getResources().getAssets();
				fullPath = "magazine/" +  path;
				
				return am.open(fullPath);
			}
			else {
				fullPath = ReaderActivity.getInstance().getIssuePath() + path;
				return new FileInputStream(fullPath);
			}
			
		}
		catch (IOException e) {
			ErrorDialog.logDebug("Reader", "File: " + fullPath);
			e.printStackTrace();
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Callers must handle null for every failure.
		return null;
	}
	
	/**
	 * Check if the device is connected to a network.
	 * @return <code>True</code> If the device is connected to the net, <code>False</code>otherwise.
	 */
	public static boolean isNetworkAvailable() {
		
		ConnectivityManager conMan = (ConnectivityManager) MainFrame.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getActiveNetworkInfo();
		// False when there is no active network at all.
		return info != null && info.isConnected();
		
	}
	
	/**
	 * Redirect the Youtube url to the native Youtube application.
	 * @param androidContext The Android Context, useful for opening intents.
	 * @param webView The WebView, useful for reloading the current page.
	 * @param url The url from the webView.
	 * @return <code>True</code> if the url has been a Youtube url, so a redirect should be done,
	 * <code>false</code> if it was no Youtube url.
	 */
	public static boolean redirectYoutube(Context androidContext, WebView webView, String url) {
		
		// Is this an YouTube link?
		if (url.contains("s.youtube.") && url.contains("app=youtube_mobile") && url.contains("docid=")) {
			Uri movieUri = Uri.parse(url);
			String movieId = movieUri.getQueryParameter("docid");
			androidContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v="+movieId)));
			webView.reload();
			return true;
		}
		
		return false;
	}
	
	/**
	 * The returned descriptor belongs to the object that opened it, which is kept here so that the
	 * descriptor stays open while the caller hands it on, and closed by the next call.
	 */
	public static FileDescriptor getFileDescriptor(String path) {
		FileDescriptor result = null;
		try {
			if ( descriptorOwner != null ) {
				descriptorOwner.close();
				descriptorOwner = null;
			}
			if ( MainFrame.getInstance().isOpeningLastIssue() ) {
				AssetManager am = MainFrame.getInstance().getResources().getAssets();
				String fullPath = "magazine/" +  path;
				AssetFileDescriptor afd = am.openFd(fullPath);
				if ( afd != null ) {
					descriptorOwner = afd;
					result = afd.getFileDescriptor();
				}
			} else {
				String fullPath = ReaderActivity.getInstance().getIssuePath() + path;
				FileInputStream stream = new FileInputStream(fullPath);
				descriptorOwner = stream;
				result = stream.getFD();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static AssetFileDescriptor getAssetFileDescriptor(String path) {
		AssetFileDescriptor result = null;
		try {
			// Outside the last-issue mode no descriptor is opened and null is returned.
			if ( MainFrame.getInstance().isOpeningLastIssue() ) {
				AssetManager am = MainFrame.getInstance().getResources().getAssets();
				String fullPath = "magazine/" +  path;
				result = am.openFd(fullPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Return the correct url depending on whether the app is local or regular.
	 * @param path The path part of the url, which is the same for both modes.
	 * @return The full url.
	 */
	public static String getFileUrl(String path) {
		if (MainFrame.getInstance().isOpeningLastIssue()) {
			return "file:///android_asset/magazine/" + path;
		} else {
			return "file:/" + ReaderActivity.getInstance().getIssuePath() + path;
		}
	}
	
	/**
	 * Check if the path starts with 'file://', 'http://' or with 'https://'.
	 * If the path is a http url, return false.
	 * @param path The path to be checked.
	 * @return <code>True</code> if the url is not http, <code>False</code> otherwise.
	 */
	public static boolean isLocalPath(String path) {
		boolean isLocal = path.startsWith("file://");
		isLocal = isLocal || (!path.startsWith("http://") && !path.startsWith("https://"));
		return isLocal;
	}

}
