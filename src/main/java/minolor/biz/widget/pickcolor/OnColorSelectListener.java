/*
 * Callback that receives a picked color as a packed ARGB int.
 */
package minolor.biz.widget.pickcolor;

public interface OnColorSelectListener {
    void colorSelect(int color);
}
