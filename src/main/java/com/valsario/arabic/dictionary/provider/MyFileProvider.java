/*
 * Subclasses the AndroidX FileProvider without adding any behaviour.
 */
package com.valsario.arabic.dictionary.provider;

import androidx.core.content.FileProvider;

public class MyFileProvider extends FileProvider {
}
