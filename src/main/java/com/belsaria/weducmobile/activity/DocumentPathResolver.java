/*
 * Copies a document that a content Uri points to into the app's cache directory and returns the
 * copy's absolute path, or null. getDocumentFromURI opens the stream and asks getFileName for a
 * display name that also passes the size check, then streams the bytes into the cache file. Any
 * exception, including a non-numeric size, ends in null.
 */
package com.belsaria.weducmobile.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DocumentPathResolver
{
	/**
	 * Upper bound on the accepted document size in bytes (8 MiB), also used as the size of the
	 * read buffer.
	 */
	private static final int MAX_LENGTH = 8 * 1024 * 1024;

	public static String getDocumentFromURI(Context context, Uri uri)
	{
		if (DocumentsContract.isDocumentUri(context, uri))
		{
			try (InputStream in = context.getContentResolver().openInputStream(uri))
			{
				
				if (in != null)
				{
					String fileName = getFileName(context.getContentResolver(), uri);
					
					if (fileName != null)
					{
						// keep only the last path segment so the copy stays inside the cache directory
						File f = new File(context.getCacheDir(), new File(fileName).getName());
						
						try (FileOutputStream fos = new FileOutputStream(f))
						{
							byte[] buffer = new byte[MAX_LENGTH];
							int count;

							while ((count = in.read(buffer)) > 0)
							{
								fos.write(buffer, 0, count);
							}
						}
					
						return f.getAbsolutePath();
					}
				}
			}
			catch(Exception e)
			{
			}	
		}
		
		return null;
	}

	private static String getFileName(ContentResolver cr, Uri uri)
	{
		Cursor cursor = cr.query(uri, null, null, null, null);
		String fileName = null;
		String size = "0";

		try
		{
			if (cursor != null && cursor.moveToFirst())
			{
				int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
				
				if (nameIndex >= 0)
				{
					fileName = cursor.getString(nameIndex);
				}
				
				int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
				if (!cursor.isNull(sizeIndex))
				{
					size = cursor.getString(sizeIndex);
				}
			}
		}
		finally 
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		// A missing or null SIZE leaves size at "0", which fails the check below, so a document
		// with no reported size is rejected; a SIZE of 9000000 exceeds 8388608 and also gives
		// null.
		int fileSize = Integer.parseInt(size);

		if (fileSize <= 0 || fileSize > DocumentPathResolver.MAX_LENGTH)
		{
			return null;
		}

		return fileName;
	}
}
