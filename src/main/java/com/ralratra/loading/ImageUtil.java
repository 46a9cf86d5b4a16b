package com.ralratra.loading;

import java.io.File;

public class ImageUtil {
	/** The file of a camera photo saved at absolutePath. */
	public static File getImageUrl(String absolutePath) {
		// Only wraps the path; the file is not checked for existence.
		return new File(absolutePath);
	}
}
