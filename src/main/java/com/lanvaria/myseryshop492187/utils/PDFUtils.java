/*
 * Gives AbstractFileUtils the PDF extension and the string resource id for the PDF path through
 * its overrides. It also exposes the PDF MIME type as a constant.
 */
package com.lanvaria.myseryshop492187.utils;

import android.app.Activity;

import com.lanvaria.myseryshop492187.R;

/**
 * File utilities for PDF documents.
 */
public class PDFUtils extends AbstractFileUtils {

	public static final String PDF_EXTENSION = ".pdf";
	public static final String PDF_CONTENT_TYPE = "application/pdf";

	public PDFUtils(Activity origin) {
		super(origin);
	}

	@Override
	public String getExtension() {
		return PDF_EXTENSION;
	}

	@Override
	public int getPathId() {
		return R.string.pdf_url;
	}
}
