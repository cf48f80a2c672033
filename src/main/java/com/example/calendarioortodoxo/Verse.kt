/*
 * Holds one verse's text, which is nullable and defaults to null.
 */
package com.example.calendarioortodoxo

data class Verse(val content: String? = null)
