/*
 * Checks how DataFigure's catchFigure picks the figure under a point. The add helper sets a style,
 * then a start point and an end point, and each test expects the caught figure's index, counted
 * from zero in the order added, or -1 when none is near.
 */
package jp.co.beltavex.swingformchecker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataFigureTest {

	/**
	 * JUnit builds a new test instance for each test, so every test starts from an empty figure
	 * list.
	 */
	private final DataFigure figures = new DataFigure(2.0f);

	@Test
	public void lineIsCaughtWithin30PxAndInsideItsWidenedEndPointBox() {
		add(FigureStyle.line, 100, 100, 300, 100);
		// 29 px below the line's middle is caught and 31 px is not.
		assertEquals(0, figures.catchFigure(200, 129));
		assertEquals(-1, figures.catchFigure(200, 131));
		assertEquals(0, figures.catchFigure(329, 100));
		// On the line's extension, but past the box.
		assertEquals(-1, figures.catchFigure(331, 100));
	}

	@Test
	public void ovalIsCaughtOnlyInTheBandAroundItsOutline() {
		// Centre (200, 150), radii 100 and 50, drawn from the lower right.
		add(FigureStyle.circle, 300, 200, 100, 100);
		assertEquals(0, figures.catchFigure(200, 100));
		assertEquals(-1, figures.catchFigure(200, 150));
		assertEquals(0, figures.catchFigure(329, 150));
		assertEquals(-1, figures.catchFigure(331, 150));
		// Vertical distances count double on an oval twice as wide as high.
		assertEquals(0, figures.catchFigure(200, 86));
		assertEquals(-1, figures.catchFigure(200, 84));
	}

	@Test
	public void newestOverlappingFigureIsCaughtAndAPointLineNever() {
		add(FigureStyle.line, 100, 100, 300, 100);
		add(FigureStyle.line, 100, 110, 300, 110);
		// (200, 105) is 5 px from both lines, and the expected 1 is the later one.
		assertEquals(1, figures.catchFigure(200, 105));
		add(FigureStyle.line, 50, 50, 50, 50);
		assertEquals(-1, figures.catchFigure(50, 50));
	}

	private void add(FigureStyle style, float x0, float y0, float x1, float y1) {
		figures.setFigureStyle(style);
		figures.setStartList(x0, y0);
		figures.setEndList(x1, y1);
	}
}
