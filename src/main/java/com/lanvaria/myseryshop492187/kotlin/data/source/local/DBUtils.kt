/*
 * Parses a comma-separated string into a list of integers.
 */
package com.lanvaria.myseryshop492187.kotlin.data.source.local

class DBUtils {

    companion object {
        private const val SEPARATOR = ","

        /**
         * For example, "1,2,3" gives [1, 2, 3]. A piece that is not a plain integer, such as " 2"
         * or the empty string, makes parseInt throw NumberFormatException.
         */
        fun transformStringToIntegerList(text: String): List<Int> {
            val strings = text.split(SEPARATOR)
            val integers = ArrayList<Int>()
            for (str in strings) {
                integers.add(Integer.parseInt(str))
            }

            return integers
        }
    }

}
