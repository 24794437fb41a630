package com.mireno.android.utils;

/**
 * Empty package-private class with no members or behavior.
 */
class Placeholder {
}
