/*
 * Extends androidx FileProvider without changes, so all content-URI sharing behavior is inherited.
 */
package com.lanvaria.myseryshop492187.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}
