    /**
     * Forwards each pointer move to the popup target's pointer handler, passing the target, this
     * list and the selection callback; when the target has no pointer handler, the move is dropped
     * without effect.
     */
    class ActionHandler implements CoordinateListener {
        private final ListComponent list;
        private final SelectionCallback callback;
        private final PopupController popup;

        ActionHandler(final PopupController popup, final ListComponent list,
                final SelectionCallback callback) {
            this.popup = popup;
            this.list = list;
            this.callback = callback;
        }

        public void onMove(final int x, final int y) {
            if (popup.target.getPointerHandler() != null) {
                popup.target.getPointerHandler()
                        .handleMove(x, y, popup.target,
                                list, callback);

            }
        }
    }
