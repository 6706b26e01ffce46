/*
 * Text style value with a fill colour, an outer colour, a typeface name and a selection flag.
 * Copying and equality cover colour, outer colour and typeface but leave out the selection flag. A
 * selected font and an unselected one with the same look are therefore equal.
 */
package jp.lanmezo.imagedecoration.model.font;

public class Font {
    private int color;
    private int outerColor;
    private boolean selected;
    private String typeface;

    public Font() {
    }

    public Font(int color, int outerColor) {
        this.color = color;
        this.outerColor = outerColor;
    }

    /**
     * selected is not copied, so a copied font starts unselected.
     */
    public Font(Font font) {
        this.color = font.color;
        this.typeface = font.typeface;
        this.outerColor = font.outerColor;
    }

    /**
     * typeface may be null on either side: two nulls match, while a null and a name do not.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Font))
            return false;
        Font font = (Font) obj;
        return this.color == font.getColor() &&
                (this.typeface == null ? font.getTypeface() == null : this.typeface.equals(font.getTypeface())) &&
                this.outerColor == font.getOuterColor();
    }

    public int getColor() {
        return color;
    }

    public int getOuterColor() {
        return outerColor;
    }

    public String getTypeface() {
        return typeface;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOuterColor(int outerColor) {
        this.outerColor = outerColor;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }

    @Override
    public String toString() {
        return "Font{" +
                "color=" + color +
                ", typeface='" + typeface + '\'' +
                ", outerColor=" + outerColor +
                '}';
    }
}
