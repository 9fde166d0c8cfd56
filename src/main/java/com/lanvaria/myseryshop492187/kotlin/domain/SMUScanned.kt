/*
 * Holds one scanned item: its counter type, EAN, category and data, all as non-null strings.
 */
package com.lanvaria.myseryshop492187.kotlin.domain

class SMUScanned(val couterType:String, val ean:String, val category:String, val data: String)
