/*
 * Hotspot page object driven by the PageArea lifecycle. resume places an optional tap view at its
 * box; activate builds openFrame inside the container holding the popup, children and close
 * button, and deactivate tears them down again. container is set by paint or resume and cleared by
 * destroy; activate needs it, and a non-null openFrame marks the open state. scale passes its
 * factors on to the popup, image, close button and children, so they stay in step with the
 * hotspot.
 */
package com.telsator.reader.dmobjects;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.reader.IssueFiles;
import com.telsator.reader.ReaderActivity;

import java.util.ArrayList;

/**
 * A hotspot. It shows its activearea image; a tap on the hotspot or on that image opens it: the
 * popup image, the child objects and the close button appear, and the close button closes it
 * again. active is true while it is open.
 */
public class ActiveArea extends PageArea
{
	private ActiveAreaList areaList;
	/**
	 * Untyped list holding PageArea objects; the loops cast it when iterating.
	 */
	private ArrayList children = new ArrayList();
	private String url;
	private boolean autoPopup;
	private ImageArea popup = new ImageArea();
	private CloseButton closeButton;
	private ImageArea imageArea;
	/* Package */ boolean active;
	private FrameLayout container;
	private ImageView tapView;
	// Holds the popup, the children and the close button while the hotspot is open.
	private FrameLayout openFrame;

	public ActiveArea(String theName, int theX, int theY, int theWidth, int theHeight)
	{
		super(theName, theX, theY, theWidth, theHeight);
		// The popup always exists and points back to this hotspot.
		popup.setHotspot(this);
	}

	public void setAreaList(ActiveAreaList theAreaList)
	{
		areaList = theAreaList;
	}

	public ArrayList getChildren()
	{
		return children;
	}

	/**
	 * The image shown in the hotspot's own box.
	 */
	public void setUrl(String theUrl)
	{
		url = theUrl;
	}

	public void setAutoPopup(boolean theAutoPopup)
	{
		autoPopup = theAutoPopup;
	}

	public ImageArea getPopup()
	{
		return popup;
	}

	public CloseButton getCloseButton()
	{
		return closeButton;
	}

	public void setCloseButton(CloseButton theCloseButton)
	{
		closeButton = theCloseButton;
		// The back link lets the close button's tap call deactivate on this hotspot.
		closeButton.hotspot = this;
	}

	public ImageArea getImageArea()
	{
		return imageArea;
	}

	public void setImageArea(ImageArea theImageArea)
	{
		imageArea = theImageArea;
		imageArea.setHotspot(this);
	}

	/**
	 * A hotspot with a box of its own takes taps itself; otherwise its image passes them on.
	 */
	public boolean isClickable()
	{
		// Uses the scaled box, so a box 1 wide at scale 0.5 gives (int)0.5 = 0 and is not
		// clickable.
		return getWidth() > 0 && getHeight() > 0;
	}

	/**
	 * Open the hotspot.
	 */
	public void activate()
	{
		// Before paint or resume there is no container to open into, and a second activate while
		// open does nothing rather than stacking frames.
		if (container == null || openFrame != null)
		{
			return;
		}
		active = true;
		openFrame = new FrameLayout(container.getContext());
		container.addView(openFrame);
		popup.resume(openFrame);
		// Every child is painted before any is resumed, shown or scrolled.
		for (PageArea child : (ArrayList<PageArea>) children)
		{
			child.paint(openFrame);
		}
		for (PageArea child : (ArrayList<PageArea>) children)
		{
			child.resume(openFrame);
			child.show(openFrame);
			child.scroll(openFrame);
		}
		if (closeButton != null)
		{
			closeButton.resume(openFrame);
		}
	}

	/**
	 * Close the hotspot.
	 */
	public void deactivate()
	{
		// Cleared before the early return, so the flag drops even when nothing was open.
		active = false;
		if (openFrame == null)
		{
			return;
		}
		// Each child leaves through hide, detach and destroy, the reverse of the steps in
		// activate.
		for (PageArea child : (ArrayList<PageArea>) children)
		{
			child.hide(openFrame);
			child.detach(openFrame);
			child.destroy(openFrame);
		}
		popup.destroy(openFrame);
		if (closeButton != null)
		{
			closeButton.destroy(openFrame);
		}
		// openFrame was added to container in activate and is removed from the same one.
		container.removeView(openFrame);
		openFrame = null;
	}

	@Override
	public void scale(float theScaleX, float theScaleY)
	{
		// The hotspot's own box takes the factors on top of its earlier scale.
		super.scale(theScaleX, theScaleY);
		popup.scale(theScaleX, theScaleY);
		if (imageArea != null)
		{
			imageArea.scale(theScaleX, theScaleY);
		}
		if (closeButton != null)
		{
			closeButton.scale(theScaleX, theScaleY);
		}
		for (PageArea child : (ArrayList<PageArea>) children)
		{
			child.scale(theScaleX, theScaleY);
		}
	}

	@Override
	public void paint(FrameLayout theContainer)
	{
		// Only the container is recorded here; views are made in resume.
		container = theContainer;
	}

	@Override
	public void resume(FrameLayout theContainer)
	{
		container = theContainer;
		if (imageArea != null)
		{
			imageArea.resume(theContainer);
		}
		// A zero-sized box gets no tap view, leaving taps to its image area.
		if (isClickable())
		{
			tapView = new ImageView(theContainer.getContext());
			tapView.setLayoutParams(getBoxLayoutParams());
			if (url != null)
			{
				// The box image is loaded with the accumulated scale factors.
				tapView.setImageBitmap(IssueFiles.loadScaledBitmap(url, scaleX, scaleY));
			}
			tapView.setOnClickListener(new ActiveAreaClickListener(this));
			// With keep-underlying-active on, a touch starting here also sets the reader's ignore
			// flag.
			if (ReaderActivity.getInstance().isKeepUnderlyingActive())
			{
				tapView.setOnTouchListener(ReaderActivity.getInstance().getTouchListener());
			}
			theContainer.addView(tapView);
		}
	}

	@Override
	public void show(FrameLayout theContainer)
	{
		// An autoPopup hotspot opens as soon as it is shown.
		if (autoPopup)
		{
			activate();
		}
	}

	@Override
	public void scroll(FrameLayout theContainer)
	{
	}

	@Override
	public void suspend(FrameLayout theContainer)
	{
		// Only children of an open hotspot have views to suspend.
		if (openFrame != null)
		{
			for (PageArea child : (ArrayList<PageArea>) children)
			{
				child.suspend(openFrame);
			}
		}
	}

	@Override
	public void hide(FrameLayout theContainer)
	{
		// Hiding closes the hotspot, so an open popup never outlives the shown page.
		deactivate();
	}

	@Override
	public void detach(FrameLayout theContainer)
	{
		// Removes what resume added; container stays set until destroy.
		if (imageArea != null)
		{
			imageArea.detach(theContainer);
		}
		if (tapView != null)
		{
			theContainer.removeView(tapView);
			tapView = null;
		}
	}

	@Override
	public void destroy(FrameLayout theContainer)
	{
		if (imageArea != null)
		{
			imageArea.destroy(theContainer);
		}
		// With container null, activate returns at once until paint or resume sets it again.
		container = null;
	}
}
