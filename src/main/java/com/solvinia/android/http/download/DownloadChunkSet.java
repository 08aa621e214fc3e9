/*
 * Keeps the chunks of one download in an inner TreeSet and tracks the total length and the
 * downloaded byte count. The inherited TreeSet API is routed to that inner set, and typed methods
 * sit alongside it. mergeChunks and pruneChunks walk the chunks in iteration order: they join
 * adjacent chunks, set each chunk's limit and recompute downloadedBytes, which addDownloaded
 * otherwise only grows. A total length of -1 means it is still unknown.
 */
package com.solvinia.android.http.download;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * 下载文件的分块集合
 */
public final class DownloadChunkSet extends TreeSet {

	private static final long serialVersionUID = -4909797775428998217L;

	/**
	 * Running sum of downloaded bytes: compactChunks overwrites it with the sum over the kept
	 * chunks, and addDownloaded adds to it in between.
	 */
	private long downloadedBytes = 0;
	private long totalLength = -1;

	/**
	 * Holds every element; the storage inherited from TreeSet is never used by the overrides
	 * below.
	 */
	private TreeSet<Chunk> chunks = new TreeSet<Chunk>();

	/**
	 * The raw TreeSet methods cast their arguments to Chunk, so passing any other type throws
	 * ClassCastException.
	 */
	@Override
	public boolean add(Object object) {
		return addChunk((Chunk) object);
	}

	@Override
	public Object first() {
		return firstChunk();
	}

	@Override
	public Object last() {
		return lastChunk();
	}

	@Override
	public SortedSet subSet(Object fromElement, Object toElement) {
		return subChunks((Chunk) fromElement, (Chunk) toElement);
	}

	@Override
	public SortedSet tailSet(Object fromElement) {
		return tailChunks((Chunk) fromElement);
	}

	public DownloadChunkSet() {
	}

	/**
	 * 构造函数
	 * 
	 * @param totalLength
	 */
	public DownloadChunkSet(long totalLength) {
		this.totalLength = totalLength;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object) {
		return chunks.equals(object);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#removeAll(java.util.Collection)
	 */
	@Override
	public boolean removeAll(Collection collection) {
		return chunks.removeAll(collection);
	}

	/**
	 * Duplicates are decided by the set's ordering of Chunk; adding one that compares equal
	 * returns false and keeps the existing one.
	 */
	public boolean addChunk(Chunk paramE) {
		return chunks.add(paramE);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#addAll(java.util.Collection)
	 */
	@Override
	public boolean addAll(Collection collection) {
		return chunks.addAll(collection);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#comparator()
	 */
	@Override
	public Comparator<? super Chunk> comparator() {
		return chunks.comparator();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#containsAll(java.util.Collection)
	 */
	@Override
	public boolean containsAll(Collection collection) {
		return chunks.containsAll(collection);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#contains(java.lang.Object)
	 */
	@Override
	public boolean contains(Object object) {
		return chunks.contains(object);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#first()
	 */
	public Chunk firstChunk() {
		return chunks.first();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return chunks.isEmpty();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#iterator()
	 */
	@Override
	public Iterator<Chunk> iterator() {
		return chunks.iterator();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#last()
	 */
	public Chunk lastChunk() {
		return chunks.last();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#remove(java.lang.Object)
	 */
	@Override
	public boolean remove(Object object) {
		return chunks.remove(object);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#size()
	 */
	@Override
	public int size() {
		return chunks.size();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#subSet(java.lang.Object, java.lang.Object)
	 */
	public SortedSet<Chunk> subChunks(Chunk fromChunk, Chunk toChunk) {
		return chunks.subSet(fromChunk, toChunk);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#tailSet(java.lang.Object)
	 */
	public SortedSet<Chunk> tailChunks(Chunk fromChunk) {
		return chunks.tailSet(fromChunk);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#retainAll(java.util.Collection)
	 */
	@Override
	public boolean retainAll(Collection collection) {
		return chunks.retainAll(collection);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#toArray()
	 */
	@Override
	public Object[] toArray() {
		return chunks.toArray();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#toArray(T[])
	 */
	@Override
	public Object[] toArray(Object[] array) {
		return chunks.toArray(array);
	}

	/**
	 * Merge same chunks
	 */
	long mergeChunks() throws IOException {
		return compactChunks(true);
	}

	long pruneChunks() throws IOException {
		return compactChunks(false);
	}

	/**
	 * With compactValid true, every chunk takes part in merging; with false, chunks failing
	 * isValid are reset and dropped first. After a successful merge the absorbed chunk is reset
	 * and removed, and last stays as the survivor. Otherwise last's bytes are counted and its
	 * limit is set to the gap up to the next chunk, e.g. offsets 0 and 1000 give the first chunk a
	 * limit of 1000.
	 */
	private long compactChunks(boolean compactValid) throws IOException {
		downloadedBytes = 0;

		try {
			Iterator<Chunk> iterator = iterator();
			Chunk last = null;

			while (iterator.hasNext()) {

				Chunk chunk = iterator.next();

				if (compactValid || chunk.isValid()) {
					if (last != null) {
						if (last.merge(chunk)) {
							chunk.reset();
							iterator.remove();
							chunk = last;
						} else {
							// A chunk's bytes are added only once nothing more merges into it; the
							// final survivor is counted after the loop.
							downloadedBytes += last.getDownloaded();
							last.setLimit(chunk.getOffset() - last.getOffset());
						}

					}
				} else {
					chunk.reset();
					iterator.remove();
					// Keeping last as it was means a dropped chunk leaves no gap in the chain; if
					// the first chunk is dropped, last stays null.
					chunk = last;

				}

				last = chunk;
			}

			if (last != null) {
				downloadedBytes += last.getDownloaded();

				// The final chunk reaches to the end of the file: for a total of 5000 and an
				// offset of 3000 it gets a limit of 2000. With an unknown length it is left open
				// at Long.MAX_VALUE.
				if (getTotalLength() < 0) {
					last.setLimit(Long.MAX_VALUE);
				} else {
					last.setLimit(getTotalLength() - last.getOffset());
				}
			}

			return downloadedBytes;
		} catch (Exception e) {
			if (e instanceof IOException) {
				throw (IOException) e;
			}
			e.printStackTrace();
			// Any other failure resets and drops every chunk, and the method returns 0.
			clear();
		}

		return 0;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see java.util.TreeSet#clear()
	 */
	@Override
	public void clear() {
		// Each chunk is reset before the set is emptied; a failure on one chunk does not stop the
		// others.
		for (Iterator<Chunk> iterator = iterator(); iterator.hasNext();) {
			Chunk chunk = iterator.next();

			try {
				chunk.reset();
			} catch (Exception e) {
			}
		}
		chunks.clear();
	}

	/**
	 * @return the totalLength
	 */
	public long getTotalLength() {
		return totalLength;
	}

	public boolean isComplete() {
		// While the length is unknown (-1), this returns false whatever has been downloaded.
		return totalLength >= 0 && downloadedBytes == totalLength;
	}

	/**
	 * @return the downloadedBytes
	 */
	public long getDownloadedBytes() {
		return downloadedBytes;
	}

	/**
	 * The upper bound is inclusive: a chunk at offset 100 with 50 bytes downloaded covers offsets
	 * 100 through 150, so the next byte to be written counts as present.
	 */
	public boolean containsOffset(long offset) {
		for (Iterator<Chunk> iterator = iterator(); iterator.hasNext();) {
			Chunk chunk = iterator.next();
			if (offset >= chunk.getOffset()) {
				if (offset <= chunk.getOffset() + chunk.getDownloaded()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * @param totalLength
	 *            the totalLength to set
	 */
	public void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	public void addDownloaded(int bytes) {
		downloadedBytes += bytes;
	}

	@Override
	public String toString() {
		// Produces text such as "C0:<chunk> C1:<chunk> ", with a trailing space, or "empty" when
		// there are no chunks.
		if (size() <= 0)
			return "empty";

		final StringBuilder builder = new StringBuilder();
		int index = 0;

		for (Iterator<Chunk> chunk = iterator(); chunk.hasNext();) {
			builder.append('C');
			builder.append(index);
			builder.append(':');
			builder.append(chunk.next().toString());
			builder.append(' ');
			index++;
		}

		return builder.toString();
	}

}
