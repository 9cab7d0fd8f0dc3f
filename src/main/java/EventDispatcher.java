    /**
     * Clears the binding of the current MainScreen, then starts a NavigateTask for the returned
     * page, but only when that page is showing, has a navigator and the owner has no running task;
     * other screens are ignored.
     */
    class EventDispatcher implements Runnable {

        private final AppInstance owner;

        EventDispatcher(final AppInstance owner) {
            this.owner = owner;
        }

        public void run() {
            final Screen screen = ScreenManager.instance.getCurrentScreen();
            if (screen instanceof MainScreen) {
                final BrowserContainer page = ((MainScreen) screen).clearBinding();
                final boolean redirect = (AppInstance.getRunningTask(this.owner) == null);
                final boolean showing = (page != null && page.isShowing());
                if (showing && redirect && page.getNavigator() != null) {
                    owner.runTask(new NavigateTask(((MainScreen) screen).getWindow(), page, page.getNavigator()));
                }
            }
        }
    }
