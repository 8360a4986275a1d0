/*
 * Checks that DocumentPathResolver copies a document from another app's documents provider into
 * the app's cache, and that it refuses what it should not copy. The setup writes the document
 * bytes into the files directory, creates the Documents provider under AUTHORITY, and makes the
 * package manager answer the documents-provider intent with that authority, so the resolver can
 * find it. Each test sets the static reported size before resolving, because the provider reads it
 * on every query.
 */
package com.belsaria.weducmobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DocumentPathResolverTest
{
	private static final String AUTHORITY = "com.example.documents";
	private static final byte[] CONTENT = "Homework: maths".getBytes();
	/**
	 * Size that the provider's query reports. It is static because Robolectric builds the provider
	 * instance itself, so tests can reach it only through shared state.
	 */
	private static long s_reportedSize;
	private final Application m_app = RuntimeEnvironment.getApplication();

	/** Another app's documents: one document named ../notes.txt, its size as reported. */
	public static class Documents extends ContentProvider
	{
		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			// The name starts with ../ and the first test expects only the last segment,
			// notes.txt, directly under the cache directory.
			cursor.addRow(new Object[] {"../notes.txt", s_reportedSize});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
		{
			// The same file, written by the setup, is opened for every URI whatever its document
			// id.
			return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), "document"), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}
	}

	@Before
	public void documentsProvider() throws Exception
	{
		Files.write(new File(m_app.getFilesDir(), "document").toPath(), CONTENT);
		Robolectric.buildContentProvider(Documents.class).create(AUTHORITY);
		ResolveInfo info = new ResolveInfo();
		info.providerInfo = new ProviderInfo();
		info.providerInfo.authority = AUTHORITY;
		// Lists AUTHORITY as an answer to the documents-provider interface intent, which is how
		// the package manager recognises a document URI's authority as a documents provider.
		shadowOf(m_app.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
	}

	@Test
	public void copiesTheDocumentIntoTheCacheUnderTheLastSegmentOfItsName() throws Exception
	{
		// The reported size equals the real 15 bytes of CONTENT, so only the name and the copy are
		// under test.
		s_reportedSize = CONTENT.length;
		String path = DocumentPathResolver.getDocumentFromURI(m_app, DocumentsContract.buildDocumentUri(AUTHORITY, "7"));
		assertEquals(new File(m_app.getCacheDir(), "notes.txt").getAbsolutePath(), path);
		assertArrayEquals(CONTENT, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void refusesNonDocumentsAndEmptyOrOversizedDocuments()
	{
		s_reportedSize = CONTENT.length;
		// Same authority and an acceptable size, but the URI is not in document form, so null is
		// expected.
		assertNull(DocumentPathResolver.getDocumentFromURI(m_app, Uri.parse("content://" + AUTHORITY + "/files/7")));
		s_reportedSize = 0;
		// A reported size of zero is expected to be refused.
		assertNull(DocumentPathResolver.getDocumentFromURI(m_app, DocumentsContract.buildDocumentUri(AUTHORITY, "7")));
		// 8 * 1024 * 1024 + 1 = 8388609 bytes, one byte over 8 MiB, is expected to be refused.
		s_reportedSize = 8 * 1024 * 1024 + 1;
		assertNull(DocumentPathResolver.getDocumentFromURI(m_app, DocumentsContract.buildDocumentUri(AUTHORITY, "7")));
		// None of the three refusals may leave a file behind in the cache.
		assertEquals(0, m_app.getCacheDir().list().length);
	}
}
