/*
 * Operations a native dialog backend calls on a dialog: show, hide and dismiss the dialog, and
 * read or set the state of named targets. Targets are named by string, and most values have a
 * matching setter and getter, such as text, date, state, selection and index.
 */
package com.evtavio.elmedor.dialog.advanced;

public interface BackendDialog {
    public void _show();
    public void _hide();
    public void _dismiss(boolean isTaskFlowDialog);
    public void _setTargetContent(String target, String html);
    public void _setTargetHint(String target, String hint);
    public void _showTarget(String target, boolean show);
    public void _enableTarget(String target, boolean enable);
    public void _setTargetMinDate(String target, int minDate);
    public void _setTargetMaxDate(String target, int maxDate);
    public void _setTargetDate(String target, int date);
    public int _getTargetDate(String target);
    public void _setTargetItems(String target, String[] items, String[] itemValues, String[] contents);
    public void _setTargetPassword(String target, boolean isPassword);
    public void _setTargetState(String target, int state);
    public int _getTargetState(String target);
    public String _getTargetText(String target);
    public void _setTargetText(String target, String text);
    public void _setTargetCurSel(String target, String sel);
    public String _getTargetCurSel(String target);
    public void _setTargetCursor(String target, int pos);
    public void _setTargetCurIndex(String target, int index);
    public int _getTargetCurIndex(String target);
    public void _focusTarget(String target);
    /**
     * Asks the dialog to reload its shown data; AccountInfoDialog, for example, rebuilds its
     * table.
     */
    public void _refreshData();
}
