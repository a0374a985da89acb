package com.selrovio.ytlog_wear;

/**
 * An empty class with no members.
 */
class PlaceholderHolder {
}
