package meldedex;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Copies table cells to the system clipboard and pastes them back, as tab separated text with a
 * line per row, the format spreadsheets use. Ctrl+C and Ctrl+V on the table run the same actions.
 */
public class ExcelAdapter implements ActionListener {

    private final JTable table;
    private boolean pasteEnabled = true;

    public ExcelAdapter(JTable table) {
        this.table = table;
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
        KeyStroke paste = KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK, false);
        table.registerKeyboardAction(this, "Copy", copy, JComponent.WHEN_FOCUSED);
        table.registerKeyboardAction(this, "Paste", paste, JComponent.WHEN_FOCUSED);
    }

    public void setPasteEnabled(boolean pasteEnabled) {
        this.pasteEnabled = pasteEnabled;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if ("Copy".equals(e.getActionCommand())) {
            copyAction();
        } else if ("Paste".equals(e.getActionCommand())) {
            pasteAction();
        }
    }

    /**
     * Puts the selected cells on the clipboard. Empty cells are copied as empty text.
     */
    public void copyAction() {
        int[] rows = table.getSelectedRows();
        int[] cols = table.getSelectedColumns();
        StringBuilder text = new StringBuilder();
        for (int row : rows) {
            for (int i = 0; i < cols.length; i++) {
                Object value = table.getValueAt(row, cols[i]);
                if (i > 0) {
                    text.append('\t');
                }
                text.append(value == null ? "" : value.toString());
            }
            text.append('\n');
        }
        StringSelection selection = new StringSelection(text.toString());
        clipboard().setContents(selection, selection);
    }

    /**
     * Writes the clipboard text into the table, starting at the selected cell. Cells outside the
     * table or not editable are skipped.
     */
    public void pasteAction() {
        if (!pasteEnabled || table.getSelectedRow() < 0 || table.getSelectedColumn() < 0) {
            return;
        }
        String text;
        try {
            text = (String) clipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return;
        }
        if (table.isEditing()) {
            table.getCellEditor().cancelCellEditing();
        }
        int startRow = table.getSelectedRow();
        int startCol = table.getSelectedColumn();
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String[] values = lines[i].split("\t", -1);
            for (int j = 0; j < values.length; j++) {
                int row = startRow + i;
                int col = startCol + j;
                if (row < table.getRowCount() && col < table.getColumnCount() && table.isCellEditable(row, col)) {
                    table.setValueAt(values[j], row, col);
                }
            }
        }
    }

    private Clipboard clipboard() {
        return Toolkit.getDefaultToolkit().getSystemClipboard();
    }
}
