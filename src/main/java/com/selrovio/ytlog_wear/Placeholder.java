package com.selrovio.ytlog_wear;

/**
 * Empty class with no members.
 */
class Placeholder {
}
