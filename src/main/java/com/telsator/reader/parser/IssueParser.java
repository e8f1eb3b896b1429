/*
 * Builds an Issue tree from an XML document in a single forward pass of an XmlPullParser. An
 * if-else chain on each start tag's name creates items, pages and page objects. Leaf values are
 * routed by their enclosing tag, which is tracked with a depth counter and a stack of enclosing
 * tag names. A second stack holds the list that new page objects are added to, so objects nest
 * under pages, scroll areas and hotspots. Scratch variables carry an object's id, type and bounds
 * until its type tag creates the object, and any exception stops parsing but still returns what
 * was built.
 */
package com.telsator.reader.parser;

import com.telsator.reader.model.Element;
import com.telsator.reader.model.Hyperlink;
import com.telsator.reader.model.Image;
import com.telsator.reader.issue.Issue;
import com.telsator.reader.model.Item;
import com.telsator.reader.model.Page;
import com.telsator.reader.dmobjects.ActiveArea;
import com.telsator.reader.dmobjects.ActiveAreaList;
import com.telsator.reader.dmobjects.ActiveElement;
import com.telsator.reader.dmobjects.AudioArea;
import com.telsator.reader.dmobjects.CloseButton;
import com.telsator.reader.dmobjects.DelegatingArea;
import com.telsator.reader.dmobjects.ImageArea;
import com.telsator.reader.dmobjects.LinkArea;
import com.telsator.reader.dmobjects.Movie;
import com.telsator.reader.dmobjects.ScrollArea;
import com.telsator.reader.dmobjects.Slide;
import com.telsator.reader.dmobjects.SlideShow;
import com.telsator.reader.dmobjects.StoryLinkArea;
import com.telsator.sharedlibrary.ErrorDialog;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds only a static helper and one static entry point; all parse state lives in locals of
 * parseIssue, so separate calls share nothing through this class.
 */
public final class IssueParser {

    /**
     * Parses a decimal string and truncates it toward zero, so "12.7" gives 12 and "-3.9" gives
     * -3. NaN becomes 0 and values beyond the int range clamp, so "1e10" gives 2147483647. Null or
     * non-numeric text throws, which ends parseIssue through its catch block.
     */
    private static int parseFloatToInt(final String toParse) {
        return (int) Float.parseFloat(toParse);
    }

    /**
     * Reads the document from data and returns the Issue built from it. It returns null if no pull
     * parser can be created, or if parsing stopped before an issue root tag was accepted.
     */
    public static Issue parseIssue(final Reader data) {
        XmlPullParser parser;
        Issue issue = null;
        // The top of this stack is the list that new page objects are added to. Pages of either
        // orientation, scroll areas and hotspots push their child list, and the end tag of one of
        // them pops one entry, so pushes and pops must stay paired.
        Stack<ArrayList> structure = new Stack<ArrayList>();
        // Holds one enclosing tag name per nesting level entered. The root start tag pushes the
        // initial empty currentTag, so one entry, the empty string, is still left after the root
        // closes.
        Stack<String> structureTags = new Stack<String>();
        ErrorDialog.logDebug("Parser", "parse()");

        try {
            // A fresh parser is made per call; if the factory fails, nothing is parsed and null is
            // returned.
            parser = XmlPullParserFactory.newInstance().newPullParser();
        } catch (XmlPullParserException ex) {
            ex.printStackTrace();
            return null;
        }

        try {
            parser.setInput(data);
            // eventType advances only through parser.next() at the end of the loop. Branches that
            // call nextText() leave the parser on that element's end tag without updating
            // eventType, so that end tag never reaches the END_TAG branch.
            int eventType = parser.getEventType();

            // After each start tag, currentTag holds that element's name and lastTag the name of
            // its enclosing element. The next start tag turns currentTag back into its own
            // enclosing tag before the branches run.
            String currentTag = "";
            String lastTag = "";
            // Depth of the last level change, compared with parser.getDepth() to tell whether a
            // tag goes deeper, stays level or goes up.
            int depth = 0;
            // The most recent object of each kind; child tags write into these, so a child tag
            // whose object was never created meets a null, throws and ends the parse.
            Item currentItem = null;
            Page currentPage = null;
            SlideShow currentSlideshow = null;
            Slide currentSlide = null;
            ActiveArea currentActiveArea = null;
            ActiveAreaList currentAreaList = null;
            ScrollArea currentScrollArea = null;
            Movie currentMovie = null;
            ActiveElement currentActiveElement = null;
            LinkArea currentLink = null;
            StoryLinkArea currentStoryLink = null;
            AudioArea currentAudio = null;
            DelegatingArea currentWebElement = null;
            // Scratch values of the current object element. They are never reset, so an object
            // that omits one reuses the previous object's value. They are copied into the page
            // object when its type tag starts, so they must appear before that tag.
            String objectType = "";
            String objectId = "";
            int x = 0;
            int y = 0;
            int width = 0;
            int height = 0;

            // One parser event per iteration; the loop ends at END_DOCUMENT or at the first
            // exception.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // currentTag becomes the tag enclosing the element being read
                    if (parser.getDepth() > depth) {
                        //one level deeper: the enclosing tag is added to the stack
                        structureTags.push(currentTag);
                        depth = parser.getDepth();
                    } else if (parser.getDepth() < depth) {
                        // A shallower start tag with no pop before it only resets depth and takes
                        // the enclosing tag from lastTag; the tag stack keeps its deeper entries.
                        depth = parser.getDepth();
                        currentTag = lastTag;
                    } else {
                        // A sibling at the same depth shares the previous element's enclosing tag.
                        // For example, after devicelandscapewidth at depth 2, lastTag is "issue",
                        // so devicelandscapeheight also sees currentTag "issue".
                        currentTag = lastTag;
                    }
                    // Saved so currentTag can become this element's name once the branches below
                    // have used the enclosing tag.
                    String name = parser.getName();

                    if (parser.getName().equals("issue")) {
                        // Concatenating with an empty string turns a missing attribute into
                        // "null", which fails the check. So a root without domversion, or with
                        // "2.0", throws before any Issue exists, and null is returned.
                        if (("" + parser.getAttributeValue(null, "domversion"))
                                .startsWith("1")) {
                            //DomVersion is ok (1.x) so we can continue to parse!
                        } else {
                            throw new Exception(
                                    "Parser is for dom version 1.x "
                                            + "and the provided xml uses dom version "
                                            + parser.getAttributeValue(null,
                                                    "domversion"));
                        }
                        // Created only at the root tag; a tag such as item or devicelandscapewidth
                        // read before it dereferences a null issue and ends the parse.
                        issue = new Issue();
                        issue.setEngineVersion(parser.getAttributeValue(null,
                                "engineversion"));
                    } else if (parser.getName().equals("devicelandscapewidth")) {
                        // The device sizes are stored as the raw element text, without number
                        // conversion.
                        issue.setDeviceLandscapeWidth(parser.nextText());
                    } else if (parser.getName().equals("devicelandscapeheight")) {
                        issue.setDeviceLandscapeHeight(parser.nextText());
                    } else if (parser.getName().equals("deviceportraitwidth")) {
                        issue.setDevicePortraitWidth(parser.nextText());
                    } else if (parser.getName().equals("deviceportraitheight")) {
                        issue.setDevicePortraitHeight(parser.nextText());
                    } else if (parser.getName().equals("devicepixeldensity")) {
                        // Called as a static method on Issue, so the density does not go through
                        // the issue instance built here.
                        Issue.setDevicePixelDensity(parser.nextText());
                    } else if (parser.getName().equals("issuedescription")) {
                        issue.setIssueDescription(parser.nextText());
                    } else if (parser.getName().equals("item")) {
                        // Ids, titles, descriptions, hyperlinks and pages that follow go to this
                        // item until the next item tag replaces it.
                        currentItem = new Item();
                        //adds item to issue
                        issue.getItems().add(currentItem);
                    } else if (parser.getName().equals("id")) {
                        // The enclosing tag decides who owns an id. Item ids are parsed as
                        // integers, object ids are kept as strings for the next page object, and
                        // ids in the other listed contexts are only consumed so the parser moves
                        // past them.
                        if (currentTag.equals("item")) {
                            // Integer.parseInt throws on text such as "3.0", ending the parse with
                            // the issue built so far.
                            currentItem.setId(Integer.parseInt(parser.nextText()));
                        } else if (currentTag.equals("object")) {
                            objectId = parser.nextText();
                        } else if (currentTag.equals("hyperlink")) {
                            parser.nextText();
                        } else if (currentTag.equals("activearea")) {
                            parser.nextText();
                        } else if (currentTag.equals("audio")) {
                            parser.nextText();
                        } else if (currentTag.equals("close")) {
                            parser.nextText();
                        } else if (currentTag.equals("popup")) {
                            parser.nextText();
                        } else if (currentTag.equals("scrollarea")) {
                            parser.nextText();
                        } else if (currentTag.equals("slide")) {
                            parser.nextText();
                        } else if (currentTag.equals("movie")) {
                            parser.nextText();
                        } else if (currentTag.equals("image")) {
                            parser.nextText();
                        } else if (currentTag.equals("page")) {
                            parser.nextText();
                        }
                    } else if (parser.getName().equals("title")) {
                        if (currentTag.equals("item")) {
                            currentItem.setTitle(parser.nextText());
                        } else if (currentTag.equals("audio")) {
                            parser.nextText();
                        }
                    } else if (parser.getName().equals("category")) {
                        // Written to the current item whatever the enclosing tag is.
                        currentItem.setCategory(parser.nextText());
                    } else if (parser.getName().equals("description")) {
                        if (currentTag.equals("item")) {
                            currentItem.setDescription(parser.nextText());
                        } else if (currentTag.equals("audio")) {
                            parser.nextText();
                        }
                    } else if (parser.getName().equals("author")) {
                        parser.nextText();
                    } else if (parser.getName().equals("intent")) {
                        if (currentTag.equals("item")) {
                            currentItem.setIntent(parser.nextText());
                        } else if (currentTag.equals("hyperlink")) {
                            parser.nextText();
                        }
                    } else if (parser.getName().equals("pages")) {
                        // container tag, its children are read one by one
                    } else if (parser.getName().equals("images")) {
                        // container tag, its children are read one by one
                    } else if (parser.getName().equals("elements")) {
                        // container tag, its children are read one by one
                    } else if (parser.getName().equals("stylesheet")) {
                        // container tag, its children are read one by one
                    } else if (parser.getName().equals("hyperlink")) {
                        // Replaces any earlier hyperlink of the item; its id, intent and url
                        // children only advance the parser.
                        currentItem.setHyperlink(new Hyperlink());
                    } else if (parser.getName().equals("page")) {
                        // container tag, its children are read one by one
                    } else if (parser.getName().equals("horizontalpage")) {
                        // Starts a page in the landscape list. Clearing currentAreaList makes the
                        // first hotspot after this tag start a fresh area list.
                        currentPage = new Page();
                        currentItem.getHorizontalPages().add(currentPage);
                        //all following elements are part of the page until the next page
                        structure.push(currentPage.getObjects());
                        currentAreaList = null;
                    } else if (parser.getName().equals("verticalpage")) {
                        currentPage = new Page();
                        currentItem.getVerticalPages().add(currentPage);
                        //all following elements are part of the page until the next page
                        structure.push(currentPage.getObjects());
                        currentAreaList = null;
                    } else if (parser.getName().equals("objects")) {
                        // container tag, its children are read one by one
                    } else if (parser.getName().equals("object")) {
                        // container tag, its children are read one by one
                    } else if (parser.getName().equals("type")) {
                        // Kept until the next type tag; only the link branch reads it, to choose
                        // between an ActiveElement and a LinkArea.
                        objectType = parser.nextText();
                    } else if (parser.getName().equals("pthumb")) {
                        // Applies to the most recent page of either orientation.
                        currentPage.setThumbnail(parser.nextText());
                    } else if (parser.getName().equals("ppreview")) {
                        currentPage.setPreview(parser.nextText());
                    } else if (parser.getName().equals("x")) {
                        // The enclosing tag picks the target: object bounds go to the scratch
                        // value, others to the current scroll area or to the current hotspot's
                        // popup, close button or image area. In any other context the element is
                        // not consumed, and its text event is ignored.
                        if (currentTag.equals("object")) {
                            // For example, <x>10.6</x> directly inside object sets x to 10.
                            x = parseFloatToInt(parser.nextText());
                        } else if (currentTag.equals("contentcoordinates")) {
                            currentScrollArea.setContentX(
                                    parseFloatToInt(parser.nextText()));
                        } else if (currentTag.equals("popup")) {
                            currentActiveArea.getPopup().setX(
                                    parseFloatToInt(parser.nextText()));
                        } else if (currentTag.equals("close")) {
                            currentActiveArea.getCloseButton().setX(
                                    parseFloatToInt(parser.nextText()));
                        } else if (currentTag.equals("activearea")) {
                            currentActiveArea.getImageArea().setX(
                                    parseFloatToInt(parser.nextText()));
                        }
                    } else if (parser.getName().equals("y")) {
                        if (currentTag.equals("object")) {
                            y = parseFloatToInt(parser.nextText());
                        } else if (currentTag.equals("contentcoordinates")) {
                            currentScrollArea.setContentY(
                                    parseFloatToInt(parser.nextText()));
                        } else if (currentTag.equals("popup")) {
                            currentActiveArea.getPopup().setY(
                                    parseFloatToInt(parser.nextText()));
                        } else if (currentTag.equals("close")) {
                            currentActiveArea.getCloseButton().setY(
                                    parseFloatToInt(parser.nextText()));
                        } else if (currentTag.equals("activearea")) {
                            currentActiveArea.getImageArea().setY(
                                    parseFloatToInt(parser.nextText()));
                        }
                    } else if (parser.getName().equals("width")) {
                        if (currentTag.equals("object")) {
                            width = parseFloatToInt(parser.nextText());
                        } else if (currentTag.equals("contentcoordinates")) {
                            currentScrollArea.setContentWidth(
                                    parseFloatToInt(parser.nextText()));
                        } else if (currentTag.equals("popup")) {
                            currentActiveArea.getPopup().setWidth(
                                    parseFloatToInt(parser.nextText()));
                        } else if (currentTag.equals("close")) {
                            currentActiveArea.getCloseButton().setWidth(
                                    parseFloatToInt(parser.nextText()));
                        } else if (currentTag.equals("activearea")) {
                            currentActiveArea.getImageArea().setWidth(
                                    parseFloatToInt(parser.nextText()));
                        } else if (currentTag.equals("horizontalpage")
                                || currentTag.equals("verticalpage")) {
                            currentPage.setWidth(parseFloatToInt(parser.nextText()));
                        }
                    } else if (parser.getName().equals("height")) {
                        if (currentTag.equals("object")) {
                            height = parseFloatToInt(parser.nextText());
                        } else if (currentTag.equals("contentcoordinates")) {
                            currentScrollArea.setContentHeight(
                                    parseFloatToInt(parser.nextText()));
                        } else if (currentTag.equals("popup")) {
                            currentActiveArea.getPopup().setHeight(
                                    parseFloatToInt(parser.nextText()));
                        } else if (currentTag.equals("close")) {
                            currentActiveArea.getCloseButton().setHeight(
                                    parseFloatToInt(parser.nextText()));
                        } else if (currentTag.equals("activearea")) {
                            currentActiveArea.getImageArea().setHeight(
                                    parseFloatToInt(parser.nextText()));
                        } else if (currentTag.equals("horizontalpage")
                                || currentTag.equals("verticalpage")) {
                            currentPage.setHeight(parseFloatToInt(
                                    parser.nextText()));
                        }
                    } else if (parser.getName().equals("storylink")) {
                        // Built from the scratch id and bounds and added to the list on top of the
                        // structure stack. Outside any page that stack is empty and peek() throws.
                        currentStoryLink =	new StoryLinkArea(
                                objectId,x,y,width,height);
                        structure.peek().add(currentStoryLink);
                    } else if (parser.getName().equals("itemid")) {
                        // itemid and pageindex go to the last story link whatever their enclosing
                        // tag is.
                        currentStoryLink.setStoryId(
                                Integer.parseInt(parser.nextText()));
                    } else if (parser.getName().equals("pageindex")) {
                        currentStoryLink.setTargetPage(
                                Integer.parseInt(parser.nextText()));
                    } else if (parser.getName().equals("scrollarea")) {
                        // Added to the current list, then pushed, so objects until its end tag
                        // become its children.
                        currentScrollArea =
                            new ScrollArea(objectId, x, y, width, height);
                        structure.peek().add(currentScrollArea);
                        structure.push(currentScrollArea.getChildren());
                    } else if (parser.getName().equals("url")) {
                        // The enclosing tag picks the target: image name, movie url, audio media
                        // id, hotspot url, popup image, close button url, image area image or web
                        // element url. A url under hyperlink is only consumed.
                        if (currentTag.equals("scrollarea")) {
                            currentScrollArea.setImageName(parser.nextText());
                        } else if (currentTag.equals("movie")) {
                            currentMovie.setUrl(parser.nextText());
                        } else if (currentTag.equals("audio")) {
                            currentAudio.setMediaId(parser.nextText());
                        } else if (currentTag.equals("hotspot")) {
                            currentActiveArea.setUrl(parser.nextText());
                        } else if (currentTag.equals("popup")) {
                            currentActiveArea.getPopup().setImagePath(parser.nextText());
                        } else if (currentTag.equals("close")) {
                            currentActiveArea.getCloseButton().setUrl(parser.nextText());
                        } else if (currentTag.equals("activearea")) {
                            currentActiveArea.getImageArea().setImagePath(parser.nextText());
                        } else if (currentTag.equals("hyperlink")) {
                            parser.nextText();
                        } else if (currentTag.equals("webelement")) {
                            currentWebElement.setUrl(parser.nextText());
                        }
                    } else if (parser.getName().equals("contentcoordinates")) {
                        // container tag, its children are read one by one
                    } else if (parser.getName().equals("movie")) {
                        // Added to the current list but not pushed, so objects inside a movie
                        // still go to the enclosing list.
                        currentMovie = new Movie(objectId,x,y,width,height);
                        structure.peek().add(currentMovie);
                    } else if (parser.getName().equals("autoplay")) {
                        // Goes to the movie or audio object by enclosing tag; anywhere else it is
                        // left unconsumed.
                        if (currentTag.equals("movie")) {
                            currentMovie.setAutoPlay(
                                    Boolean.parseBoolean(parser.nextText()));
                        } else if (currentTag.equals("audio")) {
                            currentAudio.setAutoPlay(
                                    Boolean.parseBoolean(parser.nextText()));
                        }
                    } else if (parser.getName().equals("autofullscreen")) {
                        currentMovie.setAutoFullscreen(
                                Boolean.parseBoolean(parser.nextText()));
                    } else if (parser.getName().equals("moviecontrols")) {
                        currentMovie.setShowControls(
                                Boolean.parseBoolean(parser.nextText()));
                    } else if (parser.getName().equals("backgroundaudio")) {
                        // Boolean.parseBoolean gives true only for case-insensitive "true", so any
                        // other text sets the flag to false.
                        currentAudio.setClickDisabled(Boolean.parseBoolean(
                                parser.nextText()));
                    } else if (parser.getName().equals("hotspot")) {
                        // A hotspot goes into the page's area list and the current structure list.
                        // It is then pushed, so later objects until its end tag become its
                        // children.
                        currentActiveArea = new ActiveArea(
                                objectId, x, y, width, height);
                        // All hotspots after the same page tag share one ActiveAreaList, including
                        // those nested in scroll areas or other hotspots. With two hotspots on one
                        // page, the first creates the list and both are added to it.
                        if (currentAreaList == null) {
                            currentAreaList = new ActiveAreaList();
                        }
                        currentActiveArea.setAreaList(currentAreaList);
                        currentAreaList.getAreas().add(currentActiveArea);
                        structure.peek().add(currentActiveArea);
                        structure.push(currentActiveArea.getChildren());
                    } else if (parser.getName().equals("autopopup")) {
                        currentActiveArea.setAutoPopup(Boolean.parseBoolean(
                                parser.nextText()));
                    } else if (parser.getName().equals("popup")) {
                        // container tag, its children are read one by one
                    } else if (parser.getName().equals("close")) {
                        // Replaces any close button of the current hotspot; the x, y, width,
                        // height and url tags enclosed by close then fill it.
                        currentActiveArea.setCloseButton(new CloseButton());
                    } else if (parser.getName().equals("activearea")) {
                        // Likewise, the coordinate and url tags enclosed by activearea fill this
                        // image area.
                        currentActiveArea.setImageArea(new ImageArea());
                    } else if (parser.getName().equals("slideshow")) {
                        // Added to the current list without being pushed; slide tags attach to
                        // currentSlideshow instead.
                        currentSlideshow = new SlideShow(
                                objectId, x, y, width, height);
                        structure.peek().add(currentSlideshow);
                    } else if (parser.getName().equals("slide")) {
                        // Each slide is appended to the last slideshow, and its inpage and
                        // fullscreen children fill this slide.
                        currentSlide = new Slide();
                        currentSlideshow.getSlides().add(currentSlide);
                    } else if (parser.getName().equals("inpage")) {
                        currentSlide.setInPageImage(parser.nextText());
                    } else if (parser.getName().equals("fullscreen")) {
                        if (currentTag.equals("slide")) {
                            currentSlide.setFullscreenImage(parser.nextText());
                        } else if (currentTag.equals("image")) {
                            parser.nextText();
                        }
                    } else if (parser.getName().equals("image")) {
                        new Image();
                    } else if (parser.getName().equals("link")) {
                        // The object is created at the link tag using the type read earlier, not
                        // at the type tag. For any other type the link text is not consumed and no
                        // object is made.
                        if (objectType.equals("activeelement")) {
                            // Also the target of a later horizontal allowpageswipe when no web
                            // element is open.
                            currentActiveElement = new ActiveElement(
                                    objectId, x, y, width, height);
                            currentActiveElement.setLink(parser.nextText());
                            structure.peek().add(currentActiveElement);
                        }
                        else if (objectType.equals("weblink")) {
                            currentLink = new LinkArea(
                                    objectId, x, y, width, height);
                            currentLink.setLink(parser.nextText());
                            structure.peek().add(currentLink);
                        }
                    } else if (parser.getName().equals("target")) {
                        // The value picks what the current web element wraps: inline makes an
                        // ActiveElement media area, popup and external make a LinkArea with flag
                        // true or false. Any other value is consumed and changes nothing.
                        String target = parser.nextText();
                        if (target.equals("inline")) {
                            currentWebElement.setMediaArea(new ActiveElement(
                                    objectId, x, y, width, height));
                        } else if (target.equals("popup")) {
                            currentWebElement.setLinkArea(new LinkArea(
                                    objectId, x, y, width, height),true);
                        } else if (target.equals("external")) {
                            currentWebElement.setLinkArea(new LinkArea(
                                    objectId, x, y, width, height),false);
                        }
                    } else if (parser.getName().equals("allowzoom")) {
                        currentWebElement.setActive(
                                Boolean.parseBoolean(parser.nextText()));
                    } else if (parser.getName().equals("allowpageswipe")) {
                        // Only the exact text horizontal has an effect: inside an open web element
                        // it calls stop() on it, otherwise it enables horizontal swiping on the
                        // last active element.
                        String allowPageSwipe = parser.nextText();
                        if (allowPageSwipe.equals("horizontal")) {
                            if (currentWebElement != null) {
                                currentWebElement.stop();
                            } else {
                                currentActiveElement.allowHorizontalPageSwipe();
                            }
                        }
                    }else if (parser.getName().equals("openinternal")) {
                        // Applies to the last LinkArea made by a weblink's link tag; link areas
                        // created by a target tag are never stored in currentLink.
                        currentLink.setOpenInternal(Boolean.parseBoolean(
                                parser.nextText()));
                    } else if (parser.getName().equals("audio")) {
                        // Added to the current list without being pushed; children enclosed by
                        // audio fill it.
                        currentAudio = new AudioArea(
                                objectId, x, y, width, height);
                        structure.peek().add(currentAudio);
                    } else if (parser.getName().equals("element")) {
                        new Element();
                    } else if (parser.getName().equals("label")) {
                        parser.nextText();
                    } else if (parser.getName().equals("content")) {
                        parser.nextText();
                    } else if (parser.getName().equals("thumb")) {
                        parser.nextText();
                    } else if (parser.getName().equals("webelement")) {
                        // Stays current until its end tag clears it, which lets allowpageswipe
                        // tell a web element context from an active element one.
                        currentWebElement = new DelegatingArea(
                                objectId, x, y, width, height);
                        structure.peek().add(currentWebElement);
                    }
                    // Shifted so a following sibling sees the same enclosing tag and a following
                    // child sees this element as its enclosing tag.
                    lastTag = currentTag;
                    currentTag = name;
                } else if (eventType == XmlPullParser.END_TAG) {
                    // The end tag of an element that had child elements is shallower than depth.
                    // It restores that element's name into currentTag and its enclosing name into
                    // lastTag. For example, after a width child at depth 5, the horizontalpage end
                    // tag at depth 4 pops "horizontalpage" and peeks "pages".
                    if (parser.getDepth() < depth) {
                        //one level up: the enclosing tag is removed from the stack
                        currentTag = structureTags.pop();
                        // peek() relies on an entry below; the root's initial empty push keeps one
                        // there even when the root itself closes.
                        lastTag = structureTags.peek();
                        depth = parser.getDepth();
                    }
                    // These four tags are the ones that push onto structure, so each push is
                    // matched by the pop at that element's end tag. An empty page or hotspot tag
                    // with no children still has its own name in currentTag and pops here.
                    if (currentTag.equals("horizontalpage") || currentTag.equals("verticalpage")
                            || currentTag.equals("hotspot")
                            || currentTag.equals("scrollarea")) {
                        //remove last structure element
                        structure.pop();
                    }
                    // Clearing it makes a later allowpageswipe outside a web element fall back to
                    // the active element.
                    if (currentTag.equals("webelement")) {
                        currentWebElement = null;
                    }
                }
                // Also steps past the end tag on which nextText() left the parser.
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Any exception, such as a rejected domversion or a malformed number, stops parsing
            // here; the issue, whole or partial, is still returned below.
            e.printStackTrace();
        }

        ErrorDialog.logDebug("Parser", "end of parse()");
        // issue is null when no root tag was accepted, so only the end message is logged and null
        // is returned.
        if (issue != null) {
            ErrorDialog.logDebug("Parser", "issue "
                    + issue.getName() + " with engineversion: "
                    + issue.getEngineVersion() + " parsed");
        }
        return issue;
    }
}
