/*
 * Checks that TextLoader splits its texts into 43 paragraphs, read by index with getText. Index
 * 43, one past the last, returns an empty string.
 */
package fenvaNex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextLoaderTest {

    @Test
    public void splitsTheTextsIntoParagraphsEndedByCrLfCrLf() {
        TextLoader texts = new TextLoader();
        assertEquals(43, ((byte[][]) Phone.get(texts, "lines")).length);
        assertEquals("CONTINUAR", texts.getText((short) 0));
        assertEquals("NUEVO JUEGO", texts.getText((short) 1));
        assertEquals("the last paragraph ends with CR LF alone", "PULSA UNA TECLA", texts.getText((short) 42));
        assertEquals("no such paragraph", "", texts.getText((short) 43));
    }
}
