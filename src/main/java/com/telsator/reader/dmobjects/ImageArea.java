/*
 * Shows an image on a page and passes taps on it to its hotspot. resume builds a new ImageView at
 * the area's bounds, loads a bitmap scaled by the area's scale fields and adds the view to the
 * container. destroy and detach both go through clearImage. setHotspot must run before resume,
 * because resume reads hotspot.isClickable().
 */
package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.reader.IssueFiles;
import com.telsator.reader.ReaderActivity;

/**
 * Visual representation of an image, belonging to an ActiveArea (its hotspot).
 */
public final class ImageArea extends PageArea
{
	private String imagePath;
	private ImageView imageView;
	private Bitmap bitmap;
	ActiveArea hotspot;

	/**
	 * Each step checks for null, so a call before resume or a second call changes nothing. The
	 * drawable is cleared before the bitmap is recycled, so the view no longer refers to it.
	 */
	private void clearImage(FrameLayout theContainer)
	{
		if (imageView!=null)
		{
			if (imageView.getParent()!=null)
			{
				theContainer.removeView(imageView);
			}
			imageView.setImageDrawable(null);
		}
		if (bitmap!=null)
		{
			bitmap.recycle();
			bitmap=null;
		}
		imageView=null;
	}

	@Override
	public void paint(FrameLayout theContainer)
	{
	}

	public void setHotspot(ActiveArea hotspot)
	{
		this.hotspot = hotspot;
	}
	/**
	 * Sets the path to where the image of asset is found.
	 * 
	 * @param theImagePath Image name
	 */
	public void setImagePath(String theImagePath)
	{
		imagePath = theImagePath;
	}

	@Override
	public void scroll(FrameLayout theContainer)
	{
	}

	@Override
	public void suspend(FrameLayout theContainer)
	{
	}

	@Override
	public void destroy(FrameLayout theContainer)
	{
		clearImage(theContainer);
	}

	@Override
	public void resume(FrameLayout theContainer)
	{
		imageView = new ImageView(theContainer.getContext());
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
		imageParams.setMargins(getX(), getY(), 0, 0);
		imageParams.gravity = Gravity.LEFT | Gravity.TOP;
		imageView.setLayoutParams(imageParams);
		bitmap = IssueFiles.loadScaledBitmap(imagePath, scaleX, scaleY);
		imageView.setImageBitmap(bitmap);
		// The image gets its own click listener only when the hotspot reports that it is not
		// clickable. In that case a tap on the image reaches the hotspot through
		// ImageAreaClickListener.
		if (!hotspot.isClickable())
		{
			imageView.setOnClickListener(new ImageAreaClickListener(this));
		}
		if (ReaderActivity.getInstance().isKeepUnderlyingActive() == true)
		{
			imageView.setOnTouchListener(ReaderActivity.getInstance().getTouchListener());
		}
		theContainer.addView(imageView);
	}

	@Override
	public void detach(FrameLayout theContainer)
	{
		clearImage(theContainer);
	}

	@Override
	public void show(FrameLayout theContainer)
	{
	}

	@Override
	public void hide(FrameLayout theContainer)
	{
	}
}
