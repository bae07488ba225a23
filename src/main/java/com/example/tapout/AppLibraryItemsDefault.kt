/*
 * A shared function that ignores its argument and always returns null.
 */
package com.example.tapout

val AppLibraryItemsDefault: (Any?) -> Nothing? = { null }
