/**
     * The coordinate listener for the table. Used to process layout and select
     * actions on the table.
     */
    class TableListener implements CoordinateListener, Listener2 {
        private final DataTable table;

        TableListener(final DataTable table) {
            this.table = table;
        }

        public final void onMove(int x, final int y) {
            // Get the selected item
            final Object model = DataTable.modelOf(table).getValueAt(x, y);
            final boolean include = DataTable.modelOf(table).isCellEditable(x, y);
            final StatusEvent obj = DataTable.createEditor(this.table, model, x, y, include);
            final TableGridLayout tableModel = (TableGridLayout) table.getLayout();

            // Layout constraint for the cell.
            final CellConstraint cell = table.createConstraint(model, x, y);

            // The layout counts the header as a row.
            if (DataTable.hasHeader(table)) {
                x++;
            }
            final StatusEvent oldView = tableModel.getCellComponent(x, y);

            // Replace the cell's component with the editor.
            table.removeComponent(oldView);
            oldView.setFocused(false);
            table.addComponent(cell, obj);
            table.revalidate();
            obj.requestFocus();
            table.refresh();
        }

        public void onEvent(final Event event) {
            // Get the selected item
            final EditorField ctrl = (EditorField) event.getSource();

            // Find out the row & column index values
            final int col = table.columnOf(ctrl);
            final int row = table.rowOf(ctrl);

            // The editor's current value is written straight into the model, by row and column.
            table.getModel().setValueAt(row, col, ctrl.getValue());
        }

    }
