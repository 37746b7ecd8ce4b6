/*
 * Orders files by comparing their absolute path strings, case-sensitively.
 */
package com.bean.client.monkey

import java.io.File

internal class AbsolutePathComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int = a.absolutePath.compareTo(b.absolutePath)
}
