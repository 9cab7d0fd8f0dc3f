import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class FileCopier {

	private final static Logger log = Logger.getLogger(FileCopier.class);
	/** WebDAV bookmark option: "1" skips the length check after a copy (no form field sets it). */
	private static final Byte SKIP_LENGTH_CHECK = new Byte((byte) 79);
	public final int bufferSize = 16384;
	private byte[] buffer = null;
	private long[] resumeState = null;
	private int copyProgress = 0;
	private boolean resumable = false;
	
	public FileCopier() {
	}
	
	/**
	 * Copies a file or a directory. Same file system copies are delegated to the file system,
	 * all other copies are done through this class. It also takes care of symbolic links.
	 * <p>
	 * Symlinks will be followed and then copied, if they are "dead" (the link target does not exist)
	 * a ConnectionException will be thrown.
	 * <p>
	 * If the source is a dir it copies all the dirs recursively.
	 * 
	 * @param source source file
	 * @param target target file
	 * @param options copy options
	 * @param allowYesAll Yes ALL selection for overwrite confirmation
	 * @param suffix the suffix to append to the filename
	 * @param listener callback listener for each copied file
	 * @param p UserPrompt instance
	 * @throws ConnectionException
	 */
	public final void copy(FileEntry source, FileEntry target, CopyOptions options,
	boolean allowYesAll, String suffix, FileListener listener, UserPrompt p) throws ConnectionException {
		
		if (source == null) throw new RuntimeException("Null source");
		if (target == null) throw new RuntimeException("Null dest");
		
		if (log.isTraceEnabled()) {log.trace("copy smart");}
		
		// check for symlinks
		boolean sourceLink = false;
		if (source.isLink()) {
			sourceLink = true;
			checkLink(source);
		}
		boolean targetLink = false;
		if (target.isLink()) {
			targetLink = true;
			checkLink(target);
		}
		
		// if symlink, then use the linked target, but keep sourceLink and targetLink flags
		FileEntry s = sourceLink ? source.getLinkTarget() : source;
		FileEntry d = targetLink ? target.getLinkTarget() : target;
		
		// check for source and dest
		if (s.sameLocation(d))
			throw new ConnectionException(Messages.getInstance().get(192), "Source and target match!: " + s.toString());
		
		// source is a dir or link to a dir 
		if (source.isDirectory() || sourceLink && source.getLinkTarget().isDirectory()) {
			
			// dest is not a dir or a link to a dir
			if (!target.isDirectory() && !(targetLink && target.getLinkTarget().isDirectory())) {
				log.error("cannot copy dir to file " + source.toString() + " " + target.toString());
				throw new ConnectionException(Messages.getInstance().get(175));
			}
			
			// dest has to be writable
			if (d.isExpanded() && !d.isWritable()) throw new ConnectionException(Messages.getInstance().get(197), " " + d.getShortName());
			
			// from same factory and factory is readable
			if ((source.getFactory() == target.getFactory()) && source.getFactory().isReadable()) {
				if (options.isConfirmOverwrite()) {
					
					// convert dest to full dest 
					FileEntry check = target.getFactory().resolvePath(d, source.getShortName());
					check.setType(s.getType());
					
					// if exists -> ask overwrite
					if (target.getFactory().checkExists(check, p)) {
						if (!check.isExpanded()) check.getFactory().fetchAttributes(check, p);
						String overwrite = p.askChoice(
							Messages.getInstance().get(167),
							source.getShortName() + " exists.  Overwrite any matching files?",
							new String[] {"Yes", "No"}, 
							-1);
						
						// Only the answer "No" aborts. Any other answer continues with the
						// directory copy.
						if (!overwrite.equals("Yes") && overwrite.equals("No")) throw new ConnectionException(Messages.getInstance().get(230));
					}
				}
				// use dir copy facility of source factory
				source.getFactory().copyDirectory(source, target, p);
			}
			else copyTree(source, target, options, listener, p);
		}
		
		// source is a file or a link to a file
		else {
			
			// dest is not a dir or a link to dir
			if (!target.isDirectory() && !(targetLink && target.getLinkTarget().isDirectory())) {
				log.error("cannot copy file to file " + source.toString() + " " + target.toString());
				throw new ConnectionException(Messages.getInstance().get(175));
			}
			
			// dest not writable
			if (d.isExpanded() && !d.isWritable()) throw new ConnectionException(Messages.getInstance().get(197), " " + d.getShortName());
			
			// target and source in same file system and the factory is writable 
			if (source.getFactory() == target.getFactory() && source.getFactory().isWritable()) {
				if (options.isConfirmOverwrite()) {
					
					// convert dest to full dest 
					FileEntry check = target.getFactory().resolvePath(d, source.getShortName());
					check.setType(s.getType());
					if (target.getFactory().checkExists(check, p)) {
						if (!check.isExpanded()) {check.getFactory().fetchAttributes(check, p);}
						String overwrite = p.askChoice(
							Messages.getInstance().get(167),
							source.getShortName() + " exists.  Overwrite?",
							new String[] {"Yes", "No"}, 
							-1);
						
						// "Yes" deletes the existing target before the delegated copy. Any answer
						// other than "Yes" or "No" copies without deleting.
						if (overwrite.equals("Yes")) {
							check.getFactory().deleteFileWithListener(check, null, p);
						} else if (overwrite.equals("No")) throw new ConnectionException(Messages.getInstance().get(230));
					}
				}
				source.getFactory().copyFileWithRetry(source, target, p);
			}
			else copyWithRetry(source, target, options, allowYesAll, suffix, listener, p);
		}
	}
	
	/**
	 * Locks the transfers.
	 */
	public final static void lockTransfers() {
		// Without a handler, locking and unlocking do nothing.
		if (SettingsStore.handler != null) SettingsStore.handler.lock();
	}
	
	/**
	 * Unlocks the transfers.
	 */
	public final static void unlockTransfers() {
		if (SettingsStore.handler != null) SettingsStore.handler.unlock();
	}
	
	private final void checkLink(FileEntry f) throws ConnectionException {
		if (f.getLinkTarget() == null) {
			// A link with no resolved target is treated as dead and stops the copy.
			throw new ConnectionException(Messages.getInstance().get(174), "Dead link: " + f.toString());
		}
	}
	
	/**
	 * Copies a directory tree recursively into the target directory.
	 * 
	 * @param source source directory
	 * @param target target directory
	 * @param options copy options
	 * @param listener callback listener for each copied file
	 * @param p UserPrompt
	 * @throws ConnectionException
	 */
	private final void copyTree(FileEntry source, FileEntry target, CopyOptions options, FileListener listener, UserPrompt p) throws ConnectionException {

		if (source == null) throw new RuntimeException("Null source");
		if (target == null) throw new RuntimeException("Null dest");
	
		// from same filesystem
		AbstractFileSystem srcFs = source.getFactory();
		AbstractFileSystem targetFs = target.getFactory();
		// The in-filesystem copy is used only when both sides share one factory that is also
		// writable. Otherwise each file goes through copyWithRetry.
		boolean sameFactory = (srcFs == targetFs) && srcFs.isWritable();
		Stack sourceDirs = new Stack();
		Stack targetDirs = new Stack();
		FileEntry srcFile = null;
		// The two stacks are kept in step: every pushed source directory is paired with the target
		// directory it is copied into. Popping both keeps the pairs aligned, and the traversal
		// runs depth first.
		sourceDirs.push(source);
		targetDirs.push(target);
		
		// get recursively all dirs from the source file
		while (sourceDirs.size() > 0) {
			p.showBusy();
			p.checkCancelled();
			srcFile = (FileEntry) sourceDirs.pop();
			
			// create the source dir in the target dir 
			target = targetFs.makeDirectory((FileEntry) targetDirs.pop(), srcFile.getShortName(), p);
			
			// follow links
			if (srcFile.isLink())   {
				checkLink(srcFile);
				srcFile = srcFile.getLinkTarget();
			}
			if (target.isLink())   {
				checkLink(target);
				target = target.getLinkTarget();
			}
			
			// list source dir
			FileEntry[] files = srcFs.list(srcFile, true, p);
			for (int i = 0; i < files.length; i++) {
				
				// sub dirs
				if (files[i].isDirectory()) {
					sourceDirs.push(files[i]);
					targetDirs.push(target);
				}
				
				// sub files
				else if (files[i].isFile()) {
					if (sameFactory) srcFs.copyFileWithRetry(files[i], target, p);
					else copyWithRetry(files[i], target, options, true, null, listener, p);
				}
				else if (files[i].isLink()) {
					checkLink(files[i]);
					if (files[i].getLinkTarget().isDirectory()) {
						sourceDirs.push(files[i]);
						targetDirs.push(target);
					}
					else if (files[i].getLinkTarget().isFile()) {
						// The link entry itself is passed, and the copy code follows it to the
						// file.
						if (sameFactory) srcFs.copyFileWithRetry(files[i], target, p);
						else copyWithRetry(files[i], target, options, true, null, listener, p);
					}
					else {
						// A link whose target is neither a directory nor a file aborts the whole
						// tree copy without retry.
						throw new ConnectionException(Messages.getInstance().get(192), "Unexpected file type: " + files[i].getLinkTarget().toString(), false);
					}
				}
				else {
					throw new ConnectionException(Messages.getInstance().get(192), "Unknown file type: " + files[i].toString(), false);
				}
			}
		}
	}
	
	/**
	 * Perform a copy operation with support for resuming a previously interrupted copy (for example if the connection breaks.)
	 * 
	 * @param src Source file entry
	 * @param dest Destination file entry
	 * @param options copy options
	 * @param allowYesAll allow YesAll option for overwriting files
	 * @param suffix if not null, used as filename suffix, else we use the original
	 * @param listener callback listener for each copied file
	 * @param p UserPrompt instance
	 * @throws ConnectionException
	 */
	private void copyWithRetry(FileEntry src, FileEntry dest, CopyOptions options, 
	boolean allowYesAll, String suffix, FileListener listener, UserPrompt p) throws ConnectionException {
		
		buffer = new byte[bufferSize];
		
		FileEntry f = null;
		
		if (log.isDebugEnabled()) {log.debug("copy " + src.toString());}
		
		int count = 0;
		copyProgress = 0;
		
		try {
			while (true) {
				p.showBusy();
				p.checkCancelled();
				if (count > 0) {
					p.showMessage("Copy failed. Trying to resume ..");
					try {Thread.sleep(1000);} catch (Exception ex) {/* no */}
				}
				p.showBusy();
				p.checkCancelled();
				try {
					if (!src.getFactory().isConnected()) src.getFactory().doConnect(p);
					if (!dest.getFactory().isConnected()) dest.getFactory().doConnect(p);
					f = copyFile(src, dest, options, allowYesAll, suffix, listener, p);
					break;
				} catch (ConnectionException ex) {
					ex.printStackTrace();
					// Both sides reconnect before the next attempt, whether or not a retry
					// follows.
					src.getFactory().reconnect();
					dest.getFactory().reconnect();
					if (resumable) {
						// A failed copy is retried only if the previous attempt left resume state
						// behind. After 50 retries, each preceded by a one second pause, the error
						// is rethrown wrapped.
						if (++count > 50) {
							throw new ConnectionException(Messages.getInstance().get(192), "Max retry count reached.", ex);
						}
						if (log.isDebugEnabled()) {
							log.debugCause("trying to resume #" + count + " " + src.toString(), ex);
						}
					}
					else {
						if (log.isDebugEnabled()) {
							log.debugCause("not resumable: " + src.toString(), ex);
						}
						throw ex;
					}
				}
			}
		} finally {
			// The 16 KB buffer is released after every file, whether the copy succeeded or failed.
			buffer = null;
		}
		
		// Checksum verification runs only after a successful copy, against the entry returned by
		// the last copyFile call.
		if (SettingsStore.getBoolean("_69"))
			verifyChecksums(src, f, p);
	}
	
	/**
	 * Copies a single file into the target directory. Supports resuming.
	 *
	 * @param source the source file
	 * @param target the target directory
	 * @param options copy options
	 * @param askYesAll whether to ask for YesAll
	 * @param suffix string suffix to append to the filename before writing
	 * @param listener callback listener for the copied file
	 * @param p UserPrompt instance for callbacks    
	 * @return returns the newly created file entry in the target dir
	 */
	private final FileEntry copyFile(FileEntry source, FileEntry target, CopyOptions options, 
	boolean askYesAll, String suffix, FileListener listener, UserPrompt p) throws ConnectionException {
		
		// sanitize
		if (source == null) throw new RuntimeException("Null source");
		
		// check for src/dst as links
		if (source.isLink()) checkLink(source);
		if (target.isLink()) checkLink(target);

		if (target == null) throw new RuntimeException("Null target");
		if (source.isDirectory() || (source.isLink() && source.getLinkTarget().isDirectory())) {
			throw new RuntimeException("Source has to be file");
		}
		if (!target.isDirectory() && target.isLink() && !target.getLinkTarget().isDirectory()) {
			throw new RuntimeException("Target has to be directory");
		}
		
		// create the entry
		if (log.isDebugEnabled()) {
			log.debug("copying " + source.getShortName() + " to " + target.getShortName() + source.getShortName() + 
			    (suffix != null ? suffix : ""));
		}
		if (!source.isExpanded()) source.getFactory().fetchAttributes(source, p);
		FileEntry f = target.getFactory().resolvePath(target, source.getShortName() + (suffix != null ? suffix : ""));
		// The new entry takes the type of the link target, so a copied link becomes a plain file.
		if (source.isLink()) f.setType(source.getLinkTarget().getType());
		else f.setType(source.getType());
		
		int resume = 0;

		// check for resume operation
		AbstractFileSystem srcFs = source.getFactory();
		AbstractFileSystem targetFs = target.getFactory();

		if (resumeState != null && supportsResume(srcFs, targetFs)) {

			// create a fingerprint for the current file
			if (computeResumeState(source, target)[0] == resumeState[0]) {

				// refresh attributes and check if the modification time has changed
				srcFs.fetchAttributes(source, p);

				if (computeResumeState(source, target)[1] == resumeState[1]) {
					resume = 1;
					if (log.isDebugEnabled()) {
						log.debug("incomplete previous copy detected: " + source.toString());
					}
				}
			}
		}
		
		if (resume == 1) {
			p.showMessage("Pausing a moment before resuming previously failed copy of: " + source.getShortName());
			// pause a moment
			try { Thread.sleep(2000); } catch (Throwable t) {/**/}
			p.showMessage("Done.");
		}

		// check if target exists and needs overwriting
		boolean targetExists = (targetFs.checkExists(f, p));
		if (targetExists) targetFs.fetchAttributes(f, p);
		if (options.isConfirmOverwrite()) {
			// When resuming, the existing partial target is expected, so no overwrite prompt is
			// shown.
			if (resume == 0 && targetExists) {
				if (f.isDirectory() || (f.isLink() && f.getLinkTarget().isDirectory()))
					throw new ConnectionException(Messages.getInstance().get(192), "Cannot overwrite directory with non directory! " + f.toString());
				String[] fileOptions = {"Yes", "No"};
				if (askYesAll) fileOptions = new String[] {"Yes", "No", "Yes All"};
				String overwrite = p.askChoice(
					Messages.getInstance().get(167),
					f.getShortName() + " exists.  Overwrite?",
					fileOptions, 
					-1);
				if (overwrite.equals("Yes")) {
					f.getFactory().deleteFileWithListener(f, null, p);
					f.setSize(0);
					targetExists = false;
				}
				else if (overwrite.equals("No")) {
					throw new ConnectionException(Messages.getInstance().get(230));
				}
				else if (overwrite.equals("Yes All")) {
					// "Yes All" turns off confirmation on the shared options, so later files in
					// the same run are overwritten without asking.
					options.setConfirmOverwrite(false);
					f.getFactory().deleteFileWithListener(f, null, p);
					f.setSize(0);
					targetExists = false;
				}
			}
		}
		
		long offset = 0;
		long remaining = source.getSize();
		// Without a license, files larger than 5120 bytes are refused before anything is opened.
		if (!SettingsStore.app.isLicensed() && remaining > 5120L)
			throw new ConnectionException(Messages.getInstance().get(192), "No valid license.", false);
		try {
			if (resume == 1) {
				// The existing target size becomes the read offset. For example, a 10000-byte
				// source and a 4000-byte partial target give offset 4000 and remaining 6000.
				remaining -= f.getSize();
				offset += f.getSize();
				if (log.isDebugEnabled()) {
					log.debug("bytes left (offset/remaining): " + offset + "/" + remaining);
				}

				// sanity check
				boolean error = false;
				// A partial target that already holds the whole source, or more than the source,
				// cannot be resumed.
				if (offset >= source.getSize()) {
					if (log.isErrorEnabled()) {log.error("invalid resume, offset larger than source");}
					error = true;
				}
				else if (remaining < 0) {
					if (log.isErrorEnabled()) {log.error("invalid resume, negative remaining bytecount");}
					error = true;
				}
				if (error) {
					// Putting remaining back to the full source size makes the finally block take
					// the "resume == 1" branch and clear resumable, so copyWithRetry rethrows this
					// error instead of retrying. The next copy of this file then starts from zero.
					resumeState = null;
					offset = remaining = 0;
					remaining = source.getSize();
					srcFs.setLink(false);
					targetFs.setFile(false);
					throw new ConnectionException(Messages.getInstance().get(192), "Resume failed!");
				}
			}
	
			p.showMessage(Messages.getInstance().get(214) + " " + source.getShortName());
			srcFs.openRead(source, offset, p);
			long total = source.getSize();
			// When getKind() is not -1, it replaces the known size as the progress total and is
			// written back to the source entry.
			if (srcFs.getKind() != -1) {
				total = srcFs.getKind();
				source.setSize(total);
			}
			if (log.isDebugEnabled()) {
				log.debug("copy: " + source.toString());
				log.debug("total: " + total);
				log.debug("remaining: " + remaining);
			}
			long current = offset;
			int read = 0;
			long bytes = 0;
			double totalTime = 0;
			// This local hides the field of the same name. The field is only set in the finally
			// block below, where copyWithRetry reads it to decide whether to retry.
			boolean resumable = offset != 0;
			
			// if no resume, but file exists, then delete
			if (!resumable && targetExists) targetFs.deleteFileWithListener(f, null, p);
			
			targetFs.open(f, true, resumable, p, source.getSize(), srcFs.isDirectory());
			p.showMessage(Messages.getInstance().get(214) + " " + source.getShortName());
			double timeFromStart = 0;
			int share = 0;
			int lastProgressShare = 0;
			
			// buffer is allocated by copyWithRetry, so this method must only run inside it, or
			// buffer.length fails on null.
			int chunk = buffer.length;
			
			int lastStats = 8;
			
			double minTime = 2;
			double[] times = new double[lastStats];
			long[] bytes_ = new long[lastStats];
			boolean keepStats = false;
			int statsPos = 0;
			bytes = 0;
			
			// start of the current statistics interval
			double start = System.currentTimeMillis();
			while (true) {
				p.showBusy();
				p.checkCancelled();
	
				chunk = buffer.length;
				
				// limit the chunk to the remaining bytes
				if (srcFs.isDirectory()) chunk = (int) Math.min(chunk, remaining);
	
				if (chunk > 0) {
					read = srcFs.readBytes(buffer, chunk, p);
				} 
				else if (chunk == 0) {
					read = 0;
				} 
				else if (chunk < 0) {
					throw new ConnectionException(Messages.getInstance().get(192), "Error during copying. Copy failed!");
				}
				
				double now = System.currentTimeMillis();
				bytes += read;
	
				// A negative read count ends the copy. It fails only if bytes are still expected
				// and the server has not opted out of the length check.
				if (read < 0) {
					if (log.isDebugEnabled()) {
						log.debug("EOF. Remaining: " + remaining);
					}
					
					// servers of this type may be flagged to skip the length check
					boolean maybeTruncated = true;
					// WebDAV bookmarks whose SKIP_LENGTH_CHECK property equals "1" accept a stream
					// that ends early.
					if (srcFs.getServer().getType().byteValue() == Bookmark.TYPE_WEBDAV.byteValue() && srcFs.getServer().getProperty(SKIP_LENGTH_CHECK) != null) {
						if (srcFs.getServer().getProperty(SKIP_LENGTH_CHECK).equalsIgnoreCase("1")) {
							maybeTruncated = false;
						}
					}
					
					if (remaining != 0 && srcFs.isDirectory() && maybeTruncated)
						throw new ConnectionException(Messages.getInstance().get(192), "Incomplete/broken copy, missing bytes: " + remaining);
					
					break;
				}
				
				// all expected bytes read
				if (remaining == 0 && srcFs.isDirectory()) {
					if (log.isDebugEnabled()) {
						log.debug("EOF. Remaining: " + remaining);
					}
					break;
				}
				
				// calc statistics
				timeFromStart = (now - start) / 1000;
				if (timeFromStart > minTime) {
					times[statsPos] = timeFromStart;
					bytes_[statsPos] = bytes;
					statsPos++;
					if (statsPos == lastStats) {statsPos = 0; keepStats = true;}
					// The last eight intervals are kept in a ring, and each interval is longer
					// than two seconds. Once the ring has wrapped, the rate is taken over all
					// eight. For example, 4194304 bytes over 4 seconds in total shows 1024KB/S.
					int z = keepStats ? lastStats : statsPos;
					bytes = 0;
					totalTime = 0;
					for (int i = 0; i < z; i++) {
						// This walks backwards from the newest slot and wraps below index 0 to the
						// end of the ring.
						int off = statsPos -1 -i;
						if (off < 0) off = lastStats+off;
						bytes += bytes_[off];
						totalTime += times[off];
					}
					p.showDetail(((int) ((double) bytes / totalTime / 1024)) + "KB/S");
					bytes = 0;
					start = System.currentTimeMillis();
				}
				
				if (read > 0) {
					targetFs.writeBytes(buffer, read, p);	
					remaining -= read;
					current += read;
					
					if (total > 0 && current > 0) {
						// For example, current 2500 of total 10000 gives 25. setProgress is only
						// called when the percentage changes.
						share = (int)(((double) current / (double) total * 100));
						if (share != lastProgressShare) {p.setProgress(share);lastProgressShare = share;}
					}
				}
			}
			
			source.getFactory().prepare(p);
			f.getFactory().cleanup(p);
			if (listener != null) listener.fileCopied(f);
			return f;
		} catch (ConnectionException ex) {
			log.debugCause("error, closing ..", ex);
			source.getFactory().finish(p);
			log.debug("closed source file");
			f.getFactory().release(p);
			log.debug("closed target file");
			// The wrapper keeps the retry flag of the original error. Other exceptions are marked
			// retryable and Errors are not.
			throw new ConnectionException(Messages.getInstance().get(174), ex, ex.isRetryable());
		} catch (Exception ex) {
			source.getFactory().finish(p);
			f.getFactory().release(p);
			throw new ConnectionException(Messages.getInstance().get(174), ex, true);
		} catch (Error ex) {
			source.getFactory().finish(p);
			f.getFactory().release(p);
			throw new ConnectionException(Messages.getInstance().get(174), ex, false);
		} finally {
			
			// Progress and detail are reset on every exit, including failures.
			p.setProgress(-1);
			p.showDetail("");
			
			try {	
				// generate resume info
				if (log.isTraceEnabled()) {
					log.trace("remaining: " + remaining);
					log.trace("Source size: " + source.getSize());
					log.trace("ResumeSupported: " + supportsResume(srcFs, targetFs));
				}
				// Resume state is kept only after a partial transfer: nothing left means the copy
				// finished, and a full remaining count means no byte arrived. For example, a
				// 10000-byte file that stopped after 3000 bytes leaves remaining at 7000, so state
				// is stored.
				if (remaining != 0 && remaining != source.getSize() && supportsResume(srcFs, targetFs)) {
					
					// ok store state for later resume as we got a partial result
					if (log.isDebugEnabled()) {
						log.debug("incomplete copy, storing state for later resume.");
					}
					
					// store resume info
					resumeState = computeResumeState(source, target);
					resumable = true;
				}
				
				// no resume here
				else if (resume == 1) {
					if (log.isDebugEnabled()) {log.debug("no more resume");}
					resumeState = null;
					resumable = false;
				}
				else {
					if (log.isDebugEnabled()) {log.debug("no resume tried");}
					resumable = false;
				}
			} catch (Exception ex2) {
				if (log.isErrorEnabled()) {log.errorCause("problem storing resume state!", ex2);}
				resumeState = null;
				resumable = false;
			}
		}
	}
	
	/**
	 * Reads all bytes from the file and returns them.
	 * 
	 * @param source file
	 * @param p UserPrompt
	 * @throws ConnectionException
	 * @return byte[] with bytes
	 */
	private byte[] readBytes(FileEntry source, UserPrompt p) throws ConnectionException {
		boolean finished = false;
		try {
			source.getFactory().openRead(source, 0, p);
			ByteBuffer bb = new ByteBuffer(0);
			byte[] read = new byte[bufferSize];
			long remaining = source.getSize();
			if (log.isTraceEnabled()) {log.trace("downloading bytes: " + remaining);}
			while (remaining > 0) {
				if (log.isTraceEnabled()) {log.trace("available bytes: " + remaining);}
				// Each read asks for no more than the bytes still expected. A count of -1 before
				// all bytes arrive is treated as a failure.
				int b = source.getFactory().readBytes(read, (int) Math.min(remaining, (long) read.length), p);
				if (b == -1) {
					throw new ConnectionException(Messages.getInstance().get(192), "Copy fingerprint check failed: EOF! " + source.toString());
				}
				remaining -= b;
				bb.append(read, 0, b);
			}
			source.getFactory().prepare(p);
			finished = true;
			byte[] result = new byte[bb.size()];
			bb.copyTo(result, 0);
			return result;
		} finally {
			// The factory's finish is called only on failure; on success prepare has already run.
			if (!finished) source.getFactory().finish(p);
		}
	}
	
	private static void verifyChecksums(FileEntry source, FileEntry target, UserPrompt p) throws ConnectionException {
		p.showMessage("Pausing a moment before redownload for checksum check ..");
		try {Thread.sleep(2000);} catch (Throwable t) {/* */}
		p.showMessage("Downloading both files to compare checksums.");
		byte[] sourceDigest = null;
		byte[] targetDigest = null;
		try {
			if (log.isTraceEnabled()) {log.trace("compareing source and target: " + source.getShortName());}
			FileCopier copier = new FileCopier();
			source.getFactory().fetchAttributes(source, p);
			target.getFactory().fetchAttributes(target, p);
			// Sizes are compared first so that files of different length are not downloaded. Both
			// files are then held fully in memory and compared byte for byte.
			if (source.getSize() != target.getSize()) {
				throw new ConnectionException(Messages.getInstance().get(192), "Copy failed! Different file size! " + source.toString());
			}
			sourceDigest = copier.readBytes(source, p);
			if (log.isTraceEnabled()) {log.trace("source digest created");}
			targetDigest = copier.readBytes(target, p);
			if (log.isTraceEnabled()) {log.trace("target digest created");}
		} catch (ConnectionException ex2) {
			throw new ConnectionException(Messages.getInstance().get(192), "Checksum check failed.", ex2);
		}
		if (!ByteUtil.equalBytes(sourceDigest, targetDigest)) {
			throw new ConnectionException(Messages.getInstance().get(192),
			"Copy failed! Resulting fingerprints dont match! Maybe the file got corrupted!" + 
			source.toString());
		}
		else p.showMessage("Checksums valid.");
	}
	
	private boolean supportsResume(AbstractFileSystem src, AbstractFileSystem target) {
		// Resume needs all five capability flags: three on the source and two on the target.
		return (src.isDirectory() && target.isDirectory() && src.isLink() && target.isFile() && src.isRetryable());
	}
	
	private FileEntry[] filterFiles(FileEntry[] list, FileFilter filter) {
		if (filter == null) return list;
		ObjectList r = new ObjectList(list.length);
		for (int i = 0; i < list.length; i++) {
			// Entries are kept when accept returns 0 or 2; every other result drops them.
			switch (filter.accept(list[i])) {
				case 0:
				case 2: r.add(list[i]); break;
			}
		}
		FileEntry[] f = new FileEntry[r.getSize()];
		r.toArray(f);
		return f;
	}
	
	public String syncLocations(AbstractFileSystem src,
	AbstractFileSystem dst, CopyOptions options, Object sync, SyncStore syncstore,
	FileFilter filter, long timeout, boolean connect, FileListener fileListener, FileListener deleteListener,
	UserPrompt p) throws ConnectionException {
		
		// resolve the start paths of both servers
		String srcPath = src.getServer().getProperty(Bookmark.KEY_BASE_DIR);
		// A missing or empty start directory falls back to the root "/".
		if (srcPath == null || srcPath.equals("")) srcPath = "/";
		String dstPath = dst.getServer().getProperty(Bookmark.KEY_BASE_DIR);
		if (dstPath == null || dstPath.equals("")) dstPath = "/";
		
		FileEntry sourceFs = src.resolvePath(null, srcPath);
		sourceFs.setType(0);
		FileEntry targetFs = dst.resolvePath(null, dstPath);
		targetFs.setType(0);
		return syncFiles(sourceFs, targetFs, options, sync, syncstore, filter, timeout, connect, fileListener,
		deleteListener, p);
	}
	
	public String syncFiles(FileEntry source, FileEntry target, CopyOptions options, Object sync, SyncStore syncstore,
	FileFilter filter, long timeout, boolean connect, FileListener fileListener, FileListener deleteListener,
	UserPrompt p) throws ConnectionException {
		
		SyncDatabase syncDb = new SyncDatabase(syncstore);
		
		Vector srcList = new Vector();
		Vector dstList = new Vector();
				
		FileEntry[] srcFiles;
		FileEntry[] dstFiles;

		boolean changeIndicate = true;
		boolean dstInitialized = false;
		
		AbstractFileSystem srcFs = source.getFactory();
		AbstractFileSystem targetFs = target.getFactory();
		
		Hashtable src = new Hashtable();
		Hashtable dst = new Hashtable();
		
		srcList.addElement(source);
		dstList.addElement(target);
			
		try {
			if (connect) {
				p.showMessage("Connecting source ..");
				srcFs.connect(p);
			}
		
			// sync needs modification times
			if (!srcFs.isRetryable()) throw new ConnectionException(Messages.getInstance().get(192), 
			"Sync not supported by file system! This is probably an FTP server that does not implement the MDTM or MLSX commands: " +
			srcFs.getServer().getProperty(Bookmark.KEY_HOST));
			
			int updateCount = 0;
			
			// recurse into sub dirs and copy
			while (srcList.size() > 0) {
				p.showBusy();
				p.checkCancelled();
				src.clear();
				dst.clear();
				// timeout is an absolute time in epoch milliseconds, and 0 or less disables it. It
				// is checked once per directory.
				if (timeout > 0 && System.currentTimeMillis() > timeout) 
					throw new ConnectionException(Messages.getInstance().get(192), "Lifetime of sync operation exceeded.  You can increase the lifetime limit in the settings section.");
					
				// source directory list
				source = (FileEntry) srcList.elementAt(0);
				srcList.removeElementAt(0);
				
				// target directory list
				target = (FileEntry) dstList.elementAt(0);
				dstList.removeElementAt(0);
				
				p.showMessage("Listing source directory: " + source.toString());
				srcFiles = filterFiles(srcFs.list(source, true, p), filter);
				
				// skip files that are still changing
				if (sync != null) {
					int secs = 3;
					p.showMessage("Pausing " + secs + " seconds before checking directory for changes.");
					// The wait lasts up to three seconds and ends early if another thread notifies
					// the sync object.
					try {synchronized (sync) {sync.wait(secs * 1000);}} catch (Exception ex5) {/* no */}
					p.checkCancelled();
					p.showBusy();
					p.showMessage("Relisting source directory: " + source.toString());
					FileEntry[] srcFiles2 = filterFiles(srcFs.list(source, true, p), filter);
					// Only files present in both listings with the same size survive, so files
					// that appeared or are still growing wait for a later sync. The rebuilt array
					// follows hash order, not listing order.
					Hashtable table = new Hashtable(srcFiles.length * 2);
					Hashtable kept = new Hashtable(srcFiles.length * 2);
					for (int i = 0; i < srcFiles.length; i++) table.put(srcFiles[i].getShortName(), srcFiles[i]);
					for (int i = 0; i < srcFiles2.length; i++) {
						FileEntry ff = (FileEntry) table.get(srcFiles2[i].getShortName());
						if (ff != null && ff.getSize() == srcFiles2[i].getSize())
							kept.put(srcFiles2[i].getShortName(), ff);
					}
					srcFiles = new FileEntry[kept.size()];
					Enumeration e = kept.keys();
					int z = 0;
					while (e.hasMoreElements()) srcFiles[z++] = (FileEntry) kept.get(e.nextElement()); 
				}
				
				// In modes 0 and 1 an empty source directory is skipped entirely, including the
				// deletion of extra target files.
				if (srcFiles.length == 0 && (options.getMode() == 0 || options.getMode() == 1))
					continue;
					
				// add files from the source dir to the temporary hashtable for fast searching
				for (int i=0; i < srcFiles.length; i++) src.put(srcFiles[i].getShortName(), srcFiles[i]);
	
				
				// initialize the target file system
				if (!dstInitialized) {
					dstInitialized = true;
					if (connect) {
						p.showMessage("Connecting target ..");
						targetFs.connect(p);
					}
					if (!targetFs.isRetryable()) throw new ConnectionException(Messages.getInstance().get(192),
					"Sync not supported by file system! This is probably an FTP server that does not implement the MDTM or MLSX commands: " +
					targetFs.getServer().getProperty(Bookmark.KEY_HOST));
					
					// The target root is created on first use through its parent directory.
					if (!targetFs.checkExists(target, p)) {
						FileEntry parent = targetFs.resolvePath(target, "..");
						parent.setType(0);
						targetFs.makeDirectory(parent, target.getShortName(), p);
					}
				}
				
				p.showMessage("Listing target directory: " + target.toString());
				dstFiles = filterFiles(targetFs.list(target, true, p), filter);
				
				// add all files in the temporary target hashtable for fast searching
				for (int i = 0; i < dstFiles.length; i++) dst.put(dstFiles[i].getShortName(), dstFiles[i]);
	
				long srcTime = 0;
				long dstTime = 0;
				
				// copy files from source if they match the given criteria
				for (int i=0; i < srcFiles.length; i++) {
					p.showBusy();
					p.checkCancelled();
					// handle new directory found
					if (srcFiles[i].isDirectory()) {
						srcList.addElement(srcFiles[i]);
						dstList.addElement(targetFs.makeDirectory(target, srcFiles[i].getShortName(), p));
					} else {
						// handle new file found
						srcTime = syncDb.getTimestamp(srcFiles[i]);
						// dstTime holds the source modification time. It is compared with the
						// timestamp stored in the sync database, and a negative stored value means
						// the file was never synced.
						dstTime = srcFiles[i].getModified();
						if (options.isForceCopy()) {
							
							// copy and delete the source afterwards
							String msg = "Copying " + srcFiles[i].getShortName();
							p.showMessage(msg);
							if (log.isDebugEnabled()) log.debug(msg);
							copy(srcFiles[i], target, options, true, null, fileListener, p);
							// Force copy moves files: the source is deleted only after copy
							// returns without an exception.
							srcFs.deleteFileWithListener(srcFiles[i], deleteListener, p);
							++updateCount;
						}
						else if (srcTime < 0) {
							String msg = "Copying " + srcFiles[i].getShortName();
							p.showMessage(msg);
							if (log.isDebugEnabled()) log.debug(msg);
							copy(srcFiles[i], target, options, true, null, fileListener, p);
							++updateCount;
							changeIndicate = true;
						}
						else {
							long diff = srcTime - dstTime;
							if (log.isDebugEnabled()) log.debug(srcFiles[i].getShortName() + " timediff: " + diff);
							if (diff != 0) {
								String msg = "Copying " + srcFiles[i].getShortName();
								p.showMessage(msg);
								if (log.isDebugEnabled()) log.debug(msg);
								copy(srcFiles[i], target, options, true, null, fileListener, p);
								++updateCount;
								changeIndicate = true;
							}
							else if (!dst.containsKey(srcFiles[i].getShortName())) {
								String msg = "Copying " + srcFiles[i].getShortName();
								p.showMessage(msg);
								if (log.isDebugEnabled()) log.debug(msg);
								copy(srcFiles[i], target, options, true, null, fileListener, p);
								++updateCount;
								changeIndicate = true;
							}
							else {
								if (changeIndicate) {
									changeIndicate = false;
									String msg = "Searching for updates in " + source.getShortName();
									p.showMessage(msg);
									if (log.isDebugEnabled()) log.debug(msg);
								}
							}
						}
						
						// finally update the sync database
						syncDb.updateEntry(srcFiles[i], dstTime);
					}
				}
				
				// delete files not in source if user requested deletion
				if (options.isDeleteExtra()) {
					for (int i = 0; i < dstFiles.length; i++) {
						// Extra target entries are matched by short name against the filtered
						// source listing of the same directory.
						if (!src.containsKey(dstFiles[i].getShortName()) && options.isDeleteExtra()) {
							if (options.isConfirmDelete()) {
								String ans = p.askChoice(
								Messages.getInstance().get(167),
								dstFiles[i].getShortName() + " exists on target but not on source file system. Delete?",
								new String[] {"Yes", "No", "Yes All"},
								-1);
								if (ans.equals("Yes")) {}
								else if (ans.equals("No")) {
									throw new ConnectionException(Messages.getInstance().get(230));
								}
								else if (ans.equals("Yes All")) options.setConfirmDelete(false);
							}
							
							// delete the file missing in source
							targetFs.deleteFileWithListener(dstFiles[i], fileListener, p);
						}
					}
				}
			}
			p.showMessage("");
			if (connect) {
				// Connections are closed only after a fully successful run. The finally block
				// reconnects both sides in every case.
				srcFs.close();
				targetFs.close();
			}
			return updateCount + " files updated.";
		}
		finally {
			if (connect) {
				srcFs.reconnect();
				targetFs.reconnect();
			}
			// Failures while saving the sync database are logged and never replace the result or
			// the original exception.
			try {syncDb.save(true);}
			catch (Throwable t) {
				t.printStackTrace();
				log.errorCause("err", t);
			}
		}
	}
	
	/**
	 * Compute a resume fingerprint of the passed FileEntrys.
	 *
	 * @param source Source file
	 * @param target Target File
	 * @return long[] two longs, whereby the first long is the checksum, the second is the modification time of the source
	 */
	public long[] computeResumeState(FileEntry source, FileEntry target) {
		// The fingerprint needs fetched attributes, since the modification time is part of the
		// state.
		if (!source.isExpanded()) {
			RuntimeException ex = new IllegalArgumentException("source not initialized");
			ex.printStackTrace();
			throw ex;
		}
		long[] checksum = new long[2];
		ByteBuffer sb = new ByteBuffer(0);
		sb.append(ByteUtil.toBytes(source.getFactory().getServer().getProperty(Bookmark.KEY_HOST)));
		sb.append(ByteUtil.toBytes(source.getFactory().getServer().getProperty(Bookmark.KEY_USER)));
		sb.append(source.getFactory().getServer().getType().byteValue());
		sb.append(ByteUtil.toBytes(source.getPath()));
		sb.append(ByteUtil.toBytes(source.getShortName()));
		sb.append(ByteUtil.toBytes(target.getFactory().getServer().getProperty(Bookmark.KEY_HOST))); 
		sb.append(ByteUtil.toBytes(target.getFactory().getServer().getProperty(Bookmark.KEY_USER)));
		sb.append(target.getFactory().getServer().getType().byteValue());
		sb.append(ByteUtil.toBytes(target.getPath()));
		sb.append(ByteUtil.toBytes(target.getShortName()));
		byte[] b = new byte[sb.size()];
		sb.copyTo(b, 0);
		// Only this first long is compared against the stored state in copyFile; the second
		// element carries the source modification time so that a changed source file prevents a
		// resume.
		checksum[0] = ByteUtil.readLong(b, 0);
		checksum[1] = source.getModified();
		return checksum;
	}
}
