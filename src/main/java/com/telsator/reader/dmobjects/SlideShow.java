/*
 * Shows a slideshow area on the page and opens its full-screen images on tap. resume adds an image
 * view to the holder showing the first slide's in-page image, scaled by the area's scale. A tap
 * collects every slide's full-screen image, in list order, and hands them to the shared FlipViewer
 * popup. destroy removes the view and frees the bitmap; the other lifecycle calls do nothing.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.reader.IssueFiles;
import com.telsator.reader.ReaderActivity;

import java.util.ArrayList;

/**
 * Shows the in-page image of its first slide; a tap opens the full-screen images of the slides in
 * the FlipViewer popup.
 */
public final class SlideShow extends PageArea implements View.OnClickListener
{
	/**
	 * Raw list that callers fill through getSlides; the casts in onClick and resume assume every
	 * element is a Slide.
	 */
	private ArrayList slides = new ArrayList();
	private ImageView imageView;
	private Bitmap bitmap;

	public SlideShow(String theName, int theX, int theY, int theWidth, int theHeight)
	{
		super(theName, theX, theY, theWidth, theHeight);
	}

	public ArrayList getSlides()
	{
		return slides;
	}

	@Override
	public void onClick(View v)
	{
		ArrayList<String> images = new ArrayList<String>();
		for (Slide slide : (ArrayList<Slide>) slides)
		{
			images.add(slide.fullscreenImage);
		}
		ReaderActivity.getInstance().getFlipViewer().showImages(this, images);
	}

	@Override
	public void resume(FrameLayout theContainer)
	{
		imageView = new ImageView(theContainer.getContext());
		imageView.setLayoutParams(getBoxLayoutParams());
		if (!slides.isEmpty())
		{
			// Only the first slide's in-page image is loaded here; scaleX and scaleY are inherited
			// from PageArea.
			bitmap = IssueFiles.loadScaledBitmap(((Slide) slides.get(0)).inPageImage, scaleX, scaleY);
			imageView.setImageBitmap(bitmap);
		}
		imageView.setOnClickListener(this);
		if (ReaderActivity.getInstance().isKeepUnderlyingActive())
		{
			imageView.setOnTouchListener(ReaderActivity.getInstance().getTouchListener());
		}
		theContainer.addView(imageView);
	}

	@Override
	public void destroy(FrameLayout theContainer)
	{
		if (imageView != null)
		{
			theContainer.removeView(imageView);
			// The drawable is cleared first, so the view no longer refers to the bitmap that is
			// recycled below.
			imageView.setImageDrawable(null);
			imageView = null;
		}
		if (bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public void paint(FrameLayout theContainer)
	{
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
	public void detach(FrameLayout theContainer)
	{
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
