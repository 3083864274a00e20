/*
 * Shows the tiling by copying the shared JT.offscreenImage through its own buffer and adding a
 * one-pixel black border. The first paint only clears to the background color, since no tiling
 * exists yet; later paints and JT.redraw's requestRedraw go through update.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

class TilingCanvas extends Canvas
{
	Graphics canvasGraphics;
	Image buffer;
	Graphics bufferGraphics;
	int spareX, y, spareStart = 0, spareEnd = 0, canvasWidth, canvasHeight;
	boolean repaintRequested = false;
	float spareAngle = 0.0f;
	float degToRad = 0.017453292f;

	public TilingCanvas()
	{
		canvasGraphics = getGraphics();
	}

	public void requestRedraw()
	{
		repaintRequested = true;
		repaint();
	}

	public void paint(Graphics g)
	{
		canvasWidth = getSize().width;
		canvasHeight = getSize().height;
		if (buffer == null)
		{
			buffer = createImage(canvasWidth, canvasHeight);
			bufferGraphics = buffer.getGraphics();
			g.setColor(JT.backgroundColor);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
		}
		else
			update(g);
	}

	public void update(Graphics g)
	{
		canvasWidth = getSize().width;
		canvasHeight = getSize().height;
		// A new buffer on every call keeps it matched to the current canvas size.
		buffer = createImage(canvasWidth, canvasHeight);
		bufferGraphics = buffer.getGraphics();
		bufferGraphics.drawImage(JT.offscreenImage, 0, 0, this);
		bufferGraphics.setColor(Color.black);
		bufferGraphics.drawRect(0, 0, canvasWidth - 1, canvasHeight - 1);
		g.drawImage(buffer, 0, 0, this);
	}
}
