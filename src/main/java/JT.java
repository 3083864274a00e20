/*
 * Draws n-fold rhombus tilings by de Bruijn's multigrid method in an AWT applet that can also run
 * standalone. The fold checkboxes and the draw button call redraw. redraw picks the grid offsets,
 * clears a shared offscreen image and calls computeTiling. computeTiling loops over pairs of grid
 * directions, accumulateCells visits the grid-line intersections near the origin, and drawTile
 * paints one rhombus for each intersection into the image, which TilingCanvas copies to the
 * screen. The scale, loop order and shift controls only set fields, so their changes appear at the
 * next redraw.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Polygon;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class JT extends Applet
{
	static TilingCanvas canvas;
	Button drawButton, saveButton;
	boolean pending;
	static Scrollbar scaleBar;
	static CheckboxGroup checkGroup;
	Label scaleLabel;
	static boolean standalone = false;
	Checkbox detachBox = new Checkbox("detach", false);
	Checkbox randomBox = new Checkbox("random", false);
	Checkbox foldBoxes[] = new Checkbox[20];
	Color labelColor = Color.blue;
	Choice loopOrderChoice, shiftChoice;

	Frame frame;
	Container parentContainer;
	Dimension initialSize;

	Graphics offscreenGraphics;
	/**
	 * Shared with TilingCanvas, which copies it to the screen; it is replaced on every redraw.
	 */
	static Image offscreenImage;
	int width, height;
	static Color backgroundColor = Color.black;
	static Color edgeColor = Color.black;
	/**
	 * Indexed by a tile's corner angle in units of 360/n degrees; randomizeColors fills entries 0
	 * to 12.
	 */
	Color faceColors[] = new Color[25];
	int spareZero = 0;

	int seedIndex, spareCount;
	/**
	 * Degrees-to-radians factor; dividing a radian angle by it gives degrees.
	 */
	float degToRad = 0.017453292f;
	int centerX, centerY;
	double pi = Math.PI;
	/**
	 * Lines indexed -loopOrder..loopOrder in each family are intersected, so each direction pair
	 * yields (2*loopOrder+1)^2 tiles, 9 at order 1.
	 */
	int loopOrder = 1;
	int maxSides = 50;
	int halfIndex;
	int foldCount = 10;
	int shiftMode = 0;
	double halfSpan, radialScale, angleUnit;
	int outerIndex, innerIndex, sides;
	double scaleFactor, spareValue;
	double zeroOffset = 0.0;
	/**
	 * Offsets of the current pair of families, subtracted from the line indices before solving for
	 * their intersection.
	 */
	double center[] = new double[2];
	double offsets[] = new double[25];
	double shifts[] = new double[25];
	double baseShift;
	/**
	 * Rows are the unit directions of the current pair; they are also the two edge vectors of each
	 * rhombus.
	 */
	double basis[][] = new double[2][2];
	double basisInverse[][] = new double[2][2];
	/**
	 * Grid index of the current point in each family: the number of lines at or below its
	 * projection, plus one.
	 */
	int cell[] = new int[maxSides];
	/**
	 * Only columns 0 and 1 are used: the unit vector at angle 2*pi*k/n for family k.
	 */
	double directions[][] = new double[maxSides][maxSides];
	boolean spareFlag;
	Polygon polygon;
	int fill;
	float scale = 1.0f;

	/**
	 * Moves the applet from its parent into a new frame of the same size; closeWindow reverses
	 * this, and the detach checkbox chooses between them by testing whether frame is null.
	 */
	void createWindow()
	{
		initialSize = new Dimension(size());
		parentContainer = getParent();
		frame = new Frame("JTiling (c)J.Doe, 1999");
		frame.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent evt)
			{
			}
		});
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				// Closing a window of the standalone run exits.
				if (standalone)
					System.exit(0);
				else
					closeWindow();
			}
		});
		frame.resize(initialSize);
		frame.add("Center", this);
		// Shown only once sized, or the window system may hand back the unsized frame's bounds.
		frame.show();
		redraw();
	}

	/**
	 * Relies on parentContainer and initialSize saved by createWindow; the redraw is needed
	 * because the offscreen image is sized to the canvas.
	 */
	void closeWindow()
	{
		frame.remove(this);
		frame.dispose();
		frame = null;
		parentContainer.add("Center", this);
		resize(initialSize);
		parentContainer.show();
		redraw();
	}

	public void drawCircle(Graphics g, float x, float y, float r)
	{
		g.drawOval((int) (x - r), (int) (y - r), (int) (2 * r), (int) (2 * r));
	}

	public void fillCircle(Graphics g, float x, float y, float r)
	{
		g.fillOval((int) (x - r), (int) (y - r), (int) (2 * r), (int) (2 * r));
	}

	int roundToInt(double x)
	{
		return (int) Math.round(x);
	}

	boolean isOdd(int n)
	{
		if (n % 2 == 0)
			return false;
		else
			return true;
	}

	int floorToInt(double x)
	{
		// Casting truncates toward zero, so negative values with a fraction are moved down one: -2.5
		// gives -3 and -2.0 stays -2.
		int f = (int) x;
		if (x < f)
			f--;
		return f;
	}

	public void randomizeColors()
	{
		for (int i = 0; i < 13; i++)
			faceColors[i] = new Color((int) (Math.random() * 255), (int) (Math.random() * 255),
					(int) (Math.random() * 255));
		edgeColor = new Color((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255));
	}

	/**
	 * Chooses the common grid offset: mode 0 gives 1/n (0.1 for n = 10), mode 1 gives (n-1)/(2n)
	 * (0.45 for n = 10), and mode 2 gives a random value, which computeTiling replaces with a
	 * separate random offset for each family.
	 */
	void updateShift()
	{
		if (shiftMode == 0)
			baseShift = 1.0 / foldCount;
		if (shiftMode == 1)
			baseShift = (foldCount - 1.0) / (2.0 * foldCount);
		if (shiftMode == 2)
			baseShift = Math.random();
	}

	/**
	 * Rebuilds the whole picture: the image is recreated at the canvas's current size, so a resize
	 * or a detach takes effect here, then every tile is drawn into it before the canvas is asked
	 * to repaint.
	 */
	public void redraw()
	{
		updateShift();
		width = canvas.getSize().width;
		height = canvas.getSize().height;
		offscreenImage = createImage(width, height);
		offscreenGraphics = offscreenImage.getGraphics();
		// Tile coordinates are offset by this point, so the tiling's origin sits mid-canvas.
		centerX = (int) (width / 2.0);
		centerY = (int) (height / 2.0);
		offscreenGraphics.setColor(backgroundColor);
		offscreenGraphics.fillRect(0, 0, width, height);
		computeTiling();
		canvas.requestRedraw();
	}

	void computeTiling()
	{
		sides = foldCount;
		seedIndex = -1;
		// Both values equal the largest corner-angle bucket a tile can get: 2 for n = 5 and 4 for
		// n = 10, because for even n opposite directions are never paired.
		if (isOdd(sides))
			halfIndex = (sides - 1) / 2;
		else
			halfIndex = (sides - 2) / 2;
		if (isOdd(sides))
			halfSpan = (sides - 1) / 2.0;
		else
			halfSpan = (sides - 2) / 2.0;
		radialScale = 2.0 * pi / sides * halfSpan / degToRad;
		// Angle between neighboring directions in degrees, 36 for n = 10; drawTile divides corner
		// angles by it.
		angleUnit = 2.0 * pi / sides / degToRad;
		scaleFactor = scale;
		if (shiftMode < 2)
			for (int i = 0; i < sides; i++)
			{
				offsets[i] = baseShift;
				shifts[i] = 0.0;
			}
		if (shiftMode == 2)
			for (int i = 0; i < sides; i++)
			{
				offsets[i] = Math.random();
				shifts[i] = 0.0;
			}
		for (int i = 0; i < sides; i++)
		{
			directions[i][0] = Math.cos(i * 2 * pi / sides);
			directions[i][1] = Math.sin(i * 2 * pi / sides);
		}
		// every pair of non-opposite directions spans one family of tiles
		for (outerIndex = 0; outerIndex < sides - 1; outerIndex++)
			for (innerIndex = outerIndex + 1; innerIndex < sides; innerIndex++)
			{
				// For even n, direction k+n/2 is antiparallel to k and would give a zero
				// determinant, so those pairs are skipped; this leaves n(n-1)/2 pairs for odd n
				// and n(n-2)/2 for even n, 40 for n = 10.
				if (isOdd(sides) || (!isOdd(sides) && (innerIndex != outerIndex + sides / 2)))
				{
					for (int i = 0; i < 2; i++)
					{
						basis[0][i] = directions[outerIndex][i];
						basis[1][i] = directions[innerIndex][i];
					}
					invertBasis();
					// Shifts are zero in every mode, so these are just the two families' offsets.
					center[0] = offsets[outerIndex] + shifts[outerIndex];
					center[1] = offsets[innerIndex] + shifts[innerIndex];
					accumulateCells();
				}
			}
	}

	/**
	 * Closed-form 2x2 inverse; det equals the sine of the angle between the two directions, which
	 * is nonzero because parallel pairs are skipped.
	 */
	void invertBasis()
	{
		double det, prod[][] = new double[2][2];
		det = basis[0][0] * basis[1][1] - basis[1][0] * basis[0][1];
		basisInverse[0][0] = basis[1][1] / det;
		basisInverse[0][1] = -basis[0][1] / det;
		basisInverse[1][0] = -basis[1][0] / det;
		basisInverse[1][1] = basis[0][0] / det;
		// product basisInverse * basis; the result is not used
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 2; j++)
			{
				prod[i][j] = 0.0;
				for (int k = 0; k < 2; k++)
					prod[i][j] = prod[i][j] + basisInverse[i][k] * basis[k][j];
			}
	}

	/**
	 * For each index pair (i, j), solves basis * p = (i - offset_outer, j - offset_inner), so p is
	 * where line i of the outer family meets line j of the inner family. It then records every
	 * family's index at p and draws that intersection's rhombus.
	 */
	public void accumulateCells()
	{
		double s[] = new double[2];
		double p[] = new double[2];
		for (int i = -loopOrder; i <= loopOrder; i++)
			for (int j = -loopOrder; j <= loopOrder; j++)
			{
				s[0] = i - center[0];
				s[1] = j - center[1];
				p[0] = basisInverse[0][0] * s[0] + basisInverse[0][1] * s[1];
				p[1] = basisInverse[1][0] * s[0] + basisInverse[1][1] * s[1];
				for (int k = 0; k < sides; k++)
				{
					double proj = directions[k][0] * p[0] + directions[k][1] * p[1] + offsets[k] + shifts[k];
					// For the two families through p the projection is an integer, where rounding
					// error could tip floor either way, so their entries are overwritten with i
					// and j below.
					cell[k] = floorToInt(proj) + 1;
				}
				cell[outerIndex] = i;
				cell[innerIndex] = j;
				drawTile();
			}
	}

	float square(double x)
	{
		return (float) (x * x);
	}

	/**
	 * The dual vertex is the sum of cell[k] times direction k, and the rhombus spans from it along
	 * the two basis directions. Points are scaled by scaleFactor and then 30 pixels per unit, so
	 * an edge is 30*scale pixels, from 3 to 30.
	 */
	public void drawTile()
	{
		double px[] = new double[4];
		double py[] = new double[4];
		int ix[] = new int[4];
		int iy[] = new int[4];
		double t1[] = new double[2], t2[] = new double[2];
		double mag;
		double sx = 0.0, sy = 0.0;
		int arrayPosition = -1;
		for (int k = 0; k < sides; k++)
		{
			sx += directions[k][0] * cell[k];
			sy += directions[k][1] * cell[k];
		}
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 2; j++)
			{
				// Corners come out as vertex, +inner, +outer, +both, so the polygon below visits
				// them as 0,1,3,2 to trace the outline instead of crossing a diagonal.
				arrayPosition++;
				px[arrayPosition] = (sx + basis[0][0] * i + basis[1][0] * j) * scaleFactor;
				py[arrayPosition] = (sy + basis[0][1] * i + basis[1][1] * j) * scaleFactor;
			}
		for (int i = 0; i < 4; i++)
		{
			ix[i] = (int) Math.round(px[i] * 30 + centerX);
			iy[i] = (int) Math.round(py[i] * 30 + centerY);
		}
		t1[0] = px[1] - px[0];
		t1[1] = py[1] - py[0];
		mag = Math.sqrt(t1[0] * t1[0] + t1[1] * t1[1]);
		t1[0] /= mag;
		t1[1] /= mag;
		t2[0] = px[2] - px[0];
		t2[1] = py[2] - py[0];
		mag = Math.sqrt(t2[0] * t2[0] + t2[1] * t2[1]);
		t2[0] /= mag;
		t2[1] /= mag;
		// acos of the unit edges' dot product gives the corner angle in 0..pi.
		double arcAngle = Math.acos(t1[0] * t2[0] + t1[1] * t2[1]);
		if (arcAngle < 0)
			arcAngle = Math.PI + arcAngle;
		// the tile's corner angle picks its face color
		int angleBucket = (int) Math.round(arcAngle / degToRad / angleUnit);

		// The bucket is min(d, n-d) for d = innerIndex - outerIndex. For example, n = 5 with
		// directions 0 and 2 gives 144/72 = 2. For n from 5 to 22 it is at most 10, within the
		// colors randomizeColors sets.
		offscreenGraphics.setColor(faceColors[angleBucket]);
		polygon = new Polygon();
		polygon.addPoint(ix[0], iy[0]);
		polygon.addPoint(ix[1], iy[1]);
		polygon.addPoint(ix[3], iy[3]);
		polygon.addPoint(ix[2], iy[2]);
		offscreenGraphics.fillPolygon(polygon);
		// The outline is drawn after the fill, so edges stay visible over the tile's own color.
		offscreenGraphics.setColor(edgeColor);
		offscreenGraphics.drawPolygon(polygon);
	}

	/**
	 * Old-style AWT handler: fold checkbox i sets n = 5 + i (5 to 22), while the draw button keeps
	 * n. Both pick new colors and redraw; returning true marks the event handled.
	 */
	public boolean action(Event evt, Object arg)
	{
		for (int i = 0; i < 18; i++)
			if (evt.target == foldBoxes[i])
			{
				foldCount = 5 + i;
				randomizeColors();
				redraw();
				return true;
			}
		if (evt.target == drawButton)
		{
			randomizeColors();
			redraw();
			return true;
		}
		return false;
	}

	public void init()
	{
		canvas = new TilingCanvas();
		detachBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				if (frame == null)
					createWindow();
				else
					closeWindow();
			}
		});
		randomBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
			}
		});
		// Initial value 10 in a range of 1..10 (maximum 11 minus visible amount 1); scale is
		// value/10, so 0.1 to 1.0.
		scaleBar = new Scrollbar(Scrollbar.HORIZONTAL, 10, 1, 1, 11);
		scaleBar.addAdjustmentListener(new AdjustmentListener()
		{
			public void adjustmentValueChanged(AdjustmentEvent evt)
			{
				scale = scaleBar.getValue() / 10.0f;
				scaleLabel.setText("scaling " + Integer.toString(scaleBar.getValue()));
			}
		});
		shiftChoice = new Choice();
		shiftChoice.addItem("shift 1/n");
		shiftChoice.addItem("shift (n-1)/(2n)");
		shiftChoice.addItem("shift random");
		shiftChoice.select(0);
		// Like the scale and loop-order listeners, this only stores a field, which is read at the
		// next redraw.
		shiftChoice.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				shiftMode = shiftChoice.getSelectedIndex();
			}
		});
		loopOrderChoice = new Choice();
		loopOrderChoice.addItem("loop order 1");
		loopOrderChoice.addItem("loop order 2");
		loopOrderChoice.addItem("loop order 3");
		loopOrderChoice.addItem("loop order 4");
		loopOrderChoice.addItem("loop order 5");
		loopOrderChoice.select(0);
		loopOrderChoice.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				loopOrder = loopOrderChoice.getSelectedIndex() + 1;
			}
		});
		String labels[] =
			{ "5-fold", "6-fold", "7-fold", "8-fold", "9-fold", "10-fold", "11-fold", "12-fold", "13-fold", "14-fold",
					"15-fold", "16-fold", "17-fold", "18-fold", "19-fold", "20-fold", "21-fold", "22-fold", "23-fold",
					"24-fold", "25-fold" };
		checkGroup = new CheckboxGroup();
		Container east = new Panel();
		east.setLayout(new GridLayout(20, 1));
		for (int i = 0; i < 18; i++)
		{
			foldBoxes[i] = new Checkbox(labels[i], checkGroup, false);
			east.add(foldBoxes[i]);
		}
		// Box 5 is the 10-fold box, matching the initial foldCount.
		foldBoxes[5].setState(true);
		east.add(new Label(""));
		east.add(detachBox);
		detachBox.setForeground(Color.red);
		drawButton = new Button("draw");
		saveButton = new Button("save image");
		scaleLabel = new Label("scaling " + Integer.toString(scaleBar.getValue()), Label.CENTER);
		scaleLabel.setForeground(labelColor);
		Container scalePanel = new Panel();
		scalePanel.setLayout(new GridLayout(1, 5));
		scalePanel.add(scaleLabel);
		scalePanel.add(scaleBar);
		scalePanel.add(loopOrderChoice);
		scalePanel.add(shiftChoice);
		scalePanel.add(drawButton);
		Container south = new Panel();
		south.setLayout(new BorderLayout());
		south.add("Center", scalePanel);
		setLayout(new BorderLayout());
		setBackground(Color.lightGray);
		add("Center", canvas);
		add("South", south);
		add("East", east);
		// Colors must exist before the first drawTile indexes faceColors.
		randomizeColors();
	}

	/**
	 * Runs the applet without a browser, so init is called here; setting standalone makes closing
	 * the detached frame exit.
	 */
	public static void main(String[] args)
	{
		standalone = true;
		Frame f = new Frame("JTiling");
		f.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		});
		JT applet = new JT();
		applet.init();
		// f plays the page's part: the applet starts detached and returns to f.
		f.add("Center", applet);
		f.resize(800, 600);
		applet.resize(800, 600);
		applet.createWindow();
	}
}
