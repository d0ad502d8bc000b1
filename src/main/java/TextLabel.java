/*
 * A non-focusable widget that draws its text left-aligned and vertically centred in its box. The
 * text is painted twice, first in one colour at x + 3 and then in another at x + 2 on top.
 */
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Widget{
	
	public String  text;
	
	private TextLabel(String text){
		focusable = false;
		this.text = text;
	}
	
	public TextLabel(String text, int x, int y, int width, int height){
		this(text);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final boolean isSelectable(int slot){
		return true;
	}
	
	public final void paint(Graphics g){
		g.setColor(9626342);
		TextMetrics.drawText(g, text, this.x + 3, this.y + (height - TextMetrics.getFontHeight() >> 1),0);
		g.setColor(4417191);
		TextMetrics.drawText(g, text, this.x + 2, this.y + (height - TextMetrics.getFontHeight() >> 1),0);
	}

	public final void onShow() {	}
}
