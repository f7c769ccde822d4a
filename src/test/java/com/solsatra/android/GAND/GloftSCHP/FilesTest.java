/*
 * Robolectric tests of file handling on the SD folder that GameTestBase provides and empties after
 * each test. One test downloads from a one-shot socket server and checks the saved name, the bytes
 * and the progress callbacks. The other writes a save file through EncryptFile and reads it back
 * through fresh instances, first whole and then in chunks.
 */
package com.solsatra.android.GAND.GloftSCHP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarotra.sdk.internal.server.request.impl.download.DownloadListener;
import com.brarotra.sdk.internal.server.request.impl.download.FileDownloader;
import com.solsatra.android.GAND.GloftSCHP.installer.utils.EncryptFile;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FilesTest extends GameTestBase
{
	@Test
	public void downloadSavesTheFileUnderTimeAndNameWithItsImageTypeAndReportsProgress() throws Exception
	{
		// 300 KiB of seeded random bytes, the same each run; with 307200 bytes in all, the report
		// at 102400 gives 33% after integer truncation.
		byte[] image = new byte[300 * 1024];
		new Random(1).nextBytes(image);
		// A plain server that sends its header names as written (HttpServer would lower "Type").
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// Serves exactly one connection: it writes the headers and the whole body, then closes, so
		// Content-Length and the close mark the end.
		Thread serving = new Thread(() -> {
			try (Socket client = server.accept(); OutputStream out = client.getOutputStream()) {
				// Only the request line is consumed; the rest of the request is never read.
				new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
				// The type carries a parameter after the semicolon, yet the saved name is expected
				// to end in .png.
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png; charset=binary\r\nContent-Length: " + image.length
						+ "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
				out.write(image);
			} catch (IOException e) {
				// Rethrown unchecked because the lambda cannot throw IOException; it ends only the
				// serving thread.
				throw new UncheckedIOException(e);
			}
		});
		serving.start();
		List<String> heard = new ArrayList<>();
		FileDownloader downloader = new FileDownloader();
		// Records each callback as a string in call order, so the last assertion checks both the
		// values and their sequence.
		downloader.addListener(new DownloadListener() {
			public void onProgress(int percent, int bytes)
			{
				heard.add(percent + "% " + bytes);
			}

			public void onFinished(String path)
			{
				heard.add("finished " + path);
			}
		});
		String path;
		try {
			// The path is used right after this call, so the download must finish before it
			// returns; the server closes in finally even if it throws.
			path = downloader.download("http://127.0.0.1:" + server.getLocalPort() + "/pics/a", SD + "/downloads",
					RuntimeEnvironment.getApplication());
		} finally {
			server.close();
		}
		File file = new File(path);
		assertEquals(new File(SD, "downloads"), file.getParentFile());
		// Digits, an underscore, the last URL segment a, then the png extension.
		assertTrue(file.getName().matches("\\d+_a\\.png"));
		assertArrayEquals(image, Files.readAllBytes(file.toPath()));
		assertEquals(List.of("33% 102400", "66% 204800", "100% 307200", "finished " + path), heard);
	}

	@Test
	public void encryptedFileReadsBackThroughAnotherInstanceForThePath() throws Exception
	{
		File file = sdFile("save.dat", 0);
		byte[] saved = "level=7 score=1234 lives=3 name=Ann".getBytes("UTF-8");
		new EncryptFile(file.getPath()).write(saved);
		// ISO-8859-1 maps every byte to one char, so this searches the raw bytes for the plain
		// text.
		assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("level"));
		byte[] read = new byte[256];
		// A fresh instance for the same path decrypts, so nothing needed for reading lives only in
		// the writer; read returns the byte count.
		int count = new EncryptFile(file.getPath()).read(read);
		assertEquals(new String(saved, "UTF-8"), new String(read, 0, count, "UTF-8"));

		EncryptFile chunks = new EncryptFile(file.getPath());
		// The 35-byte record is written as 20 bytes, then the remaining 15.
		chunks.write(saved, 0, 20);
		chunks.write(saved, 20, saved.length - 20);
		// Closed before another instance opens the same file.
		chunks.close();
		EncryptFile reader = new EncryptFile(file.getPath());
		read = new byte[256];
		// Reads 20 bytes into offset 0, then up to 236 into offset 20, filling the 256-byte buffer
		// at most; the two counts add to 35 when everything comes back.
		count = reader.read(read, 0, 20) + reader.read(read, 20, 236);
		reader.close();
		assertEquals(new String(saved, "UTF-8"), new String(read, 0, count, "UTF-8"));
	}
}
