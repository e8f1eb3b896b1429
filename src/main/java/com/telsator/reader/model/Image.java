package com.telsator.reader.model;

/**
 * Read from the issue XML; it holds nothing yet.
 */
public final class Image {
}
