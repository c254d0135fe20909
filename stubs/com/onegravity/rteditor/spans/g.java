/*
 * Replaces a span type of the rich-text editor library (com.onegravity.rteditor), the maker's
 * own and served by no registry (the name is the one the app's files use): marks the spans an
 * effect with values of type V makes.
 */
package com.onegravity.rteditor.spans;

public interface g<V> {
}
