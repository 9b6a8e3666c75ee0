package com.alnezo.musiceditorpro;

import org.junit.Test;

public class CompressedListTest extends AppTestBase {

	/** J5: the compressed files' list. */
	@Test
	public void compressedFilesListPlaysSharesAndDeletes() throws Exception {
		checkSavedList(R.id.open_compressed, R.string.AudioCompressor);
	}
}
