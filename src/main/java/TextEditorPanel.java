/**
 * Terminal view that turns touch, drag and key input into characters and escape sequences written
 * to the session, and paints the renderer's screen with overlays on top. Typed keys pass through
 * sendKey, sendChar and emitChar; in buffer mode they collect in the line buffer until Enter
 * flushes them. Drags and direction keys either scroll the renderer by whole cells or, when
 * locked, send one arrow sequence per 400 ms. busyCount, raised by setBusy and lowered by
 * finishUpdate, decides the flag paint hands to paintBuffer, and the timed tasks for info text and
 * scroll flashes read this panel's fields through the static accessors at the end.
 */
public class TextEditorPanel extends StatusEvent {
	private static final Logger log = Logger.getLogger(TextEditorPanel.class);

	private Bookmark settings;
	private TerminalContainer session;
	private Renderer renderer;
	/**
	 * One of 8, 0 or 16, passed to every renderer.resize call; cycleFontSize moves it through
	 * Small, Medium and Large.
	 */
	private int fontSizeMode;
	private int rowHeight;
	private char[] lineSeparator;
	private LineBuffer lineBuffer;
	private Caret caret;
	/**
	 * Set when a drag or the locked direction-key path sends an arrow, so both gestures share one
	 * 400 ms limit.
	 */
	private int lastKey = -1;
	/**
	 * moved marks a drag since the last press, held a hold since then; either stops onRelease from
	 * treating the release as a tap.
	 */
	private boolean moved = false;
	private boolean xScrollDone = true;
	private boolean yScrollDone = true;
	private boolean held = false;
	private boolean keyHeld = false;

	private int lastX;
	private int lastY;
	private int downX;
	private int downY;
	private TerminalListener listener;
	/**
	 * setBusy stores 2 and each finishUpdate lowers it, so the common setBusy(true) then
	 * finishUpdate pair leaves 1, which the next paint sees as busy before it resets it to 0.
	 */
	private int busyCount = 0;
	private ObjectList pendingChars = new ObjectList();
	private Font font;
	private final char[] singleChar = new char[1];
	private Scroller activeTask = null;
	private Scroller secondaryTask = null;
	private String infoText = "";
	private boolean infoBound = false;
	/**
	 * Both are absolute System.currentTimeMillis times: the end of the scroll flash (now plus
	 * 1000) and of the info text (now plus 1500).
	 */
	private long flashUntil = 0;
	private long infoUntil = 0;
	private TimedTask scrollTask = null;
	private TimedTask infoTask = null;
	private ButtonSet infoFont = null;
	private boolean bufferMode = false;
	/**
	 * Reused by every parseKeys call, which clears it first.
	 */
	private ObjectList keyQueue = new ObjectList();
	private MainApp host;
	private boolean locked = false;

	private long lastKeyTime = 0;

	public MainApp getHost() {
		return this.host;
	}


		public boolean isLocked() {
			return this.locked;
		}

		/**
		 * When locked, drags and direction keys send cursor escape sequences instead of scrolling.
		 */
		public void setLocked(boolean locked) {
			this.locked = locked;
			this.showInfo(locked ? "Locked" : "Unlocked");
			this.finishUpdate();
		}
	
	public boolean isXScrollDone() {
		return this.xScrollDone;
	}


	public Font getFont() {
		return this.font;
	}


	public boolean isBufferMode() {
		return this.bufferMode;
	}

	public void setBufferMode(boolean enabled) {
		this.bufferMode = enabled;
		this.showInfo(enabled ? "Buffer ON" : "Buffer OFF");
		this.finishUpdate();
	}


	public void setListener(TerminalListener listener) {
		this.listener = listener;
	}


	public void refreshScreen() {
		Device.getInstance().requestRedraw();
	}


	public void setBusy(boolean busy) {
		this.busyCount = busy ? 2 : 0;
	}


	public void finishUpdate() {
		this.busyCount -= 1;
		super.finishUpdate();
	}


	public TerminalContainer getSession() {
		return this.session;
	}


	public LineBuffer getLineBuffer() {
		return this.lineBuffer;
	}


	public Renderer getRenderer() {
		return this.renderer;
	}


	/**
	 * With the bookmark's default name "Landscape Fit" the width floor is 200 and the height floor
	 * 100; otherwise the width floor is 100 and the height floor 200.
	 */
	private int fitZoomMin() {
		return this.settings.getProperty(Bookmark.KEY_DEFAULT_NAME).equals("Landscape Fit") ? 200 : 100;
	}


	private int fitZoomMax() {
		return this.settings.getProperty(Bookmark.KEY_DEFAULT_NAME).equals("Landscape Fit") ? 100 : 200;
	}


	public void setZoomLevel(int height) {
		// Example outside "Landscape Fit": a request of 150 is raised to the floor of 200, and
		// nothing happens if the view is already 200 high.
		int adjustedHeight = Math.max(height, fitZoomMax());
		boolean sizeChanged = adjustedHeight != this.getHeight();
		if (!sizeChanged) {
			return;
		}
		this.setBusy(true);
		super.setZoomLevel(adjustedHeight);
		// The renderer gets the same clamped height and the current width clamped to the width
		// floor, so the text grid always matches the view's size.
		this.renderer.resize(Math.max(this.fitZoomMin(), this.getWidth()), adjustedHeight, this.fontSizeMode);
		this.finishUpdate();
	}


	public void setViewport(Rect viewport) {
		Rect adjusted = new Rect(viewport);
		adjusted.setHeight(Math.max(this.fitZoomMax(), adjusted.getHeight()));
		adjusted.setWidth(Math.max(this.fitZoomMin(), adjusted.getWidth()));
		// Only a change in the clamped size, not in the position, triggers the resize below.
		boolean sizeChanged = adjusted.getHeight() != this.getHeight() || adjusted.getWidth() != this.getWidth();
		if (!sizeChanged) {
			return;
		}
		this.setBusy(true);
		super.setViewport(adjusted);
		// Sizes are at least 1 here, although the clamps above already make them larger.
		this.renderer.resize(Math.max(1, adjusted.getWidth()), Math.max(1, adjusted.getHeight()), this.fontSizeMode);
		this.finishUpdate();
	}


	public void setWidth(int width) {
		int adjusted = Math.max(this.fitZoomMin(), width);
		boolean sizeChanged = adjusted != this.getWidth();
		if (!sizeChanged) {
			return;
		}
		this.setBusy(true);
		super.setWidth(adjusted);
		this.renderer.resize(adjusted, Math.max(this.fitZoomMax(), this.getHeight()), this.fontSizeMode);
		this.finishUpdate();
	}


	public void cycleFontSize() {
		// Cycle Small (8) to Medium (0) to Large (16) and back; any other value is left unchanged
		// and only sets the stored index.
		if (this.fontSizeMode == 8) {
			this.fontSizeMode = 0;
			this.showInfo("Medium");
		} else {
			if (this.fontSizeMode == 0) {
				this.fontSizeMode = 16;
				this.showInfo("Large");
			} else {
				if (this.fontSizeMode == 16) {
					this.fontSizeMode = 8;
					this.showInfo("Small");
				}
			}
		}
		// The stored index 0, 1 or 2 stands for 8, 0 or 16; the constructor reads the same setting
		// back with the reverse mapping.
		int sizeIndex = 1;
		switch (this.fontSizeMode) {
			case 0:
				sizeIndex = 1;
				break;
			case 8:
				sizeIndex = 0;
				break;
			case 16:
				sizeIndex = 2;
				break;
		}
		SettingsStore.putInteger("_67", new Integer(sizeIndex));
		SettingsStore.getStore().save();
		// Resize with the current view size so the renderer recalculates its grid for the new font
		// size.
		this.renderer.resize(Math.max(1, this.getWidth()), Math.max(1, this.getHeight()), this.fontSizeMode);
		Screen screen = this.getScreen();
		if (screen != null) screen.invalidate();
	}


	public void onDrag(int x, int y) {
		if (this.session.hasPendingMenu()) {
			return;
		}
		this.moved = true;
		this.xScrollDone = true;
		this.yScrollDone = true;
		int cellHeight = Math.max(10, this.renderer.getCellHeight());
		int cellWidth = Math.max(10, this.renderer.getCellWidth());
		// Deltas are measured from the last recorded point, so a positive dy means the finger
		// moved up and a positive dx means it moved left.
		int dy = this.lastY - y;
		int dx = this.lastX - x;
		if (this.locked) {
			// In locked mode lastX and lastY are not moved, so the distance counts from the press
			// point; it must exceed twice the touch slop, and the larger axis picks the arrow.
			if (Math.abs(dx) > this.touchSlop * 2 || Math.abs(dy) > this.touchSlop * 2) {
				int keycode;
				if (Math.abs(dy) > Math.abs(dx)) {
					keycode = dy > 0 ? 1 : 6;
				} else {
					keycode = dx > 0 ? 2 : 5;
				}
				long now = System.currentTimeMillis();
				// At most one arrow per 400 ms however long the drag lasts.
				if (now > this.lastKeyTime + 400) {
					this.lastKeyTime = now;
					switch (keycode) {
						case 1:
							// Application cursor mode sends ESC O A, otherwise ESC [ A;
							// sendSequence may rewrite either form again for VT52 or C1 mode.
							this.sendSequence(this.getRenderer().applicationCursor ? "\u001BOA" : "\u001B[A", "Up");
							this.refreshScreen();
							this.finishUpdate();
							return;
						case 6:
							this.sendSequence(this.getRenderer().applicationCursor ? "\u001BOB" : "\u001B[B", "Down");
							this.refreshScreen();
							this.finishUpdate();
							return;
						case 5:
							this.sendSequence(this.getRenderer().applicationCursor ? "\u001BOC" : "\u001B[C", "Right");
							this.refreshScreen();
							this.finishUpdate();
							return;
						case 2:
							this.sendSequence(this.getRenderer().applicationCursor ? "\u001BOD" : "\u001B[D", "Left");
							this.refreshScreen();
							this.finishUpdate();
							return;
					}
				}
			}
		} else {
			// Example: dy of 45 with a cell height of 20 scrolls 2 lines; lastY jumps to y, so the
			// remaining 5 pixels are dropped.
			if (Math.abs(dy) > cellHeight) {
				int lines = Math.abs(dy) / cellHeight;
				this.lastY = y;
				if (dy < 0) {
					this.yScrollDone = this.scrollCells(1, lines);
				} else {
					if (dy > 0) {
						this.yScrollDone = this.scrollCells(6, lines);
					}
				}
			}
			if (Math.abs(dx) > cellWidth) {
				int cols = Math.abs(dx) / cellWidth;
				this.lastX = x;
				if (dx < 0) {
					this.xScrollDone = this.scrollCells(2, cols);
				} else {
					if (dx > 0) {
						this.xScrollDone = this.scrollCells(5, cols);
					}
				}
			}
			// When every scroll succeeded the renderer redraws; otherwise the drag goes to the
			// parent class and the point is recorded.
			if (this.xScrollDone && this.yScrollDone) {
				this.renderer.refresh();
			} else {
				super.onDrag(x, y);
				this.lastX = x;
				this.lastY = y;
			}
		}
		// Called for its side effect: when no scroller is running it ends the info binding.
		if (this.hasPendingWork()) {
			return;
		}
	}


	public void onPress(int x, int y) {
		if (this.session.hasPendingMenu()) {
			return;
		}
		this.moved = false;
		this.xScrollDone = true;
		this.yScrollDone = true;
		this.held = false;
		// A press starts a new gesture: both the last and the down points are reset, along with
		// the moved and held flags.
		this.lastX = x;
		this.lastY = y;
		this.downX = x;
		this.downY = y;
		if (this.session.isSelected()) {
			this.session.getTabSwitcher().press(x, y);
		}
		if (this.hasPendingWork()) {
			return;
		}
	}


	public void onRelease(int x, int y) {
		// Read before clearing, because the tap test below needs to know whether this gesture
		// dragged.
		boolean wasMoved = this.moved;
		this.moved = false;
		if (this.session.hasPendingMenu()) {
			return;
		}
		this.xScrollDone = true;
		this.yScrollDone = true;
		super.onRelease(x, y);
		if (this.session.isSelected()) {
			this.session.getTabSwitcher().release(x, y);
		}
		if (this.hasPendingWork()) {
			return;
		}
		if (this.held) {
			return;
		}
		if (!wasMoved) {
			boolean handled = false;
			// A tap goes first to the tab switcher; if it does not take it, the tap toggles
			// selection and requests one busy repaint.
			if (!this.held && this.session.isSelected()) {
				handled = this.session.getTabSwitcher().handleClick(x, y);
			}
			if (!handled) {
				if (!this.session.isSelected()) {
					this.session.selectDefault();
				} else {
					this.session.deselect();
				}
				if (Device.getInstance().hasPendingRedraw()) {
					Device.getInstance().requestRedraw();
				}
				this.setBusy(true);
				this.finishUpdate();
			}
		}
	}


	protected void onHold(int x, int y) {
		this.held = true;
		if (this.session.hasPendingMenu()) {
			return;
		}
		super.onHold(x, y);
		if (this.hasPendingWork()) {
			return;
		}
		if (!this.moved) {
			if (!this.session.isSelected()) {
				// A hold without movement opens tab 5 when nothing is selected.
				this.session.selectTab(5);
				if (Device.getInstance().hasPendingRedraw()) {
					Device.getInstance().requestRedraw();
				}
			}
		}
	}


	public void onKeyDown(int keyCode) {
		if (this.session.hasPendingMenu()) {
			return;
		}
		// The key whose code equals the host's license state, unless that is -1, toggles the tab
		// switcher: it opens tab 2, or swaps between modes 2 and 3.
		if (this.host.getLicenseState() != -1 && this.host.getLicenseState() == keyCode) {
			if (!this.session.isSelected()) {
				this.session.selectTab(2);
			} else {
				this.session.selectTab(this.session.getTabSwitcher().getMode() == 2 ? 3 : 2);
			}
			this.finishUpdate();
			return;
		}
		super.onKeyDown(keyCode);
		this.keyHeld = false;
		if (this.hasPendingWork()) {
			return;
		}
	}


	public void onKeyUp(int keyCode) {
		if (this.session.hasPendingMenu()) {
			return;
		}
		// The same key is swallowed on release so it is not also sent to the session.
		if (this.host.getLicenseState() != -1 && this.host.getLicenseState() == keyCode) {
			return;
		}
		super.onKeyUp(keyCode);
		if (this.hasPendingWork()) {
			return;
		}
		// Set by onKeyLongPress and cleared by onKeyDown, so a long-pressed key sends nothing on
		// release.
		if (this.keyHeld) {
			return;
		}
		if (keyCode == KeyCodes.KEY_ESCAPE) {
			if (this.session.isSelected()) {
				this.session.deselect();
				this.setBusy(true);
				this.finishUpdate();
			}
			this.finishUpdate();
		} else {
			// Delete and the alternate backspace are sent as DEL (127).
			if (keyCode == KeyCodes.KEY_DELETE || keyCode == KeyCodes.KEY_BACKSPACE_ALT) {
				this.sendKey('\u007F');
				this.finishUpdate();
			} else {
				if (this.session.isSelected()) {
					// With the tab switcher selected, direction keys and code 8 set its mode
					// instead of reaching the session.
					switch (Device.getInstance().mapKey(keyCode)) {
						case 1:
						case 2:
						case 5:
						case 6:
						case 8:
							this.session.getTabSwitcher().setMode(Device.getInstance().mapKey(keyCode));
							this.setBusy(true);
							this.finishUpdate();
							return;
					}
				} else {
					switch (Device.getInstance().mapKey(keyCode)) {
						case 8:
							this.session.selectDefault();
							this.setBusy(true);
							this.finishUpdate();
							return;
						case 1:
						case 2:
						case 5:
						case 6:
							if (this.locked) {
								long now = System.currentTimeMillis();
								// Within 400 ms of the previous arrow, break leaves the outer
								// switch, so the key goes on to the keyCode check and sendKey
								// below.
								if (now - this.lastKeyTime < 400) {
									break;
								}
								this.lastKeyTime = now;
								switch (Device.getInstance().mapKey(keyCode)) {
									case 1:
										this.sendSequence(this.getRenderer().applicationCursor ? "\u001BOA" : "\u001B[A", "Up");
										this.refreshScreen();
										this.finishUpdate();
										return;
									case 6:
										this.sendSequence(this.getRenderer().applicationCursor ? "\u001BOB" : "\u001B[B", "Down");
										this.refreshScreen();
										this.finishUpdate();
										return;
									case 5:
										this.sendSequence(this.getRenderer().applicationCursor ? "\u001BOC" : "\u001B[C", "Right");
										this.refreshScreen();
										this.finishUpdate();
										return;
									case 2:
										this.sendSequence(this.getRenderer().applicationCursor ? "\u001BOD" : "\u001B[D", "Left");
										this.refreshScreen();
										this.finishUpdate();
										return;
								}
								return;
							} else {
								// Unlocked, a direction key scrolls 5 cells in that direction.
								this.scrollCells(Device.getInstance().mapKey(keyCode), 5);
								this.setBusy(false);
								this.finishUpdate();
								return;
							}
					}
				}
				// Codes of zero or below are not sent as characters.
				if (keyCode <= 0) {
					this.finishUpdate();
					return;
				}
				this.sendKey(keyCode);
			}
		}
	}


	/**
	 * Ends an active tab switcher before a character is sent, requesting one busy repaint.
	 */
	private void clearPending() {
		if (this.session.getTabSwitcher().isActive()) {
			this.session.getTabSwitcher().setActive(false);
			this.session.getTabSwitcher().dismiss();
			this.setBusy(true);
			this.finishUpdate();
		}
	}


	public void sendKey(int keyCode) {
		int mapped = Device.getInstance().mapKey(keyCode);
		// All backspace and delete forms become DEL (127); a key that maps to code 8 or has a
		// non-positive code is not sent.
		if (keyCode == KeyCodes.KEY_DELETE || keyCode == KeyCodes.KEY_BACKSPACE_ALT || keyCode == '\b' || keyCode == Constants.DEL) {
			KeyLabel label = new KeyLabel(this, '\u007F');
			this.clearPending();
			this.sendChar(label, true);
		} else {
			if (mapped != 8 && keyCode > 0) {
				KeyLabel label = new KeyLabel(this, (char) keyCode);
				this.clearPending();
				// In buffer mode the flag is false, though sendChar then buffers the key without
				// using it.
				this.sendChar(label, !this.isBufferMode());
			}
		}
	}


	public void sendChars(KeyLabel[] labels, boolean sendPending) {
		for (int i = 0; i < labels.length; i++) {
			// Only the last label carries the send flag, so a batch is written as one unit.
			this.sendChar(labels[i], sendPending && i == labels.length - 1);
		}
	}


	public void sendChar(KeyLabel label, boolean sendPending) {
		if (this.isBufferMode()) {
			// Enter (10) flushes the buffered labels, none of them flagged, then sends the Enter
			// with the flag so the whole line goes out together.
			if (label.key == 10) {
				KeyLabel[] lines = this.lineBuffer.takeLines();
				this.lineBuffer.clear();
				for (int i = 0; i < lines.length; i++) {
					this.emitChar(lines[i], false);
				}
				this.emitChar(label, true);
			} else {
				// DEL or backspace removes the last buffered key instead of being buffered; on an
				// empty buffer it only shows a message.
				if (label.key == 127 || label.key == '\b') {
					if (this.lineBuffer.isEmpty()) {
						this.showInfo("Buffer empty");
					} else {
						this.lineBuffer.removeLast();
					}
				} else {
					this.lineBuffer.append(label);
				}
			}
			this.setBusy(true);
			this.finishUpdate();
		} else {
			this.emitChar(label, sendPending);
		}
	}


	private void emitChar(KeyLabel label, boolean sendPending) {
		if (label.enabledFlag) {
			// Map a letter to its control character
			char c = label.key;
			// Example: 'c' (99) becomes 'C' (67), then 67 - 65 + 1 = 3; characters outside the
			// letters are sent unchanged.
			if (c >= 97 && c <= 122) {
				c = (char) (c - 97 + 65);
			}
			if (c >= 65 && c <= 90) {
				c = (char) (c - 65 + 1);
			}
			this.session.writeChars(c, sendPending);
			// When the renderer does local echo the same characters are also drawn on screen.
			if (this.renderer.isLocalEcho()) {
				this.renderer.putChar(c);
			}
		} else {
			// Both LF and CR are replaced by the line separator chosen from the bookmark's
			// line-end setting.
			if (label.key == 10 || label.key == 13) {
				this.session.writeChars(this.lineSeparator, sendPending);
				if (this.renderer.isLocalEcho()) {
					this.renderer.putChars(this.lineSeparator, 0, this.lineSeparator.length);
				}
			} else {
				this.session.writeChars(label.key, sendPending);
				if (this.renderer.isLocalEcho()) {
					this.renderer.putChar(label.key);
				}
			}
		}
		this.showCharInfo(label);
	}


	protected void showCharInfo(KeyLabel label) {
		this.showInfo(label.label);
	}


	protected void showInfo(String text) {
		this.infoText = text;
		// Each call replaces the text and pushes the expiry back; only one InfoTask is registered
		// until setInfoTask clears it.
		this.infoUntil = System.currentTimeMillis() + 1500;
		if (this.infoTask == null) {
			this.infoTask = new InfoTask(this);
			this.getScreen().addTimedTask(this.infoTask);
		}
	}


	public void sendString(String text) {
		this.sendSequence(text, null);
	}


	public void sendSequence(String sequence, String description) {
		if (sequence == null) {
			return;
		}
		// ESC O sequences become ESC plus the final character in VT52 mode, with '?' added when
		// that character is outside P to S (80 to 83), for example ESC ? A; in C1 mode ESC O
		// becomes SS3 (0x8F).
		if (sequence.length() >= 3 && sequence.charAt(0) == 27 && sequence.charAt(1) == 'O') {
			if (this.renderer.keypadMode) {
				String prefix = "\u001B";
				if (sequence.charAt(2) < 80 || sequence.charAt(2) > 83) {
					prefix += '?';
				}
				sequence = prefix + sequence.substring(2);
			} else {
				if (this.renderer.c1Mode) {
					sequence = "\u008F" + sequence.substring(2);
				}
			}
		}
		// Runs after the ESC O step above, which never leaves ESC [ behind, so only CSI sequences
		// are turned into the single C1 character 0x9B here.
		if (sequence.length() >= 3 && sequence.charAt(0) == 27 && sequence.charAt(1) == '[') {
			if (this.renderer.c1Mode) {
				sequence = "\u009B" + sequence.substring(2);
			}
		}
		if (description != null) {
			this.showInfo(description);
		}
		// Sequences are always sent with the send flag set.
		this.session.writeChars(sequence.toCharArray(), true);
	}


	public KeyLabel[] parseKeys(String input) {
		// Backslash escapes: \e and \a become ESC (27), \c marks the next key, a backslash before
		// the backslash keeps both backslashes and the letter, and any other character is literal.
		this.keyQueue.clear();
		boolean escapeNext = false;
		for (int i = 0; i < input.length(); i++) {
			boolean isE = input.charAt(i) == 'e' || input.charAt(i) == 'E';
			boolean isC = input.charAt(i) == 'c' || input.charAt(i) == 'C';
			boolean isA = input.charAt(i) == 'a' || input.charAt(i) == 'A';
			if (!isE && !isC && !isA) {
				KeyLabel label = new KeyLabel(this, input.charAt(i), escapeNext);
				escapeNext = false;
				this.keyQueue.add(label);
			} else {
				if (i > 0 && input.charAt(i - 1) == '\\') {
					// The backslash label added for the previous character is dropped because it
					// belongs to the escape.
					this.keyQueue.removeAt(this.keyQueue.getSize() - 1);
					if (i > 1 && input.charAt(i - 2) == '\\') {
						// Example "\\e": two backslash labels are queued, one is removed here and
						// added again, so the result is backslash, backslash, e.
						KeyLabel backslash = new KeyLabel(this, '\\', escapeNext);
						escapeNext = false;
						this.keyQueue.add(backslash);
						KeyLabel label = new KeyLabel(this, input.charAt(i), escapeNext);
						escapeNext = false;
						this.keyQueue.add(label);
						continue;
					} else {
						if (isE || isA) {
							KeyLabel escLabel = new KeyLabel(this, (char) 27, false);
							escapeNext = false;
							this.keyQueue.add(escLabel);
						} else {
							// \c adds no label itself; the next character's label is built with
							// true as its third argument.
							escapeNext = true;
						}
					}
				} else {
					KeyLabel label = new KeyLabel(this, input.charAt(i), escapeNext);
					escapeNext = false;
					this.keyQueue.add(label);
				}
			}
		}
		// A trailing \c with no character after it activates the tab switcher instead.
		if (escapeNext) {
			this.session.getTabSwitcher().setActive(escapeNext);
		}
		KeyLabel[] result = new KeyLabel[this.keyQueue.getSize()];
		this.keyQueue.toArray(result);
		return result;
	}


	public void writeChars(char[] chars, int offset, int length) {
		if (!Device.getInstance().isReady()) {
			// When the device is not ready, the same write is posted as a WriteTask to run later.
			Device.getInstance().post(new WriteTask(this, chars, offset, length));
			return;
		}
		this.renderer.putChars(chars, offset, length);
	}


	public void sendParsed(String[] parts) {
		// parts must hold the key text and a flag; "1" appends Enter, which then carries the send
		// flag in place of the last key.
		KeyLabel[] labels = this.parseKeys(parts[0]);
		boolean sendAfter = parts[1].equals("1");
		for (int i = 0; i < labels.length; i++) {
			this.emitChar(labels[i], !sendAfter && i == labels.length - 1);
		}
		if (sendAfter) {
			KeyLabel enter = new KeyLabel(this, '\n', false);
			this.emitChar(enter, true);
		}
	}


	public void onTouchMove(int[] xs, int[] ys) {
		if (this.session.hasPendingMenu()) {
			return;
		}
		super.onTouchMove(xs, ys);
	}


	public void onTouchDown(int[] xs, int[] ys) {
		if (this.session.hasPendingMenu()) {
			return;
		}
		super.onTouchDown(xs, ys);
	}


	public void onTouchUp(int[] xs, int[] ys) {
		if (this.session.hasPendingMenu()) {
			return;
		}
		super.onTouchUp(xs, ys);
	}


	public void onTouchCancel(int[] xs, int[] ys) {
		if (this.session.hasPendingMenu()) {
			return;
		}
		super.onTouchCancel(xs, ys);
	}


	public void onTouchEnd(int[] xs, int[] ys) {
		if (this.session.hasPendingMenu()) {
			return;
		}
		super.onTouchEnd(xs, ys);
	}


	public void onKeyTyped(int keyCode) {
		if (this.session.hasPendingMenu()) {
			return;
		}
		// Only direction keys are handled here, by running the down and up handlers in turn.
		switch (Device.getInstance().mapKey(keyCode)) {
			case 1:
			case 2:
			case 5:
			case 6:
				this.onKeyDown(keyCode);
				this.onKeyUp(keyCode);
				break;
		}
	}


	protected void onKeyLongPress(int keyCode) {
		if (this.session.hasPendingMenu()) {
			return;
		}
		super.onKeyLongPress(keyCode);
		this.keyHeld = true;
		if (this.hasPendingWork()) {
			return;
		}
		if (!this.session.isSelected()) {
			this.session.selectTab(5);
			this.setBusy(true);
			this.finishUpdate();
		}
	}


	public boolean hasPendingWork() {
		// Busy while either scroller exists and has not finished.
		boolean busy = (this.activeTask != null && !this.activeTask.isFinished()) || (this.secondaryTask != null && !this.secondaryTask.isFinished());
		// When idle and infoBound is set, the binding is removed from the session's screen and one
		// update is finished.
		if (!busy && this.infoBound) {
			this.session.getScreen().removeTimedTask((TimedTask) this);
			this.infoBound = false;
			this.finishUpdate();
		}
		return busy;
	}


	public void paint(Canvas canvas) {
		if (!this.session.isActive()) {
			return;
		}
		int scrollX = this.getScrollX();
		int scrollY = this.getScrollY();
		// Painting happens in scrolled coordinates; the translate at the end must undo this one.
		canvas.translate(scrollX, scrollY);
		int clipLeft = canvas.getClipX();
		int clipTop = canvas.getClipY();
		int clipRight = clipLeft + canvas.getClipWidth();
		int clipBottom = clipTop + canvas.getClipHeight();
		// The busy state is read before setBusy(false) resets it, so one busy request affects
		// exactly one frame.
		boolean printing = this.busyCount > 0 || this.session.hasPendingMenu();
		this.setBusy(false);
		boolean bufferMode = this.isBufferMode();
		boolean isSelected = this.session.isSelected();
		boolean keyboardVisible = true;
		int scrollOffset = this.activeTask == null ? 0 : this.activeTask.getCurrentValue();
		printing |= this.hasPendingWork();
		// While a scroll flash runs, the line buffer and tab switcher are hidden and the cursor is
		// drawn on top.
		if (this.scrollTask != null) {
			bufferMode = false;
			isSelected = false;
		}
		this.renderer.paintBuffer(canvas, clipLeft, clipTop, clipRight, clipBottom, printing);
		this.caret.move(-scrollOffset);
		if (bufferMode) {
			this.lineBuffer.paint(canvas);
		}
		if (isSelected) {
			this.session.getTabSwitcher().paint(canvas);
		}
		if (keyboardVisible) {
			this.caret.paint(canvas);
		}
		if (this.scrollTask != null) {
			this.renderer.paintCursor(canvas, clipLeft, clipTop, clipRight, clipBottom);
		}
		if (this.infoTask != null && this.infoText != null && this.infoText.length() > 0) {
			try {
				canvas.setColor(0);
				Font font = this.session.getTabSwitcher().getFont();
				// Example: text 80 wide in a font 12 high gives a box of 92 by 24, centred across
				// the view and placed above the tab switcher's bottom padding.
				Box box = new Box(0, 0, font.getStringWidth(this.infoText) + font.getHeight(), font.getHeight() * 2);
				int padding = this.session.getTabSwitcher().getPadding();
				int y = this.session.getHeight() - padding - box.getSize().getHeight();
				// A session shorter than the box pins it to the top.
				if (y < 0) {
					y = 0;
				}
				box.setX(this.getWidth() / 2 - box.getSize().getWidth() / 2);
				box.setY(y);
				this.session.getTabSwitcher().drawBox(canvas, this.infoFont, 0, box);
				this.session.getTabSwitcher().drawBox(canvas, this.infoFont, 0, box);
				canvas.setColor(0);
				canvas.setFont(font);
				// Text starts half a font height in from the box's left edge.
				canvas.drawString(this.infoText, box.getX() + font.getHeight() / 2, box.getY() + font.getHeight() - font.getHeight() / 2);
			} catch (Throwable e) {
				if (log.isErrorEnabled()) log.errorCause("failed to show info string.", e);
			}
		}
		canvas.translate(-scrollX, -scrollY);
	}


	/**
	 * Codes follow the arrows: 1 is up and 2 left, both negative, 6 down and 5 right, both
	 * positive; any other code returns false.
	 */
	private boolean scrollCells(int direction, int count) {
		boolean result = false;
		switch (direction) {
			case 1:
				result = this.renderer.scrollVertical(-count);
				break;
			case 6:
				result = this.renderer.scrollVertical(count);
				break;
			case 2:
				result = this.renderer.scrollHorizontal(-count);
				break;
			case 5:
				result = this.renderer.scrollHorizontal(count);
				break;
		}
		if (result) {
			// A successful scroll starts or extends the one-second flash; a single TimedCheck is
			// registered until setScrollTask clears it.
			this.flashUntil = System.currentTimeMillis() + 1000;
			if (this.scrollTask == null) {
				this.scrollTask = new TimedCheck(this);
				this.getScreen().addTimedTask(this.scrollTask);
			}
		}
		return result;
	}
	
	/**
	 * Set to the height of a font in the constructor; locked drags must exceed twice this
	 * distance.
	 */
	private int touchSlop;
	// --- constructor ---


	public TextEditorPanel(MainApp app, Bookmark settings, TerminalContainer session) {
		this.session = session;
		this.host = app;
		this.settings = settings;
		// If that font is missing, the default font is used so the slop is never taken from null.
		Font slopFont = Font.getFont(0, 0, 16);
		if (slopFont == null) slopFont = Font.getDefaultFont();
		this.touchSlop = slopFont.getHeight();
		// Stored index 0, 1 or 2 picks font mode 8, 0 or 16; any other value leaves the mode at 0.
		switch (((Integer) SettingsStore.getValue("_67")).intValue()) {
			case 0:
				this.fontSizeMode = 8;
				break;
			case 1:
				this.fontSizeMode = 0;
				break;
			case 2:
				this.fontSizeMode = 16;
				break;
		}
		this.infoFont = app.getErrorButtonSet();
		this.infoFont.setImage(app.getNoFocusBackground());
		// Scale row height for high-density screens
		this.rowHeight = Font.getFont(32, 0, 16).getAscent() * (Device.getInstance().isHighDensity() ? 2 : 1);
		if (Device.getInstance().isHighDensity()) {
			this.rowHeight = Math.max(Device.getInstance().scale(48), this.rowHeight);
		}
		if (ByteUtil.useBoldFont()) {
			this.font = Font.getFont(32, 1, 0);
		} else {
			this.font = Font.getNamedFont("largefontbold");
		}
		// Either font choice can be missing, so the default font is the last fallback.
		if (this.font == null) {
			this.font = Font.getDefaultFont();
		}
		this.renderer = new Renderer(Device.getInstance().getScreenWidth(), Device.getInstance().getScreenHeight(), this.fontSizeMode, settings, this);
		this.renderer.setCursorStyle(settings.getProperty(Bookmark.KEY_OPT11));
		this.lineBuffer = new LineBuffer(app, this);
		this.caret = new Caret(this);
		// CRLF sends CR and LF, LF sends LF alone, and any other value sends CR.
		boolean lf = settings.getProperty(Bookmark.KEY_LINE_ENDS).equals("LF");
		if (settings.getProperty(Bookmark.KEY_LINE_ENDS).equals("CRLF")) {
			this.lineSeparator = new char[]{'\r', '\n'};
		} else if (lf) {
			this.lineSeparator = new char[]{'\n'};
		} else {
			this.lineSeparator = new char[]{'\r'};
		}
		this.getSelectedStyle().setBgColor(5592405);
		this.getStyle().setBgColor(5592405);
	}

	// Accessors for the timer tasks and key labels built with this panel.
	static Bookmark settingsOf(TextEditorPanel panel) {
		return panel.settings;
	}

	static TerminalListener listenerOf(TextEditorPanel panel) {
		return panel.listener;
	}

	static long flashTimeOf(TextEditorPanel panel) {
		return panel.flashUntil;
	}

	static TimedTask scrollTaskOf(TextEditorPanel panel) {
		return panel.scrollTask;
	}

	static void setScrollTask(TextEditorPanel panel, TimedTask task) {
		panel.scrollTask = task;
	}

	static long infoTimeOf(TextEditorPanel panel) {
		return panel.infoUntil;
	}

	static void setInfoTask(TextEditorPanel panel, TimedTask task) {
		panel.infoTask = task;
	}
}
