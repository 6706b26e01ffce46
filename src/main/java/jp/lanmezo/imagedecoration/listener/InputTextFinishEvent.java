/*
 * Value holder for an id, the entered text and a font file path, all set by the constructor.
 */
package jp.lanmezo.imagedecoration.listener;

public class InputTextFinishEvent {
    public int id;
    public String text;
    public String fontFilePath;

    public InputTextFinishEvent(int id, String text, String fontFilePath) {
        this.id = id;
        this.text = text;
        this.fontFilePath = fontFilePath;
    }
}
