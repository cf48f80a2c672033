/*
 * Holds one hymn entry: a title with its troparion and kontakion.
 */
package com.example.calendarioortodoxo

data class Himno(val titulo: String, val tropario: String, val kontakion: String)
