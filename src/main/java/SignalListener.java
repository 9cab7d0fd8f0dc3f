	/**
	 * On an event, sets flag 0 of the owner's flags and wakes one waiter under their lock, unless
	 * flag 1 is already set.
	 */
	class SignalListener implements Listener2 {
		private final SetupTask owner;
		SignalListener(SetupTask owner) {
			this.owner=owner;
		}
		
		public void onEvent(Event e) {
			//set and notify 
			synchronized(SetupTask.getFlags(owner)) {
				if(SetupTask.getFlags(owner)[1]) {
					return;
				}
				SetupTask.getFlags(owner)[0]=true;
				SetupTask.getFlags(owner).notify();
			}
		}
		
	}
