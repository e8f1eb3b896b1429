/*
 * Shows a scrollable viewport onto a larger image, with child areas drawn on top. The area's own
 * bounds are the viewport, and the content bounds place the image in page coordinates. paint must
 * run first: it builds the scroll view, inner container, blank sizing view and image view that
 * every later lifecycle call reads. Each lifecycle call is passed on to every child, with the
 * inner container as the child's parent.
 */
package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telsator.reader.IssueFiles;
import com.telsator.sharedlibrary.ErrorDialog;

import java.util.ArrayList;

/**
 * A scrollable area on a page, holding an image and child areas.
 */
public final class ScrollArea extends PageArea
{
	/**
	 * Raw list of child areas. Each element is cast to PageArea when iterated, so only PageArea
	 * objects may be added through getChildren.
	 */
	private ArrayList children = new ArrayList();
	private Bitmap bitmap;
	/**
	 * Scaled content bounds, recomputed from the pageContent values on each scale call and read by
	 * paint and scroll.
	 */
	private int contentX;
	private int contentY;
	private int contentWidth;
	private int contentHeight;
	// The content bounds in page coordinates, that every scale starts from.
	private int pageContentX;
	private int pageContentY;
	private int pageContentWidth;
	private int pageContentHeight;
	private FrameLayout container;
	private ImageView imageView;
	private View view;
	private TwoDScrollView scrollView;
	private String imageName;

	public ScrollArea(String theName, int theX, int theY, int theWidth, int theHeight)
	{
		super(theName, theX, theY, theWidth, theHeight);
	}

	public ArrayList getChildren()
	{
		return children;
	}

	/**
	 * Content bounds and children scale with the area, from their page coordinates by the scale
	 * given so far. The int casts truncate, so contentX 101 at scale 1.5 becomes 151.
	 */
	@Override
	public void scale(float scaleX, float scaleY)
	{
		super.scale(scaleX, scaleY);
		// this.scaleX is the field that super.scale has just set, not the parameter of the same
		// name. The children receive the parameter and scale themselves.
		contentX = (int)(pageContentX * this.scaleX);
		contentY = (int)(pageContentY * this.scaleY);
		contentWidth = (int)(pageContentWidth * this.scaleX);
		contentHeight = (int)(pageContentHeight * this.scaleY);
		for (PageArea elem : (ArrayList<PageArea>) children)
		{
			elem.scale(scaleX, scaleY);
		}
	}

	/**
	 * Set the X coordinate for the scrollable content.
	 * 
	 * @param theContentX
	 */
	public void setContentX(int theContentX)
	{
		// Both copies are set, so the value holds before any scale call and each later scale
		// starts from it.
		contentX = pageContentX = theContentX;
	}

	@Override
	public void paint(FrameLayout theContainer)
	{
		/*
		 * The contentX, Y, Width and Height define the area containing the image and the child
		 * elements. The X, Y, width and height of this area are the scrollable bounds.
		 */ 
		int bgX = 0;
		int bgY = 0;
	    int newContentWidth = contentWidth;
	    int newContentHeight = contentHeight;
	    
	    ErrorDialog.logDebug("ScrollArea", "contentY = " + contentY);
	    ErrorDialog.logDebug("ScrollArea", "super.getY() = " + super.getY());
	    ErrorDialog.logDebug("ScrollArea", "super.getHeight() = " + super.getHeight());
	    ErrorDialog.logDebug("ScrollArea", "contentHeight = " + contentHeight);
	    
	    // Horizontally, with offset = contentX - X, there are two cases. Content that ends inside
	    // the viewport widens the container to W - offset: X 100, W 400, contentX 150 and width
	    // 200 give 350 and bgX 50. Content that reaches the right edge with a positive offset is
	    // widened by the offset: width 500 gives 550 and bgX 50.
	    if (contentWidth + (contentX - super.getX()) < super.getWidth())
	    {
	    	newContentWidth =  contentWidth + (super.getWidth() - (contentWidth + (contentX - super.getX())));
	    	if (contentX < super.getX())
	    	{
	    		bgX = 0;
	    	}
	    	else
	    	{
	    		bgX = contentX - super.getX();
	    	}
	    }
	    else
	    {
	    	if (contentX - super.getX() > 0)
	    	{
	    		newContentWidth = contentWidth + (contentX - super.getX());
	    		bgX = contentX - super.getX();
	    	}
	    }

	    // The vertical bounds follow the same rule, using contentY, Y, height and bgY.
	    if (contentHeight + (contentY - super.getY()) < super.getHeight())
	    {
	    	newContentHeight =  contentHeight + (super.getHeight() - (contentHeight + (contentY - super.getY())));
	    	if (contentY < super.getY())
	    	{
	    		bgY = 0;
	    	}
	    	else
	    	{
	    		bgY = contentY - super.getY();
	    	}
	    		ErrorDialog.logDebug("ScrollArea", "bgY = 0");
	    }
	    else
	    {
	    	if (contentY - super.getY() > 0)
	    	{
	    		newContentHeight = contentHeight + (contentY - super.getY());
	    		bgY = contentY - super.getY();
	    		ErrorDialog.logDebug("ScrollArea", "bgY = " + (contentY - super.getY()));
	    	}
	    	else
	    	{
	    		ErrorDialog.logDebug("ScrollArea", "bgY = 0");
	    	}
	    }
	    
		ErrorDialog.logDebug("Reader", "bgX: " + bgX + " - bgY: " + bgY + " - contentWidth: " + contentWidth + " - contentheight: " + contentHeight + " - newContentWidth: " + newContentWidth + " - newContentHeight: " + newContentHeight);
		scrollView = new TwoDScrollView(theContainer.getContext());
		// The scroll view covers only the area's own bounds, so only that part of the container is
		// visible.
		FrameLayout.LayoutParams svLayoutParams = new FrameLayout.LayoutParams(super.getWidth(), super.getHeight());
		svLayoutParams.setMargins(super.getX(), super.getY(), 0, 0);
		svLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		scrollView.setLayoutParams(svLayoutParams);
		container = new FrameLayout(theContainer.getContext());
		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(newContentWidth, newContentHeight);
		// The padding moves the container's content right by bgX and down by bgY.
		container.setPadding(bgX, bgY, 0, 0);
		container.setLayoutParams(containerParams);
		//----- First add a View to be able to align the scrollbars if needed.
		view = new View(theContainer.getContext());
		FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(newContentWidth, newContentHeight);
		view.setLayoutParams(viewParams);
		container.addView(view);
		//----- Second load the image into an image view
		imageView = new ImageView(theContainer.getContext());
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(imageParams);
		// The bitmap uses the same scale fields that scale applied to the content bounds.
		bitmap = IssueFiles.loadScaledBitmap(imageName, scaleX, scaleY);
		imageView.setImageBitmap(bitmap);
		container.addView(imageView);
		
		//----- addContent
		scrollView.addView(container);
		theContainer.addView(scrollView);
		//----- create and add all children on top of the content.
		for (PageArea elem : (ArrayList<PageArea>) children)
		{
			elem.paint(container);
		}
		
		//----- setOnclickListener.
		container.setOnClickListener(new ScrollAreaClickListener());
		ErrorDialog.logDebug("Reader", "Paint scrollArea");
	}

	public void setImageName(String theImageName)
	{
		imageName = theImageName;
	}

	@Override
	public void scroll(FrameLayout theContainer)
	{
		// Scrolls by the amount the content starts left of or above the area, and by 0 otherwise.
		// For example, contentX 40 and X 100 give 60.
		scrollView.scrollTo(contentX < super.getX()?super.getX()-contentX:0, contentY < super.getY()?super.getY()-contentY:0);
		ErrorDialog.logDebug("Reader", "Scroll to: " +  (contentX < super.getX()?super.getX()-contentX:0) + "," + (contentY < super.getY()?super.getY()-contentY:0));
		
		ErrorDialog.logDebug("Reader", "Size of container: " + container.getWidth() + " - " + container.getHeight());
		//----- Let all children scroll too.
		for (PageArea child : (ArrayList<PageArea>) children)
		{
			child.scroll(container);
		}
	}

	@Override
	public void suspend(FrameLayout theContainer)
	{
		for (PageArea child : (ArrayList<PageArea>) children)
		{
			child.suspend(container);
		}
	}

	@Override
	public void destroy(FrameLayout theContainer)
	{
		// Children are destroyed while the inner container still exists. Because the references
		// are then dropped, paint must run again before any other lifecycle call.
		for (PageArea child : (ArrayList<PageArea>) children)
		{
			child.destroy(container);
		}
		if (bitmap!=null)
		{
			imageView.setImageDrawable(null);
			bitmap.recycle();
			bitmap = null;
		}
		scrollView=null;
		container=null;
		view=null;
		imageView=null;
	}

	@Override
	public void resume(FrameLayout theContainer)
	{
		// The blank view, image and scroll view are added again only when the scroll view has no
		// parent. The children resume into the inner container in every case.
		if (scrollView.getParent()==null)
		{
			container.addView(view);
			container.addView(imageView);
			theContainer.addView(scrollView);
		}
		for (PageArea child : (ArrayList<PageArea>) children)
		{
			child.resume(container);
		}
	}
	public void setContentY(int theContentY)
	{
		contentY = pageContentY = theContentY;
	}

	@Override
	public void detach(FrameLayout theContainer)
	{
		for (PageArea child : (ArrayList<PageArea>) children)
		{
			child.detach(container);
		}
		// Removes the blank view, the image and any views the children left in the inner
		// container.
		container.removeAllViews();
	}

	/**
	 * Set the width for the scrollable content.
	 * 
	 * @param theContentWidth
	 */
	public void setContentWidth(int theContentWidth)
	{
		contentWidth = pageContentWidth = theContentWidth;
	}

	@Override
	public void show(FrameLayout theContainer)
	{
		for (PageArea child : (ArrayList<PageArea>) children)
		{
			child.show(container);
		}
	}

	public void setContentHeight(int theContentHeight)
	{
		contentHeight = pageContentHeight = theContentHeight;
	}

	@Override
	public void hide(FrameLayout theContainer)
	{
		for (PageArea child : (ArrayList<PageArea>) children)
		{
			child.hide(container);
		}
	}
}
