/*
 * Exercises the JT applet through its own controls: each test starts it inside a shown page frame
 * or through JT.main, then sends item, action, adjustment and window events straight to its
 * components. It then checks the fields and the static offscreen image those events leave behind.
 * JT keeps static state such as standalone, edgeColor, canvas, offscreenImage and scaleBar, so
 * closeAll resets part of it and disposes every frame after each test. A few tests call
 * updateShift and floorToInt on a bare JT that is never put on a page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** Runs under a display (xvfb-run): an applet cannot be constructed without one. */
public class JTTest
{
	/**
	 * Set by startOnPage or startStandalone; page stays null in the standalone tests.
	 */
	JT jt;
	Frame page;

	/** Puts a new applet on a shown page of its size and runs init, as an applet host does. */
	void startOnPage()
	{
		jt = new JT();
		jt.init();
		page = new Frame("page");
		page.add("Center", jt);
		page.setSize(800, 600);
		page.setVisible(true);
	}

	/** Finds the applet that JT.main started, in the window it shows. */
	void startStandalone()
	{
		JT.main(new String[0]);
		// main hands back no applet, so every frame is searched for a showing one whose first
		// component is a JT; if several match, the last one found is kept.
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f.getComponentCount() > 0 && f.getComponent(0) instanceof JT)
				jt = (JT) f.getComponent(0);
		assertNotNull(jt);
	}

	@After
	public void closeAll()
	{
		// These fields are static and outlive the applet, so they are put back before the next
		// test builds a new one.
		JT.standalone = false;
		// as on a fresh start, before any colours were drawn
		JT.edgeColor = Color.black;
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	void toggleDetach()
	{
		// Each call sends the same SELECTED event without changing the checkbox, and the tests
		// treat every call as one toggle: two calls detach and then reattach.
		jt.detachBox.dispatchEvent(new ItemEvent(jt.detachBox, ItemEvent.ITEM_STATE_CHANGED, "detach", ItemEvent.SELECTED));
	}

	void pickFoldBox(int i)
	{
		jt.foldBoxes[i].dispatchEvent(
				new ItemEvent(jt.foldBoxes[i], ItemEvent.ITEM_STATE_CHANGED, jt.foldBoxes[i].getLabel(), ItemEvent.SELECTED));
	}

	void clickDraw()
	{
		jt.drawButton.dispatchEvent(new ActionEvent(jt.drawButton, ActionEvent.ACTION_PERFORMED, "draw"));
	}

	void choose(java.awt.Choice choice, int index)
	{
		// In AWT, select fires no ItemEvent, so the event is sent by hand after it, and the
		// listener then sees the new index.
		choice.select(index);
		choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, choice.getItem(index), ItemEvent.SELECTED));
	}

	static int pixelsOtherThan(Color c)
	{
		// Counts every pixel whose packed ARGB differs from c, so an image filled only with the
		// background colour gives 0 when c is that colour.
		BufferedImage image = (BufferedImage) JT.offscreenImage;
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) != c.getRGB())
					n++;
		return n;
	}

	@Test
	public void foldBoxPicksFoldCountWithNewColorsAndRedraws()
	{
		startOnPage();
		pickFoldBox(2);
		// Box 2 yields 7 folds here and box 17 yields 22 further down, which is index plus five in
		// both cases.
		assertEquals(7, jt.foldCount);
		assertEquals(7, jt.sides);
		assertNotNull(jt.faceColors[0]);
		assertEquals(JT.canvas.getWidth(), JT.offscreenImage.getWidth(null));
		assertTrue(pixelsOtherThan(JT.backgroundColor) > 0);
	}

	@Test
	public void drawRecolorsAndRedraws()
	{
		startOnPage();
		clickDraw();
		Color[] colors = jt.faceColors.clone();
		Object image = JT.offscreenImage;
		clickDraw();
		// Each draw makes a new image object and new random colours, so equal colour lists would
		// mean no recolouring happened.
		assertNotSame(image, JT.offscreenImage);
		assertNotEquals(Arrays.asList(colors), Arrays.asList(jt.faceColors));
	}

	@Test
	public void loopOrderTakesEffectAtNextDraw()
	{
		startOnPage();
		clickDraw();
		Object image = JT.offscreenImage;
		// Index 4 gives loopOrder 5, but the same image object remains until the next draw uses
		// the new order.
		choose(jt.loopOrderChoice, 4);
		assertEquals(5, jt.loopOrder);
		assertSame(image, JT.offscreenImage);
		clickDraw();
		// The last tile drawn sits on line loopOrder of both crossing families.
		assertEquals(5, jt.cell[jt.sides - 1]);
	}

	@Test
	public void shiftModeTakesEffectAtNextDraw()
	{
		startOnPage();
		choose(jt.shiftChoice, 1);
		assertEquals(1, jt.shiftMode);
		clickDraw();
		// Mode 1 sets the base shift to 0.45, and after the draw both the first and the tenth
		// offsets carry it.
		assertEquals(0.45, jt.offsets[0], 1e-12);
		assertEquals(0.45, jt.offsets[9], 1e-12);
	}

	@Test
	public void scaleBarStartsAtTenAndSetsScaleForNextDraw()
	{
		startOnPage();
		assertEquals("scaling 10", jt.scaleLabel.getText());
		// setValue alone fires no event, so one is sent by hand; the label follows at once, while
		// scaleFactor only changes at the draw, here 5 becoming 0.5.
		JT.scaleBar.setValue(5);
		JT.scaleBar.dispatchEvent(new AdjustmentEvent(JT.scaleBar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
				AdjustmentEvent.TRACK, 5));
		assertEquals("scaling 5", jt.scaleLabel.getText());
		clickDraw();
		assertEquals(0.5, jt.scaleFactor, 1e-6);
	}

	@Test
	public void detachMovesTheAppletToAWindowAndBack()
	{
		startOnPage();
		toggleDetach();
		assertSame(jt.frame, jt.getParent());
		assertTrue(jt.frame.isShowing());
		assertEquals(JT.canvas.getWidth(), JT.offscreenImage.getWidth(null));
		// detached before any draw, the tiles still show against the background
		assertTrue(pixelsOtherThan(JT.backgroundColor) > 1000);
		toggleDetach();
		assertNull(jt.frame);
		assertSame(page, jt.getParent());
	}

	@Test
	public void closingTheDetachedWindowReturnsTheApplet()
	{
		startOnPage();
		toggleDetach();
		Frame window = jt.frame;
		// Closing the detached window must clear frame and put the applet back on page, laid out
		// with a nonzero width.
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		assertNull(jt.frame);
		assertSame(page, jt.getParent());
		assertTrue(jt.getWidth() > 0);
	}

	@Test
	public void standaloneStartShowsTheColoredTiling()
	{
		// A window shown before it is sized could crash the start now and then, so it is tried often.
		for (int i = 0; i < 100; i++)
		{
			// Frames from the previous round are disposed first, so the search in startStandalone
			// sees only the new window.
			closeAll();
			startStandalone();
		}
		assertTrue(jt.frame.isShowing());
		assertEquals(10, jt.sides);
		assertTrue(pixelsOtherThan(JT.backgroundColor) > 1000);
	}

	@Test
	public void standaloneDetachGoesBetweenBothWindows()
	{
		startStandalone();
		// Each toggle must move the applet to a different showing frame and draw a new image, so
		// three toggles alternate between the two windows.
		Frame window = jt.frame;
		for (int i = 0; i < 3; i++)
		{
			Object image = JT.offscreenImage;
			toggleDetach();
			assertNotSame(image, JT.offscreenImage);
			assertTrue(jt.getParent().isShowing());
			assertNotSame(window, jt.getParent());
			window = (Frame) jt.getParent();
		}
	}

	@Test
	public void updateShiftFollowsEachMode()
	{
		jt = new JT();
		jt.shiftMode = 0;
		jt.updateShift();
		assertEquals(0.1, jt.baseShift, 1e-12);
		jt.shiftMode = 1;
		jt.updateShift();
		assertEquals(0.45, jt.baseShift, 1e-12);
		jt.shiftMode = 2;
		jt.updateShift();
		// Mode 2 gives some value in the range from 0 up to but not including 1.
		assertTrue(jt.baseShift >= 0 && jt.baseShift < 1);
	}

	@Test
	public void floorToIntRoundsDownBelowZero()
	{
		jt = new JT();
		// A plain int cast would turn -2.5 into -2; flooring must give -3.
		assertEquals(-3, jt.floorToInt(-2.5));
		assertEquals(2, jt.floorToInt(2.5));
	}

	@Test
	public void twentyTwoFoldsAtLoopOrderFiveUseOnlyFilledColors()
	{
		startOnPage();
		choose(jt.loopOrderChoice, 4);
		pickFoldBox(17);
		// randomizeColors never gives 255, so white marks any color it leaves unfilled.
		for (int i = 0; i < jt.faceColors.length; i++)
			if (jt.faceColors[i] == null)
				jt.faceColors[i] = Color.white;
		jt.redraw();
		assertEquals(22, jt.sides);
		// A count equal to width times height means no pixel is white, so no face was drawn with a
		// slot that randomizeColors left null.
		assertEquals(pixelsOtherThan(Color.white), JT.offscreenImage.getWidth(null) * JT.offscreenImage.getHeight(null));
	}
}
