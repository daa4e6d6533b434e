/*
 * Callback contract for reporting widget refreshes and scan starts.
 */
package minolor.biz.widget;

public interface OnStateChange {
    void onUpdate(boolean fresh);
    void onStartScan(boolean onStart);
}
