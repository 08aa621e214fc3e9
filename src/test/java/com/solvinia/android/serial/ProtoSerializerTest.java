/*
 * Writes a DownloadChunkSet with chunks at offsets 0 and 500 to a temporary file through
 * ProtoSerializer. It then reads the file back as that class and checks the size, the last chunk's
 * offset and equality with the original.
 */
package com.solvinia.android.serial;

import static org.junit.Assert.assertEquals;

import com.solvinia.android.http.download.Chunk;
import com.solvinia.android.http.download.DownloadChunkSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProtoSerializerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aDownloadsChunkSetSurvivesTheFile() throws Exception {
		DownloadChunkSet set = new DownloadChunkSet(1000);
		set.addChunk(new Chunk(0));
		set.addChunk(new Chunk(500));
		File file = new File(folder.getRoot(), "chunks");
		ProtoSerializer.writeToFile(file, set);

		// readFromFile is given the class but is not typed by it, hence the cast.
		DownloadChunkSet read = (DownloadChunkSet) ProtoSerializer.readFromFile(file, DownloadChunkSet.class);
		assertEquals(set.size(), read.size());
		assertEquals(500, read.lastChunk().getOffset());
		assertEquals(set, read);
	}
}
