/*
 * Lists three screen values: Withdraw, CreateLink and Sound.
 */
package com.norlerex.app.ui

enum class Screen { Withdraw, CreateLink, Sound }
