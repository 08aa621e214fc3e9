/*
 * Stores one download as chunk files described by a DownloadChunkSet, which is saved with
 * ProtoSerializer at the given path. One writer appends to currentChunk through outputStream after
 * seek has chosen or created that chunk. Any number of ChunkInputStream readers read across the
 * chunk files and block on condition until the bytes they need exist. All state is guarded by one
 * ReentrantLock, and condition is signalled after writes, seeks, length changes and closes.
 * findWaitingSeekPosition compares reader and writer positions so that the writer can be moved to
 * where a reader is stalled.
 */
package com.solvinia.android.http.download;

import com.solvinia.android.serial.ProtoSerializer;
import com.solvinia.android.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 维护磁盘文件的文件资料
 */
public class DownloadFile {
	/**
	 * A reader with its own position that maps that position to the chunk covering it and reads
	 * that chunk's file. Outer-class seeks and moveTo drop its open file through closeFile, so the
	 * next read looks the chunk up again.
	 */
	public class ChunkInputStream extends InputStream {
		private long position = 0;
		private Chunk currentChunk = null;
		private boolean closed = false;
		private RandomAccessFile randomAccessFile = null;

		/**
		 * Reads one byte through the block read and masks it to the range 0 to 255, returning -1
		 * when nothing was read.
		 */
		@Override
		public int read() throws IOException {
			byte[] buffer = new byte[1];
			int r = read(buffer, 0, buffer.length);
			return r > 0 ? buffer[0] & 0xff : -1;
		}

		/**
		 * Blocks until the total length is known, then returns the bytes left past position,
		 * truncated to an int.
		 */
		@Override
		public int available() throws IOException {
			lock.lock();
			try {
				while (getTotalLength() <= 0) {
					if (closed) {
						throw new IOException("closed");
					}
					try {
						condition.await();
					} catch (InterruptedException e) {
						throw new IOException(e.toString());
					}
				}

				return (int) (getTotalLength() - position);
			} finally {
				lock.unlock();
			}
		}

		/**
		 * Setting closed and signalling wakes every reader blocked in read or available, and they
		 * then throw "closed".
		 */
		@Override
		public void close() throws IOException {
			Logger.info(TAG, "Close inputstream " + position);
			lock.lock();
			try {
				if (!closed) {
					closed = true;
					closeFile();
				}
			} finally {
				inputStreams.remove(this);
				condition.signalAll();
				lock.unlock();
			}
		}

		@Override
		public boolean markSupported() {
			return false;
		}

		/**
		 * Keeps reading until the buffer is full; it returns -1 or 0 only when the very first read
		 * yields nothing, otherwise the count gathered so far.
		 */
		@Override
		public int read(byte[] buffer) throws IOException {
			int read = 0;

			while (read < buffer.length) {
				int r = read(buffer, read, buffer.length - read);
				if (r > 0) {
					read += r;
				} else {
					if (read == 0)
						read = r;
					break;
				}
			}

			return read;
		}

		// must Thread-safe
		@Override
		public int read(byte[] buffer, int offset, int length)
				throws IOException {
			lock.lock();
			try {
				// End of stream is reported only once the length is known and position has reached
				// it.
				if (getTotalLength() > 0 && position >= getTotalLength()) {
					return -1;
				}

				// Waits until a chunk covering position has downloaded bytes beyond it; each
				// write, seek or length change signals a new check.
				while (closed || !alignFile()) {
					if (closed)
						throw new IOException("closed");

					condition.await();
				}

				int read = randomAccessFile.read(buffer, offset, length);
				if (read > 0) {
					// 增加这个偏移量
					position += read;
				}

				return read;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new InterruptedIOException(e.toString());
			} finally {
				lock.unlock();
			}
		}

		private boolean alignFile() throws IOException {

			openChunkFile();

			if (randomAccessFile == null || currentChunk == null) {
				return false;
			}

			// The offset inside the chunk file, e.g. position 1200 in a chunk at offset 1000 with
			// 500 bytes downloaded gives 200, which is below 500, so the file is positioned there.
			long fileOffset = position - currentChunk.getOffset();

			if (currentChunk.getDownloaded() > fileOffset) {
				if (randomAccessFile.getFilePointer() == fileOffset) {
					return true;
				} else {
					randomAccessFile.seek(fileOffset);
					return randomAccessFile.getFilePointer() == fileOffset;
				}
			}

			return false;
		}

		/*
		 * (非 Javadoc)
		 * 
		 * @see java.io.InputStream#reset()
		 */
		@Override
		public void reset() throws IOException {
			seek(0);
		}

		/**
		 * A negative count skips nothing and returns 0; otherwise the method moves by byteCount
		 * and returns it, without checking the total length.
		 */
		@Override
		public long skip(long byteCount) throws IOException {
			lock.lock();
			if (byteCount < 0) {
				byteCount = 0;
				lock.unlock();

			} else {
				try {
					seek(position + byteCount);
				} finally {
					lock.unlock();
				}
			}

			return byteCount;
		}

		/**
		 * Dropping the open file forces openChunkFile to find the chunk covering the new position.
		 */
		public void seek(long position) throws IOException {

			Logger.info(TAG, Thread.currentThread().getName()
					+ " Input seek " + position);

			lock.lock();
			try {
				closeFile();
				this.position = position;
				openChunkFile();
			} finally {
				lock.unlock();
			}
		}

		private void closeFile() {
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				randomAccessFile = null;
			}

			currentChunk = null;
		}

		/**
		 * Keeps an already open chunk. Otherwise it picks the last chunk whose range from offset
		 * to offset plus limit, inclusive, contains position, and stops at the first chunk that
		 * starts after position.
		 */
		private void openChunkFile() throws FileNotFoundException {
			if (randomAccessFile != null && currentChunk != null) {
				return;
			}

			// While the length is unknown (-1), any non-negative position meets this test, so no
			// chunk is opened.
			if (position >= chunkSet.getTotalLength()) {
				return;
			}

			for (Iterator<Chunk> iterator = chunkSet.iterator(); iterator
					.hasNext();) {
				Chunk chunk = iterator.next();
				if (position < chunk.getOffset()) {
					break;
				} else {
					if (position >= chunk.getOffset()) {
						if (position <= chunk.getOffset() + chunk.getLimit()) {
							currentChunk = chunk;
						}
					}
				}
			}

			if (currentChunk != null) {
				randomAccessFile = new RandomAccessFile(currentChunk.getPath(),
						"r");
				return;
			}

			return;
		}

	}

	// 8k
	private static final long BLOCK_SIZE = 8 * 1024;

	private static final long WINDOW_SIZE = 50 * 1024;

	private File file;

	private static final String TAG = DownloadFile.class.getSimpleName();

	private Chunk currentChunk = null;

	private DownloadChunkSet chunkSet;

	private final ReentrantLock lock = new ReentrantLock();

	private Condition condition;

	// aka seek position
	private long position = 0;

	private FileOutputStream outputStream = null;

	private List<ChunkInputStream> inputStreams = new ArrayList<ChunkInputStream>();

	/**
	 * Counts bytes written since the last persist, which resets it to 0.
	 */
	private long bytesWritten = 0;

	/**
	 * 构造函数
	 * 
	 * @param filePath
	 */
	public DownloadFile(String filePath) {
		file = new File(filePath);

		// If the saved chunk set cannot be read, loadChunkSet deletes that file and the download
		// starts empty with an unknown length.
		try {
			chunkSet = loadChunkSet(filePath);
			Logger.info(TAG, Thread.currentThread().getName() + " Open file "
					+ chunkSet);
		} catch (Exception e) {
			Logger.info(TAG, Thread.currentThread().getName()
					+ " Open file exception " + e.toString());
			chunkSet = new DownloadChunkSet(-1);
		}

		condition = lock.newCondition();
	}

	/**
	 * Clearing the chunk set resets each chunk before the metadata file is deleted, and closing
	 * the readers makes any blocked read fail with "closed".
	 */
	public void deleteAll() throws IOException {
		lock.lock();
		try {
			chunkSet.clear();
			file.delete();
			closeAllInputStreams();
		} finally {
			condition.signalAll();
			lock.unlock();
		}

	}

	public void seekToCurrent() throws IOException {
		seek(position);
	}

	/**
	 * Closing the output clears currentChunk, so the writer chunk is always chosen again. A chunk
	 * is reused when position falls before its downloaded end plus BLOCK_SIZE: with offset 0 and
	 * 10000 bytes downloaded, positions up to 18191 reuse it, while 18192 creates a new chunk.
	 */
	public void seek(long position) throws IOException {
		Logger.info(TAG, Thread.currentThread().getName() + " Seek to " + position
				+ " " + chunkSet);

		lock.lock();
		this.position = position;

		try {
			closeOutput();
			try {
				chunkSet.pruneChunks();
				// Pruning can drop or reshape chunks, so readers give up their open files and look
				// their chunk up again on the next read.
				releaseInputFiles();
			} catch (IOException e) {
				e.printStackTrace();
			}

			for (Iterator<Chunk> iterator = chunkSet.iterator(); iterator
					.hasNext();) {
				Chunk chunk = iterator.next();
				if (position < chunk.getOffset()) {
					break;
				} else {
					if (position < chunk.getOffset() + chunk.getDownloaded()
							+ BLOCK_SIZE) {
						currentChunk = chunk;
					}
				}
			}

			// The new chunk is merged with its neighbours, which also sets its limit to the gap
			// before the next chunk or to the end of the file.
			if (currentChunk == null) {
				currentChunk = new Chunk(position);
				chunkSet.addChunk(currentChunk);
				chunkSet.mergeChunks();
			}

			// Persisting and signalling run even if opening fails, so the saved state and any
			// waiting readers see the new layout.
			openOutput();
		} finally {
			persist();
			condition.signalAll();

			if (currentChunk == null) {
				Logger.info(TAG, "no currentchunk");
			} else {
				Logger.info(TAG, "Seek current chunk " + currentChunk + " "
						+ chunkSet);
			}

			lock.unlock();
		}
	}

	private void releaseInputFiles() {
		for (Iterator<ChunkInputStream> iterator = inputStreams.iterator(); iterator
				.hasNext();) {
			ChunkInputStream inputStream = iterator.next();
			inputStream.closeFile();
		}
	}

	private void openOutput() throws IOException {
		File f = new File(currentChunk.getPath());
		if (!f.exists()) {
			File parent = f.getParentFile();
			if (!parent.exists())
				parent.mkdirs();

			f.createNewFile();
		}

		// Opens in append mode so writes continue after the bytes already in the chunk file,
		// matching getWritePosition.
		outputStream = new FileOutputStream(f, true);
	}

	private void closeOutput() {
		lock.lock();
		try {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				outputStream = null;
			}

			currentChunk = null;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Needs a current chunk, which only seek and moveTo set.
	 */
	public long getWritePosition() {
		return currentChunk.getOffset() + currentChunk.getDownloaded();
	}

	public long getCurrentChunkLimit() {
		return currentChunk.getLimit();
	}

	private DownloadChunkSet loadChunkSet(String filepath) throws Exception {
		File f = new File(filepath);

		try {
			DownloadChunkSet s = (DownloadChunkSet) ProtoSerializer.readFromFile(f,
					DownloadChunkSet.class);
			s.pruneChunks();
			return s;
		} catch (Exception e) {
			f.delete();
			throw e;
		}
	}

	/**
	 * The chunk layout is saved on each seek; if saving fails, everything is deleted.
	 */
	public void persist() throws IOException {
		lock.lock();
		try {
			if (file != null) {
				Logger.info(TAG, "Perisist " + chunkSet);
				
				ProtoSerializer.writeToFile(file, chunkSet);
				bytesWritten = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();

			deleteAll();
		} finally {
			lock.unlock();
		}
	}

	public long getTotalLength() {
		return chunkSet.getTotalLength();
	}

	public boolean hasData(long offset) throws IOException {
		lock.lock();

		try {
			// An offset past a known length throws. With an unknown length (-1), any offset of 0
			// or more lands here and returns false.
			if (offset > getTotalLength()) {
				if (getTotalLength() >= 0)
					throw new IOException();
				else
					return false;
			}

			// 写入位置之后一个块以内的数据也视为可用
			if (currentChunk != null) {
				if (offset >= currentChunk.getOffset()
						&& offset <= currentChunk.getOffset()
								+ currentChunk.getDownloaded() + BLOCK_SIZE) {
					return true;
				}
			}

			return chunkSet.containsOffset(offset);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Succeeds only when pruning leaves exactly one chunk holding every byte of the known length.
	 * That chunk's file is renamed to dstfile, and its path is updated so readers reopen it there.
	 */
	public void moveTo(File dstfile) throws IOException {
		lock.lock();
		try {
			if (outputStream != null) {
				outputStream.flush();
				outputStream.close();
				outputStream = null;
			}

			chunkSet.pruneChunks();
			if (chunkSet.size() != 1
					|| chunkSet.getDownloadedBytes() != chunkSet
							.getTotalLength()) {
				throw new IOException();
			}

			Chunk chunk = chunkSet.firstChunk();
			currentChunk = chunk;

			File f = new File(chunk.getPath());

			if (!f.renameTo(dstfile)) {
				throw new IOException("rename failed");
			}

			chunk.setPath(dstfile.getAbsolutePath());

			// Setting file to null makes later persist calls do nothing, so the metadata is not
			// written again.
			if (file != null) {
				try {
					file.delete();
				} catch (Exception e) {
				}

				file = null;
			}

			releaseInputFiles();

			condition.signalAll();
		} finally {
			lock.unlock();
		}
	}

	public ChunkInputStream newInputStream() {
		lock.lock();
		try {
			ChunkInputStream stream = new ChunkInputStream();
			inputStreams.add(stream);
			return stream;
		} finally {
			lock.unlock();
		}
	}

	// must thread-safe
	public void write(byte[] buffer, int offset, int length) throws IOException {
		// Needs a current chunk and an open output, which seek provides.
		lock.lock();
		try {
			// Clamps to the room left in the chunk: with a limit of 1000 and 900 downloaded, a
			// 4096-byte write stores 100 bytes and drops the rest.
			length = (int) Math.min(length, currentChunk.getLimit()
					- currentChunk.getDownloaded());

			// Each write updates the chunk and the set's counters and wakes readers waiting for
			// these bytes.
			if (length > 0) {
				outputStream.write(buffer, offset, length);
				outputStream.flush();
				currentChunk.addDownloaded(length);
				chunkSet.addDownloaded(length);

				bytesWritten += length;

				condition.signalAll();
			}
		} finally {
			lock.unlock();
		}
	}

	public boolean isComplete() {
		lock.lock();
		try {
			return chunkSet.isComplete();
		} finally {
			lock.unlock();
		}
	}

	public boolean isCurrentChunkComplete() {
		lock.lock();
		try {
			return currentChunk.isComplete();
		} finally {
			lock.unlock();
		}
	}

	public long getDownloadedBytes() {
		lock.lock();
		try {
			return chunkSet.getDownloadedBytes();
		} finally {
			lock.unlock();
		}
	}

	public void closeAllInputStreams() throws IOException {
		lock.lock();

		try {
			closeStreams();
			condition.signalAll();
		} finally {
			lock.unlock();
		}
	}

	private void closeStreams() {
		// iterate over a copy: close() removes the stream from inputStreams
		for (Iterator<ChunkInputStream> iterator = new ArrayList<ChunkInputStream>(
				inputStreams).iterator(); iterator.hasNext();) {
			InputStream is = iterator.next();
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The length is taken only while unknown and is measured from the current chunk's offset: a
	 * chunk at 2000 with a length of 3000 gives a total of 5000, and its limit becomes at most
	 * 3000.
	 */
	public void setTotalLength(long length) {
		lock.lock();
		try {
			if (getTotalLength() < 0) {
				chunkSet.setTotalLength(currentChunk.getOffset() + length);
				currentChunk.setLimit(Math.min(currentChunk.getLimit(), length));
			}
		} finally {
			condition.signalAll();
			lock.unlock();
		}
	}

	/**
	 * Long.MAX_VALUE marks an open-ended chunk and is returned as is, because adding the offset
	 * would overflow.
	 */
	public long getCurrentChunkEnd() {
		lock.lock();
		try {
			return currentChunk.getLimit() == Long.MAX_VALUE ? Long.MAX_VALUE
					: currentChunk.getLimit() + currentChunk.getOffset();
		} finally {
			condition.signalAll();
			lock.unlock();
		}
	}

	/**
	 * Reads the list size without taking the lock.
	 */
	public int getInputStreamCount() {
		return inputStreams.size();
	}

	// must be thread-safe
	/**
	 * 搜索等待位置
	 * 
	 * @return 需要跳转的位置，无需跳转时为 -1
	 * @throws IOException
	 */
	private long findWaitingSeekPosition() throws IOException {
		// Checks readers in list order. A reader needs the writer moved when no chunk covers its
		// position, when nothing is being written, when its chunk is not the one being written, or
		// when it is more than BLOCK_SIZE ahead of the write position. Readers whose chunk is
		// complete are skipped. A reader served by an unfinished writer chunk ends the search with
		// -1.
		for (int i = 0; i < getInputStreamCount(); i++) {
			ChunkInputStream inputStream = inputStreams.get(i);
			inputStream.openChunkFile();

			if (inputStream.currentChunk == null) {
				Logger.info(TAG, "Waiting input no chunk " + inputStream.position);
				return inputStream.position;
			}

			if (inputStream.currentChunk.isComplete()) {
				continue;
			}

			if (currentChunk == null) {
				Logger.debug(TAG,
						"Waiting input no write chunk " + inputStream.position);
				return inputStream.position;
			} else if (inputStream.currentChunk != currentChunk) {
				// 不是当前写入的位置
				Logger.debug(TAG, "Waiting input different write chunk "
						+ inputStream.position);
				return inputStream.position;
			} else if (inputStream.position > getWritePosition() + BLOCK_SIZE) {
				// 读位置超出写位置8K以上
				Logger.debug(
						TAG,
						"Waiting input write chunk at " + getWritePosition()
								+ " behind " + inputStream.position);
				return inputStream.position;
			} else if (!currentChunk.isComplete()) {
				return -1;
			}
		}

		return -1;
	}

	/**
	 * When no reader needs a move, the -1 becomes 0 and the writer goes back to the start.
	 */
	public void seekToWaiting() throws IOException {
		lock.lock();
		try {
			seek(Math.max(findWaitingSeekPosition(), 0));
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Leaves the writer where it is and returns false when no reader is stalled.
	 */
	public boolean seekIfWaiting() throws IOException {
		lock.lock();
		try {
			long position = findWaitingSeekPosition();
			if (position < 0)
				return false;

			Logger.info(TAG, "Seek for waiting is "
					+ (currentChunk == null ? -1 : getWritePosition()) + " to "
					+ position);
			seek(position);
			return true;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Carries an offset with the exception; as an inner class it can only be created through a
	 * DownloadFile instance.
	 */
	public class MoveException extends IOException {
		private static final long serialVersionUID = 1L;

		private long offset = 0;

		public MoveException(long offset) {
			this.offset = offset;
		}

		public long getOffset() {
			return offset;
		}
	}

}
