import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextWrapper {
    private static Font font;
    public static String[] lines = new String[60];
    public static int linesPerPage;
    public static int currentPage;
    public static int lineCount;
    public static int lastPage;
    public static int lineHeight;
    public int originX;
    public int originY;
    public int maxWidth;
    public int maxHeight;

    /**
     * Splits str into at most 60 lines of maxWidth pixels and pages them by maxHeight. The line
     * array and counters are static, so every instance shares them.
     */
    public final void wrap(String str, int x, int y, int maxWidth, int maxHeight)
    {
        this.originX = x;
        this.originY = y;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.lineCount = 0;
        this.currentPage = 0;

        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        this.lineHeight = this.font.getHeight() + 1;

        int i = 0;
        int offset = 0;

        // Hodnoty reinicializujeme, aby se nesekal text kdyz ho uzivatel dal zobrazit podruhe
        for ( i = 0; i < 60; i++ )
        {
            this.lines[i] = null;
        }

        while (true){

            // Kontrolovat zalomeni kazdeho slova, aby se vesel na obrzovku
            int lineWidth;
            lineWidth = font.substringWidth(str, 0, offset);

            // Pokud se nevesel
            if (lineWidth >= this.maxWidth){

                // Pokud je sirsi nez displej, musime o znak zpet
                if (lineWidth > this.maxWidth){
                    offset = offset - 1;
                }

                // Naseparujeme novy retezec se znaky vhodnymi k vypisu
                this.lines[this.lineCount]=str.substring(0, offset);

                // Vyjmeme vypisovane znaky z puvodniho retezce
	            str = str.substring(offset);

	            offset = 0;
	            this.lineCount++;
            }

            // Dosahli jsme konce stringu?
            if (this.font.stringWidth(str)<=this.maxWidth){
                break;
            }
            offset++;
        }

        // poslednim lineCount se zapise volnej zbytek co se vejde na display

        this.lines[this.lineCount] = str;
        this.lineCount++;

        // Pocet radku na stranku a index posledni stranky
        this.linesPerPage = this.maxHeight / this.lineHeight;
        
        // Kdyz hlasku nemuzem nedelitelne zobrazit na obrazovce
        if (lineCount % linesPerPage == 0){
        	lastPage = (lineCount / linesPerPage) - 1;
        } else {
        	lastPage = lineCount / linesPerPage;
        }
    }

    /**
     * Draws the shadow one pixel down and right first, so the main colour is painted over it.
     */
    public static void drawShadowedLines(Graphics g, int x, int y, int r, int g1, int b1, int r2, int g2, int b2){
        for ( int i = 0; i < TextWrapper.lineCount; i++ ) {

			g.setColor(r2, g2, b2);
			g.drawString(lines[i], x + 1, y + 1 + (i * TextWrapper.lineHeight), Graphics.TOP | Graphics.HCENTER);

            g.setColor(r, g1, b1);
            g.drawString(lines[i], x, y + i * TextWrapper.lineHeight, Graphics.TOP | Graphics.HCENTER);
		}
    }

    public final void drawPage(Graphics g, int r, int gr, int b){

        int lastPageLines = 0;
        int i, offset;
        offset = 0;

        // Na posledni strance se zobrazi jen zbyle radky (lineCount % linesPerPage)

        if (lastPage == currentPage && lastPage > 0){
        	if (lineCount % linesPerPage != 0){
        		lastPageLines = lineCount % linesPerPage;
        	} else {
        		lastPageLines = linesPerPage;
        	}
        } else if (lastPage == 0){
        	lastPageLines = lineCount;
        } else {
        	lastPageLines = linesPerPage;
        }

        g.setColor(r, gr, b);

        for ( i = 0; i < lastPageLines; i++ )
        {
            g.drawString(this.lines[i+currentPage*linesPerPage], originX, originY+i*lineHeight, Graphics.TOP | Graphics.LEFT);
        }

    }

}
